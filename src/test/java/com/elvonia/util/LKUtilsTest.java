/*
 * Pins isValidPhone: eleven digits starting with 1 pass. Another first digit, ten or twelve
 * digits, a letter, a leading space and null all fail.
 */
package com.elvonia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone rule that enables login and the code buttons. */
public class LKUtilsTest {

	@Test
	public void validPhoneIsElevenDigitsStartingWithOne() {
		assertTrue(LKUtils.isValidPhone("13800000000"));
		assertFalse(LKUtils.isValidPhone("23800000000"));
		assertFalse(LKUtils.isValidPhone("1380000000"));
		assertFalse(LKUtils.isValidPhone("138000000001"));
		assertFalse(LKUtils.isValidPhone("1380000000a"));
		assertFalse(LKUtils.isValidPhone(" 13800000000"));
		assertFalse(LKUtils.isValidPhone(null));
	}
}
