/*
 * Stand-in for the QQ Connect SDK's session token (com.tencent.connect.auth.QQToken): the app id, the
 * access token and the openid of the signed-in user.
 */
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * expiresIn is never read, so sessions never expire here, unlike in QQ Connect.
     */
    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && openId != null && openId.length() > 0;
    }
}
