/*
 * Stand-in for the RongCloud IM library's crash handler (io.rong.imlib.ipc.RongExceptionHandler): an
 * uncaught-exception handler that hands every crash on to the handler that was the default before it.
 */
package io.rong.imlib.ipc;

import android.content.Context;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mPrevious;

    public RongExceptionHandler(Context context) {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (mPrevious != null && mPrevious != this) {
            mPrevious.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
