/*
 * Stand-in for the WeChat SDK's request base: the common type of SendAuth.Req and SendMessageToWX.Req.
 */
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {

    public String transaction;
}
