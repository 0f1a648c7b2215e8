package com.ralvelia.business.util.helper;

import android.app.Activity;

import java.util.Stack;

/**
 * 记录打开的Activity（微信登录前登记欢迎页和登录页）
 */
public class AppManager {

	private Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
