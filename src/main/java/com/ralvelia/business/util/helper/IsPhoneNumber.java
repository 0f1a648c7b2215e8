package com.ralvelia.business.util.helper;

import java.util.regex.Pattern;

/**
 * 手机号码校验
 */
public class IsPhoneNumber {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为11位手机号码（1开头）
	 */
	public static boolean isMobilePhone(String phone) {
		if (phone == null) {
			return false;
		}
		return MOBILE.matcher(phone.trim()).matches();
	}
}
