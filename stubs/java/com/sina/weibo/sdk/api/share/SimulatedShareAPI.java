/*
 * Part of the stand-in for the Weibo SDK's share API: simulated without network. A share request
 * completes the given listener and is answered, as the Weibo client would, by starting the app's
 * screen for ACTION_ANSWER; that answer is handled with errCode 0 (done). Results arrive on the main
 * thread.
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

    /** The action of the answer to a share request, the one the app's manifest declares. */
    static final String ACTION_ANSWER = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    private final Handler mMain = new Handler(Looper.getMainLooper());

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, final IWeiboHandler.Response response) {
        if (intent == null || response == null || !ACTION_ANSWER.equals(intent.getAction())) {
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

    /**
     * The request, authInfo and token are never read, so nothing of the message is sent, and the
     * answer is always success.
     */
    @Override
    public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                               String token, final WeiboAuthListener listener) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(ACTION_ANSWER).setPackage(activity.getPackageName()));
            }
        });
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
