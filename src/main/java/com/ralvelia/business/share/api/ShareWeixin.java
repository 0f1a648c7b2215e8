/*
 * Sends WeChat requests through the WeChat SDK: a Moments post carrying a link, the given text as
 * its title and a thumbnail of the current screen, and an OAuth login that asks for user info.
 * Both methods stop with a toast when WeChat cannot take the request, and the results come back
 * through the SDK, not here.
 */
package com.ralvelia.business.share.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.ralvelia.business.base.BaseApplication;
import com.ralvelia.business.util.image.BitmapUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWeixin {
  
    /**
     * Created at class load with signature checking on; weixinLogin uses it, while weixinShare
     * goes through BaseApplication.api.
     */
    public static IWXAPI  api= WXAPIFactory.createWXAPI(BaseApplication.getAppContext(), "YOUR_WEIXIN_APP_ID", true);
    public static IWeiboShareAPI mWeiboShareAPI = null;
    
	public void weixinShare(final Context mContext, String text,String pictureName) {
        if(!BaseApplication.api.isWXAppInstalled()) {
        	 Toast.makeText(mContext, "您未安装微信", Toast.LENGTH_SHORT).show();
        	 return;
        }
       
        WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ralvelia.business";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = text;
		Bitmap dbm = BitmapUtil.getViewBitmap(((Activity) mContext).getWindow().getDecorView());
		// The thumbnail is the activity's decor view captured as a bitmap and passed through
		// saveMyBitmapMini, whose returned bitmap the message uses.
		msg.setThumbImage(BitmapUtil.saveMyBitmapMini(null, dbm));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that the SDK echoes back
		// in its response.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneTimeline posts to Moments rather than to a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		BaseApplication.api.sendReq(req);
    }
	
	public void weixinLogin(Context mContext) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
			return;
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(mContext, "请先更新微信", Toast.LENGTH_SHORT).show();
			return;
		}
		// The app id is registered on every login call, before sendReq.
		api.registerApp("YOUR_WEIXIN_APP_ID");
		final SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo asks for profile access; the state string is returned with the auth
		// response.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		api.sendReq(req);

	}
}
