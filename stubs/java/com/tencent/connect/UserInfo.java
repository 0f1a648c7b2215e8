/*
 * Stand-in for the QQ Connect SDK's user info request (com.tencent.connect.UserInfo), simulated
 * without network: answers onComplete, on the main thread, with a JSONObject holding nickname and
 * figureurl_qq_2, an avatar served on the loopback interface.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = mToken != null && mToken.getOpenId() != null ? mToken.getOpenId() : "qq";
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    // The same nickname for every user; the SDK returns the account's own.
                    info.put("nickname", "QQ用户");
                    info.put("figureurl_qq_2", AvatarServer.url(openId));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(info);
            }
        });
    }
}
