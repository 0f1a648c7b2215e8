/*
 * Stand-in for the WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // Ignores all arguments; WeChat's SDK binds the API to appId.
        return new NoWeChatAPI();
    }
}
