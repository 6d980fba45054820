/*
 * Logs an exception's full stack trace as one error entry through a shared SLF4J logger. The two
 * static methods differ only in the message prefix.
 */
package com.galvorix.upi.exception;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CommonException {

	private static Logger logger = LoggerFactory.getLogger(CommonException.class);

	public static void getPrintStackTrace(Exception e) {
		logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(e));
	}

	public static void getPrintStackTraceForEncryption(Exception e) {
		logger.error("encryption exception occured :: {}", ExceptionUtils.getStackTrace(e));
	}
}
