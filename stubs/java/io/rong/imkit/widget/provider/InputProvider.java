/*
 * Stand-in for the RongCloud IM kit's chat input extensions (io.rong.imkit.widget.provider.InputProvider
 * and its nested ExtendProvider): the base types the app's extension providers are built on.
 */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

    private Fragment mScreen;
    private Conversation.ConversationType mType;
    private String mTargetId;

    public InputProvider(RongContext context) {
    }

    /**
     * Starts the activity from the chat screen that showed this extension; that screen hands the
     * result back to {@link #onActivityResult}.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        mScreen.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Set by the chat screen before it hands a tap on this extension on. */
    public void setCurrentConversation(Fragment screen, Conversation.ConversationType type, String targetId) {
        mScreen = screen;
        mType = type;
        mTargetId = targetId;
    }

    public Conversation.ConversationType getCurrentConversationType() {
        return mType;
    }

    public String getCurrentTargetId() {
        return mTargetId;
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        /**
         * Returns null unless overridden; in the kit getTitle is abstract, as are
         * getPluginDrawable and onPluginClick, so every extension supplies them.
         */
        public CharSequence getTitle(Context context) {
            return null;
        }

        public void onPluginClick(View view) {
        }
    }
}
