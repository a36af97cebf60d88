/*
 * Countdown timer that ignores ticks and, once its full duration has passed, sets the hint view it
 * was given to GONE so it leaves the layout.
 */
package com.zenmerex.shane.drugs_new.main2;

import android.os.CountDownTimer;
import android.view.View;

class HintHideTimer extends CountDownTimer {
    final View hint;

    HintHideTimer(ImageViewActivity activity, long millisInFuture, long countDownInterval, View hint) {
        super(millisInFuture, countDownInterval);
        this.hint = hint;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        hint.setVisibility(View.GONE);
    }
}
