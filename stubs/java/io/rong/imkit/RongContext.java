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
        if (sInstance == null) {
            sInstance = new RongContext(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public static RongContext getInstance() {
        return sInstance;
    }
}
