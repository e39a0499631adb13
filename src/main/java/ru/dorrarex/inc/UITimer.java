package ru.dorrarex.inc;

import android.os.Handler;

/**
 * Runs a Runnable on the given Handler every interval. The first run comes one interval after
 * start(), and stop() may be called from inside the Runnable.
 */
public class UITimer {

    private Handler mHandler;
    private Runnable mRunMethod;
    private int mIntervalMs;
    private boolean mEnabled = false;

    private final Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEnabled) {
                mRunMethod.run();
                // The Runnable may have stopped the timer
                if (mEnabled) {
                    mHandler.postDelayed(this, mIntervalMs);
                }
            }
        }
    };

    public UITimer(Handler handler, Runnable runMethod, int intervalMs) {
        mHandler = handler;
        mRunMethod = runMethod;
        mIntervalMs = intervalMs;
    }

    public void start() {
        mHandler.removeCallbacks(mTickRunnable);
        mEnabled = true;
        mHandler.postDelayed(mTickRunnable, mIntervalMs);
    }

    public void stop() {
        mEnabled = false;
        mHandler.removeCallbacks(mTickRunnable);
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
