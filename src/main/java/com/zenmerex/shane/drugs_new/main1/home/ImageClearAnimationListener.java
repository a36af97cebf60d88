/*
 * Animation listener that reacts only to the animation ending: it drops the logo image's bitmap,
 * removes the view from the layout with GONE, and then has the activity set up its data
 * directories.
 */
package com.zenmerex.shane.drugs_new.main1.home;

import android.view.View;
import android.view.animation.Animation;

class ImageClearAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    ImageClearAnimationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.logoImage.setImageBitmap(null);
        activity.logoImage.setVisibility(View.GONE);
        activity.initDataDirectories();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
