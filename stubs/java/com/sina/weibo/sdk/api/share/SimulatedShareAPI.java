/*
 * Part of the stand-in for the Weibo SDK's share API: simulated without network. A share request
 * completes the given listener; a response screen is answered with errCode 0 (done). Results arrive
 * on the main thread.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

class SimulatedShareAPI implements IWeiboShareAPI {

    private final Handler mMain = new Handler(Looper.getMainLooper());

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, final IWeiboHandler.Response response) {
        if (intent == null || response == null) {
            return false;
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                BaseResponse done = new BaseResponse();
                done.errCode = 0;
                response.onResponse(done);
            }
        });
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                               String token, final WeiboAuthListener listener) {
        if (listener != null) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(new Bundle());
                }
            });
        }
        return true;
    }
}
