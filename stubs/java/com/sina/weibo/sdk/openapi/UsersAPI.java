/*
 * Stand-in for the Weibo SDK's users open API (com.sina.weibo.sdk.openapi.UsersAPI), simulated
 * without network: show answers onComplete, on the main thread, with JSON holding id, name and
 * profile_image_url, an avatar served on the loopback interface.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Oauth2AccessToken mToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        mToken = token;
    }

    public void show(final long uid, final RequestListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (mToken == null || !mToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException("授权已失效"));
                    return;
                }
                // The name is the same for every uid; only the id and the avatar address change
                // with it.
                JSONObject user = new JSONObject();
                try {
                    user.put("id", uid);
                    user.put("name", "微博用户");
                    user.put("profile_image_url", com.tencent.connect.AvatarServer.url("wb" + uid));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(user.toString());
            }
        });
    }
}
