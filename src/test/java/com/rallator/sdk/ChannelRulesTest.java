/*
 * Pins the bounds of LoginCheckVild's pure input checks, with no Android or server involved. Each
 * case sits just inside or just outside a rule: name length, password characters and length, phone
 * digits, and SMS code length.
 */
package com.rallator.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rallator.sdk.tools.LoginCheckVild;
import com.rallator.sdk.tools.StatusCode;

import org.junit.Test;

public class ChannelRulesTest {

	@Test
	public void nameAndPasswordRulesKeepTheirBounds() {
		assertTrue(LoginCheckVild.checkValid("ab_", StatusCode.CHECK_NAME));
		assertFalse(LoginCheckVild.checkValid("ab", StatusCode.CHECK_NAME));
		// This name has 19 characters, one past the 18 that the name rule allows.
		assertFalse(LoginCheckVild.checkValid("abcdefghij123456789", StatusCode.CHECK_NAME));
		assertTrue(LoginCheckVild.checkValid("abc123", StatusCode.CHECK_PASSWORD));
		assertFalse(LoginCheckVild.checkValid("abc_12", StatusCode.CHECK_PASSWORD));
		// This password has 21 characters, one past the limit of 20.
		assertFalse(LoginCheckVild.checkValid("abcdefghij12345678901", StatusCode.CHECK_PASSWORD));
		// A null name is rejected rather than throwing.
		assertFalse(LoginCheckVild.checkValid(null, StatusCode.CHECK_NAME));
		assertTrue(LoginCheckVild.isMobileNO("13800000000"));
		assertFalse(LoginCheckVild.isMobileNO("1380000000a"));
		assertTrue(LoginCheckVild.isCheckNO("123456"));
		assertFalse(LoginCheckVild.isCheckNO("12345"));
	}
}
