package com.rallator.sdk.tools;

public class LoginCheckVild {
	/**
	 * StatusCode.CHECK_NAME: 3-18 letters, digits or underscores. StatusCode.CHECK_PASSWORD: 6-20
	 * letters or digits.
	 */
	public static boolean checkValid(String s, int type) {
		// null fails every check.
		if (s == null) {
			return false;
		}
		if (type == StatusCode.CHECK_NAME) {
			return s.matches("[A-Za-z0-9_]{3,18}");
		}
		// Any type other than CHECK_NAME is checked as a password.
		return s.matches("[A-Za-z0-9]{6,20}");
	}

	public static boolean isMobileNO(String s) {
		// The whole text must be exactly 11 digits, with no + or spaces.
		return s != null && s.matches("\\d{11}");
	}

	/** The SMS code: 6 digits. */
	public static boolean isCheckNO(String s) {
		return s != null && s.matches("\\d{6}");
	}
}
