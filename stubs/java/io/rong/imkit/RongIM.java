/*
 * Stand-in for the RongCloud IM kit's entry point (io.rong.imkit.RongIM), written from the app's calls.
 * No IM server: connect answers onSuccess once per call, group join/quit succeed, the chat screens
 * are opened through the app's own rong://<package>/conversation/<type> link. Callbacks into the
 * app arrive on the main thread.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    private static RongIM sInstance;
    private static LocationProvider sLocationProvider;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RongIMClient mClient;
    private final Map<String, UserInfo> mUserCache = new HashMap<String, UserInfo>();
    private final Map<String, Group> mGroupCache = new HashMap<String, Group>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> mExtendProviders =
            new HashMap<Conversation.ConversationType, InputProvider.ExtendProvider[]>();
    private OnReceiveUnreadCountChangedListener mUnreadListener;

    private RongIM() {
    }

    public static void init(Context context) {
        RongContext old = RongContext.getInstance();
        RongContext.init(context);
        if (sInstance == null || RongContext.getInstance() != old) { // nothing connected yet in a new process
            sInstance = new RongIM();
        }
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /** Answers exactly one of the callback's methods, on the main thread. */
    public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
        RongIMClient client = RongIMClient.getInstance();
        if (sInstance != null) {
            sInstance.mClient = client;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (token == null || token.length() == 0) {
                    callback.onTokenIncorrect();
                } else {
                    // The user id is made from the token, not looked up: token "a" has hashCode
                    // 97, giving "u61". The RongCloud SDK reports the id its server bound to the
                    // token and calls onError when connecting fails, which never happens here.
                    callback.onSuccess("u" + Integer.toHexString(token.hashCode()));
                }
            }
        });
        return client;
    }

    /**
     * Does nothing here, as does registerMessageTemplate; the RongCloud kit records the type or
     * template so such messages can be parsed and shown.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<? extends MessageContent> provider) {
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return sLocationProvider;
    }

    /** Null until connect has been called, then non-null whatever its outcome. */
    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(type.name().toLowerCase(Locale.US));
        if (targetId != null) {
            builder.appendQueryParameter("targetId", targetId);
        }
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            // Stored but never read here, so chat screens show no names or avatars from it, unlike
            // the kit.
            mUserCache.put(userInfo.getUserId(), userInfo);
        }
    }

    public void refreshGroupInfoCache(Group group) {
        if (group != null) {
            mGroupCache.put(group.getId(), group);
        }
    }

    /** Holds the last listener only; it hears the unread count (none are kept here: 0) soon after. */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        mUnreadListener = listener;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && listener == mUnreadListener) {
                    listener.onMessageIncreased(0);
                }
            }
        });
    }

    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        mExtendProviders.put(type, providers);
    }

    /** The extensions the chat screen shows for a conversation type (none if none were set). */
    public InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = mExtendProviders.get(type);
        return providers != null ? providers : new InputProvider.ExtendProvider[0];
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(io.rong.message.LocationMessage message);
        }
    }
}
