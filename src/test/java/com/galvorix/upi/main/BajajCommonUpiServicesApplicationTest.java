/*
 * Starts the whole application on a random port. It checks that the main beans and both
 * JdbcTemplates exist, and that AUTH_GRANT_TYPE has the same value through the PropertyManager
 * bean and through ConfigUtils' static access.
 */
package com.galvorix.upi.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;

import com.galvorix.upi.common.CommonRequest;
import com.galvorix.upi.common.CommonResponse;
import com.galvorix.upi.util.APIConnector;
import com.galvorix.upi.util.CommonUtils;
import com.galvorix.upi.util.ConfigUtils;
import com.galvorix.upi.util.PropertyManager;
import com.galvorix.upi.util.RedisUtils;
import com.galvorix.upi.util.RestConnector;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class BajajCommonUpiServicesApplicationTest {

	@Autowired
	ApplicationContext context;

	@LocalServerPort
	int port;

	@Test
	void startsWithItsComponentsAndSettings() throws Exception {
		for (Class<?> type : new Class<?>[] { CommonRequest.class, CommonResponse.class, CommonUtils.class,
				APIConnector.class, RestConnector.class, RedisUtils.class }) {
			assertNotNull(context.getBean(type));
		}
		assertNotNull(context.getBean("masterJdbcTemplate"));
		assertNotNull(context.getBean("slaveJdbcTemplate"));
		assertEquals("client_credentials", context.getBean(PropertyManager.class).getProperty("AUTH_GRANT_TYPE"));
		// ConfigUtils is read statically, so it is expected to be loaded by the time the context
		// is up.
		assertEquals("client_credentials", ConfigUtils.getAllProperties().getProperty("AUTH_GRANT_TYPE"));
		// Connecting and closing shows the embedded server listens on the port it reported. No
		// HTTP request is sent.
		new Socket("localhost", port).close();
	}
}
