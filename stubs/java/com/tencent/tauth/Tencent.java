/*
 * Stand-in for the QQ Connect SDK's entry point (com.tencent.tauth.Tencent), a sign-in and share
 * service, simulated without network: login answers onComplete with a JSONObject holding
 * access_token, expires_in and a fixed openid; shareToQQ answers onComplete. Results arrive on the
 * main thread; there is no auth screen, so no activity result is ever its own.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    static final String OPEN_ID = "5A1E0C3B7D9F4E2A8C6B0D1F3E5A7C9B";
    static final String ACCESS_TOKEN = "QQ0123456789ABCDEF0123456789ABCD";
    static final String EXPIRES_IN = "7776000";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // A new instance every call, with context ignored; the QQ Connect SDK reuses one instance
        // per app id, so a token set on it stays.
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    /**
     * scope is ignored and no user is asked; the QQ Connect SDK can also answer onCancel or
     * onError here.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", OPEN_ID);
            result.put("access_token", ACCESS_TOKEN);
            result.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(result);
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(result);
                }
            }
        });
    }

    public void releaseResource() {
    }
}
