/*
 * Part of the stand-in for the WeChat SDK's API: as on a device without WeChat, it is not installed
 * and no request goes anywhere.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;

class NoWeChatAPI implements IWXAPI {

    @Override
    public boolean isWXAppInstalled() {
        return false;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return false;
    }

    @Override
    public boolean registerApp(String appId) {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }
}
