/*
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk.auth.sso.SsoHandler), simulated
 * without network: authorize answers onComplete, on the main thread, with access_token, expires_in
 * and a fixed uid. There is no auth screen, so no activity result is ever its own.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final Handler mMain = new Handler(Looper.getMainLooper());

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Bundle values = new Bundle();
                // The token and its lifetime are fixed values too, so every sign-in gets the same
                // ones.
                values.putString("access_token", "2.00WB0123456789abcdef0123456789");
                values.putString("expires_in", "157679999");
                values.putString("uid", "5300000001");
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
