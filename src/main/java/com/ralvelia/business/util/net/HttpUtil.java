package com.ralvelia.business.util.net;

import com.ralvelia.business.base.BaseApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：所有接口都以 POST 发往 BaseApplication.BASE_URL + 路径
 */
public class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String path, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(BaseApplication.BASE_URL + path, params, responseHandler);
	}
}
