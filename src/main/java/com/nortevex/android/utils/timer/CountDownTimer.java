package com.nortevex.android.utils.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down to a time in the future on the main thread, calling onTick about once a second with
 * the time left and onFinish at the end.
 */
public class CountDownTimer {

    private static final long INTERVAL = 1000;

    private final long mStopTime;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = mStopTime - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                onFinish();
            } else {
                onTick(millisLeft);
                mHandler.postDelayed(this, Math.min(millisLeft, INTERVAL));
            }
        }
    };

    /**
     * @param start true starts the count at once
     */
    public CountDownTimer(long millisInFuture, boolean start) {
        mStopTime = SystemClock.elapsedRealtime() + millisInFuture;
        if (start) {
            mHandler.post(mTick);
        }
    }

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
    }

    public void cancel() {
        mHandler.removeCallbacks(mTick);
    }
}
