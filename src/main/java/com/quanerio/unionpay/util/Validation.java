package com.quanerio.unionpay.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class Validation {
	private static final Pattern ENG_NUM_ = Pattern.compile("^[A-Za-z0-9_]+$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Letters, digits and the underscore only, at least one. */
	public static boolean isENG_NUM_(String str) {
		return str != null && ENG_NUM_.matcher(str).matches();
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
