/*
 * Holds string constants grouped in nested static classes; Register keeps a fixed array of city
 * names for registration.
 */
package com.ralvelia.business.util.bean;

public class NativeConstants {

	/** 注册用户 */
	public static class Register {
		/**
		 * There are nineteen entries, so code that indexes this array must stay within 0 to 18 and
		 * keep to this order.
		 */
		public static final String City[] = { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\u03fa\ufffd", "\ufffd\ufffd\ufffd",
				"\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\u02a1", "\ufffd\ufffd\ufffd\ufffd\u02a1",
				"\ufffd\ufffd\ufffd\ufffd\u02a1", "\ufffd\ufffd\ufffd\ufffd\u02a1", "\u027d\ufffd\ufffd\u02a1",
				"\ufffd\ufffd\ufffd\ufffd\u02a1", "\ufffd\u04f1\ufffd\u02a1", "\ufffd\ufffd\ufffd\ufffd\u02a1",
				"\ufffd\ufffd\ufffd\ufffd\u02a1", "\ufffd\ufffd\ufffd\ufffd\u02a1", "\ufffd\ufffd\ufffd\ufffd\u02a1",
				"\ufffd\ufffd\ufffd\ufffd\u02a1", "\u027d\ufffd\ufffd\u02a1", "\ufffd\u0134\ufffd\u02a1",
				"\ufffd\u0ea3\u02a1" };
	}

}
