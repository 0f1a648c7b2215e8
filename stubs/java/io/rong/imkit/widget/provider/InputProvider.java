/*
 * Stand-in for the RongCloud IM kit's chat input extensions (io.rong.imkit.widget.provider.InputProvider
 * and its nested ExtendProvider): the base types the app's extension providers are built on.
 */
package io.rong.imkit.widget.provider;

import android.content.Intent;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    protected final RongContext mContext;

    public InputProvider(RongContext context) {
        mContext = context;
    }

    /**
     * Starts the activity from the IM context. This stand-in's chat screen has no extension panel
     * to hand a result back through, so no result returns.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
