/*
 * Stand-in for the RongCloud IM kit's context (io.rong.imkit.RongContext): a Context wrapping the
 * application context, created by RongIM.init.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext sInstance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.getBaseContext() != app) { // a new application (process) starts afresh
            sInstance = new RongContext(app);
        }
    }

    public static RongContext getInstance() {
        return sInstance;
    }
}
