/*
 * Checks CommonUtils' small helpers on valid input. It also checks that, given bad input, each one
 * returns false, null or an empty string instead of throwing.
 */
package com.galvorix.upi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class CommonUtilsTest {

	@Autowired
	CommonUtils commonUtils;

	@Test
	void helpersAnswer() {
		assertTrue(CommonUtils.isJSONValid("{\"a\":1}"));
		assertTrue(CommonUtils.isJSONValid("[1]"));
		// "60" is expected to mean 60 seconds from now. The window from 58000 to 60000 ms allows
		// for time spent between the two clock reads.
		long inAMinute = commonUtils.getExpiryDateTime("60").getTime() - System.currentTimeMillis();
		assertTrue(inAMinute > 58000 && inAMinute <= 60000, "expiry in " + inAMinute + " ms");
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), CommonUtils.generateNumer("yyyyMMdd"));
		// The sequence is expected to be exactly 17 decimal digits.
		assertTrue(commonUtils.generateMessageSeq().matches("\\d{17}"));
		// The digest is expected as 64 upper-case hexadecimal characters.
		assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", commonUtils.checkSumSHA256("abc"));
		// The expected result is the mb.rq.deviceinfo object. Without deviceinfo, null is
		// expected.
		assertEquals("{\"os\":\"android\"}",
				commonUtils.getAppAndDeviceInfo("{\"mb\":{\"rq\":{\"deviceinfo\":{\"os\":\"android\"}}}}").toString());
	}

	@Test
	void errorPathsReturnWithoutThrowing() {
		assertFalse(CommonUtils.isJSONValid("not json"));
		assertNull(commonUtils.getExpiryDateTime("soon"));
		assertEquals("", CommonUtils.generateNumer("not a pattern"));
		assertEquals("", commonUtils.checkSumSHA256(null));
		assertNull(commonUtils.getAppAndDeviceInfo("{\"mb\":{\"rq\":{}}}"));
	}
}
