/*
 * Runs session validation against a Redis cluster instead of the standalone server. The token is
 * stored under UPI_SESSION_KEY_ followed by the mobile number. Validation is expected to pass only
 * while the stored value equals the token presented.
 */
package com.galvorix.upi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

import redis.clients.jedis.JedisCluster;

// the one-node cluster that .ci/run starts on port 7000
@SpringBootTest(classes = BajajCommonUpiServicesApplication.class, properties = { "cache.redis.mode=cluster",
		"cache.redis.cluster.port=7000" })
class RedisClusterTest {

	@Autowired
	CommonUtils commonUtils;
	@Autowired
	RedisUtils redis;
	@Value("${app.service.jwt.secret}")
	String secret;

	@Test
	void validatesTheSessionStoredInTheCluster() throws Exception {
		// With the mode property set to cluster, openConnection is expected to return a working
		// cluster client.
		JedisCluster cluster = redis.openConnection();
		String session = SessionValidationTest.token("9000000003", secret, 60000);
		cluster.set("UPI_SESSION_KEY_9000000003", session);
		assertEquals(session, cluster.get("UPI_SESSION_KEY_9000000003"));

		assertTrue(commonUtils.validateSessionAndTraceId(session, "TRACE00001"));
		// Replacing the stored value makes the same unexpired token fail, so the stored copy is
		// what decides.
		cluster.set("UPI_SESSION_KEY_9000000003", "another session");
		assertFalse(commonUtils.validateSessionAndTraceId(session, "TRACE00001"));
	}
}
