/*
 * Countdown timer used as an idle timeout for taps: it ignores ticks and, when it runs out, logs
 * the activity's tap count, resets it to zero and asks for garbage collection.
 */
package com.zenmerex.shane.drugs_new.main2;

import android.os.CountDownTimer;
import android.util.Log;

class ClickCountDownTimer extends CountDownTimer {
    final ImageViewActivity activity;

    ClickCountDownTimer(ImageViewActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        Log.d("ClickCountDown", "onFinish: " + activity.clickCount);
        activity.clickCount = 0;
        System.gc();
    }
}
