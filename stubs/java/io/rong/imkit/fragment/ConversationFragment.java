/*
 * Stand-in for the RongCloud IM kit's chat screen (io.rong.imkit.fragment.ConversationFragment): a
 * support-library Fragment that shows which conversation it holds, the messages this device sent to
 * it, and a button per input extension set for its type; the result of an activity that an extension
 * starts is handed back to that extension. The conversation comes from
 * setUri, or else from the host activity's rong://<package>/conversation/<type>?targetId=..&title=..
 * intent data.
 */
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

public class ConversationFragment extends Fragment {

    private Uri mUri;
    private TextView mText;
    private LinearLayout mMessages;
    /** The extension that started an activity for a result, which gets that result. */
    private InputProvider mPending;

    public ConversationFragment() {
    }

    public void setUri(Uri uri) {
        mUri = uri;
        if (mText != null) {
            mText.setText(describe());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mText = new TextView(inflater.getContext());
        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(16);
        mText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mText.setText(describe());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mMessages = new LinearLayout(inflater.getContext());
        mMessages.setOrientation(LinearLayout.VERTICAL);
        root.addView(mMessages);
        // There is no text entry or voice input here, only extension buttons, whereas the
        // RongCloud chat screen also offers text entry.
        LinearLayout bar = new LinearLayout(inflater.getContext());
        final Conversation.ConversationType type = conversationType();
        final Uri uri = conversationUri();
        if (type != null && RongIM.getInstance() != null) {
            for (final InputProvider.ExtendProvider provider : RongIM.getInstance().getInputExtensionProviders(type)) {
                Button button = new Button(inflater.getContext());
                button.setText(provider.getTitle(inflater.getContext()));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPending = provider;
                        provider.setCurrentConversation(ConversationFragment.this, type, uri.getQueryParameter("targetId"));
                        provider.onPluginClick(v);
                    }
                });
                bar.addView(button);
            }
        }
        root.addView(bar);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPending != null) {
            mPending.onActivityResult(requestCode, resultCode, data);
        }
        showMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        showMessages();
    }

    private void showMessages() {
        Conversation.ConversationType type = conversationType();
        if (mMessages == null || type == null || RongIM.getInstance() == null
                || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        mMessages.removeAllViews();
        for (MessageContent message : RongIM.getInstance().getRongIMClient()
                .getSentMessages(type, conversationUri().getQueryParameter("targetId"))) {
            // Rows are fixed labels, never drawn by templates passed to
            // RongIM.registerMessageTemplate as the kit's chat screen does, and received messages
            // never appear.
            TextView row = new TextView(mMessages.getContext());
            if (message instanceof LocationMessage) {
                row.setText("[位置] " + ((LocationMessage) message).getPoi());
            } else if (message instanceof ImageMessage) {
                row.setText("[图片]");
            } else {
                row.setText("[消息]");
            }
            mMessages.addView(row);
        }
    }

    @Override
    public void onDestroyView() {
        mText = null;
        mMessages = null;
        super.onDestroyView();
    }

    private Uri conversationUri() {
        if (mUri != null) {
            return mUri;
        }
        if (getActivity() != null && getActivity().getIntent() != null) {
            return getActivity().getIntent().getData();
        }
        return null;
    }

    private Conversation.ConversationType conversationType() {
        Uri uri = conversationUri();
        try {
            return uri == null ? null : Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String describe() {
        Uri uri = conversationUri();
        if (uri == null) {
            return "没有会话";
        }
        String type = uri.getLastPathSegment();
        String targetId = uri.getQueryParameter("targetId");
        String title = uri.getQueryParameter("title");
        StringBuilder sb = new StringBuilder();
        sb.append(typeName(type));
        if (title != null && title.length() > 0) {
            sb.append("\n").append(title);
        }
        sb.append("\n会话ID：").append(targetId == null ? "" : targetId);
        return sb.toString();
    }

    private static String typeName(String type) {
        if ("private".equals(type)) {
            return "单聊会话";
        } else if ("group".equals(type)) {
            return "群组会话";
        } else if ("discussion".equals(type)) {
            return "讨论组会话";
        } else if ("system".equals(type)) {
            return "系统会话";
        } else if ("app_public_service".equals(type) || "public_service".equals(type)) {
            return "客服会话";
        }
        return "会话";
    }
}
