package com.galvorix.upi.util;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads config.properties from the classpath once, when the class initializes, into a single
 * shared Properties object.
 */
public class ConfigUtils {
	private static Logger logger = LoggerFactory.getLogger(ConfigUtils.class);
	protected static final Properties prop;
	static {
		prop = new Properties();
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// getResourceAsStream returns null when the resource is absent; load then throws, the
			// error is logged, and prop stays empty.
			InputStream inStream = classLoader.getResourceAsStream("config.properties");
			prop.load(inStream);
			inStream.close();
		} catch (Exception e) {
			logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(e));
		}
	}
	
	/**
	 * Returns the shared instance itself, so a change made by one caller is seen by all.
	 */
	public static Properties getAllProperties() {
		return prop;
	}
}
