/*
 * Stand-in for the RongCloud IM client (io.rong.imlib.RongIMClient): group membership and sent messages kept in memory,
 * join and quit answering success on the main thread; the callback and listener types the app implements.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static RongIMClient sInstance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Set<String> mGroups = new HashSet<String>();
    private final Map<String, List<MessageContent>> mSent = new HashMap<String, List<MessageContent>>();

    private RongIMClient() {
    }

    /** The one client; io.rong.imkit.RongIM hands it out once connect has been called. */
    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    /**
     * Always succeeds, also for a group already joined; the RongCloud server can refuse and call
     * onError, which never happens here.
     */
    public void joinGroup(final String groupId, String groupName, final OperationCallback callback) {
        mGroups.add(groupId);
        succeed(callback);
    }

    public void quitGroup(final String groupId, final OperationCallback callback) {
        mGroups.remove(groupId);
        succeed(callback);
    }

    /** Keeps the message in this device's store for its conversation; there is no IM server. */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        String key = type + "/" + targetId;
        List<MessageContent> list = mSent.get(key);
        if (list == null) {
            list = new ArrayList<MessageContent>();
            mSent.put(key, list);
        }
        list.add(content);
    }

    /** The messages this device sent to a conversation, oldest first. */
    public List<MessageContent> getSentMessages(Conversation.ConversationType type, String targetId) {
        List<MessageContent> list = mSent.get(type + "/" + targetId);
        return list != null ? list : new ArrayList<MessageContent>();
    }

    private static void succeed(final OperationCallback callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        /**
         * Only UNKNOWN here; the RongCloud client's ErrorCode lists many specific codes.
         */
        UNKNOWN
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
