/*
 * Runs one countdown at a time over a caller's three views: view[0] is disabled, view[1] is made
 * visible and view[2] shows the remaining whole seconds. The single instance from onCreate keeps
 * the running timer and its views in mTimer and mView, and cancelTimer uses them to hide view[1],
 * re-enable view[0] and drop the timer. Both countDownView overloads call cancelTimer before
 * storing new views, so a countdown already running is reset on its own views before the next one
 * takes over.
 */
package com.nortevex.android.utils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortevex.android.utils.timer.CountDownTimer;

/**
 * Timer
 */
public class TimerUtils {

    private static TimerUtils instance;

    /**
     * the count down timer
     */
    private CountDownTimer mTimer;

    /**
     * the first = sendBtn,second= waitTime,three = time tips, must in this sequence
     */
    private View[] mView;

    private String mTips;

    private TimerUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static TimerUtils onCreate() {
        if (instance == null) {
            return instance = new TimerUtils();
        } else {
            return instance;
        }

    }

    /**
     * 倒计时显示控件,给定的时间为60000毫秒
     * 
     * @param view
     *            the first = sendBtn,second= waitTime,three = time tips, must in this sequence
     * @param tips
     * @param enable
     * @param noEnable
     */
    public void countDownView(final View[] view, final String tips, final int enable, int noEnable) {

        cancelTimer();
        mView = view;
        mTips = tips;
        // view needs at least three entries, in the order send button, wait view, tips view.
        view[1].setVisibility(View.VISIBLE);
        view[0].setEnabled(false);
        // Pass -1 to keep the current background of view[0]; enable is its background once the
        // count finishes.
        if (noEnable != -1) {

            if (view[0] instanceof Button) {
                view[0].setBackgroundResource(noEnable);
            }

            // A Button is a TextView, so for a Button both checks pass and the same background is
            // set twice.
            if (view[0] instanceof TextView) {
                view[0].setBackgroundResource(noEnable);
            }
        }
        mTimer = new CountDownTimer(60000, true) {

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);

                // Integer division drops the remainder, so 59999 ms remaining shows "59".
                if (view[2] instanceof Button) {
                    ((Button) view[2]).setText(millisUntilFinished / 1000 + "");

                }
                if (view[2] instanceof TextView) {
                    ((TextView) view[2]).setText(millisUntilFinished / 1000 + "");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (enable != -1) {
                    view[0].setBackgroundResource(enable);
                }

                // Re-enables view[0] and hides view[1]; without it the button would stay disabled
                // after the count ends.
                cancelTimer();
            }
        };
    }

    /**
     * Same steps as the other overload, but the countdown runs for timer milliseconds instead of
     * 60000.
     */
    public void countDownView(final long timer, final View[] view, final String tips, final int enable,
            int noEnable) {

        cancelTimer();
        mView = view;
        mTips = tips;
        view[1].setVisibility(View.VISIBLE);
        view[0].setEnabled(false);
        if (noEnable != -1) {

            if (view[0] instanceof Button) {
                view[0].setBackgroundResource(noEnable);
            }

            if (view[0] instanceof TextView) {
                view[0].setBackgroundResource(noEnable);
            }
        }
        mTimer = new CountDownTimer(timer, true) {

            @Override
            public void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);

                if (view[2] instanceof Button) {
                    ((Button) view[2]).setText(millisUntilFinished / 1000 + "");

                }
                if (view[2] instanceof TextView) {
                    ((TextView) view[2]).setText(millisUntilFinished / 1000 + "");
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (enable != -1) {
                    view[0].setBackgroundResource(enable);
                }

                cancelTimer();
            }
        };
    }

    public void cancelTimer() {
        // With no running timer nothing happens, and because mTimer is set to null below, repeated
        // calls are no-ops.
        if (mTimer != null) {
            mTimer.cancel();
            // mView holds the views from the most recent countDownView call.
            mView[1].setVisibility(View.GONE);
            mTimer = null;
            mView[0].setEnabled(true);
        }
    }
}
