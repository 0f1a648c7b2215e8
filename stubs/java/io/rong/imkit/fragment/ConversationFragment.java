/*
 * Stand-in for the RongCloud IM kit's chat screen (io.rong.imkit.fragment.ConversationFragment): a
 * support-library Fragment that shows which conversation it holds. The conversation comes from
 * setUri, or else from the host activity's rong://<package>/conversation/<type>?targetId=..&title=..
 * intent data.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ConversationFragment extends Fragment {

    private Uri mUri;
    private TextView mText;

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
        return mText;
    }

    @Override
    public void onDestroyView() {
        mText = null;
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
