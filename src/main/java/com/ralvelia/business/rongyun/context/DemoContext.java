/*
 * Process-wide holder for a single location callback: the chat location extension stores it, and
 * the map screen reads it to send back a position. init creates the instance only on its first
 * call, and getInstance returns null before then.
 */
package com.ralvelia.business.rongyun.context;

import android.content.Context;

import io.rong.imkit.RongIM;

/**
 * 融云相关的全局状态：保存聊天“位置”扩展等待回传的位置回调，供 BaiduMapActivity 发送位置
 */
public class DemoContext {

	private static DemoContext mDemoContext;

	/**
	 * Holds only the latest callback; setting a new one replaces the previous one.
	 */
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

	/**
	 * 只在第一次调用时创建实例（BaseApplication.onCreate 主进程中调用）
	 */
	public static void init(Context context) {
		if (mDemoContext == null) {
			mDemoContext = new DemoContext();
		}
	}

	public static DemoContext getInstance() {
		return mDemoContext;
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
		this.mLastLocationCallback = lastLocationCallback;
	}
}
