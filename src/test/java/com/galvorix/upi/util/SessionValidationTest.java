/*
 * Checks validateSessionAndTraceId against a session stored in standalone Redis. After the passing
 * case, each false case changes exactly one input.
 */
package com.galvorix.upi.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class SessionValidationTest {

	@Autowired
	CommonUtils commonUtils;
	@Autowired
	RedisUtils redis;
	@Value("${app.service.jwt.secret}")
	String secret;

	/**
	 * Signs an HS256 token with the mobile number as subject and expiry at now plus ttlMillis. A
	 * negative ttl gives a token that has already expired.
	 */
	static String token(String mobile, String secret, long ttlMillis) {
		return JWT.create().withSubject(mobile).withExpiresAt(new Date(System.currentTimeMillis() + ttlMillis))
				.sign(Algorithm.HMAC256(secret));
	}

	@Test
	void validatesTheStoredSession() throws Exception {
		String session = token("9000000001", secret, 60000);
		redis.redisClientConnection();
		redis.set("UPI_SESSION_KEY_9000000001", session);
		redis.delete("UPI_SESSION_KEY_9000000002");

		assertTrue(commonUtils.validateSessionAndTraceId(session, "TRACE00001"));

		// TRACE0001 has 9 characters against the 10 of TRACE00001, and it is expected to fail.
		assertFalse(commonUtils.validateSessionAndTraceId(session, "TRACE0001"));
		// A token signed with a different secret must fail the signature check.
		assertFalse(commonUtils.validateSessionAndTraceId(token("9000000001", "another secret", 60000), "TRACE00001"));
		assertFalse(commonUtils.validateSessionAndTraceId(token("9000000001", secret, -60000), "TRACE00001"));
		// A correctly signed token valid for two minutes is expected to fail, while the one-minute
		// token passes.
		assertFalse(commonUtils.validateSessionAndTraceId(token("9000000001", secret, 120000), "TRACE00001"));
		// Nothing is stored for 9000000002 after the delete, so its token is expected to fail.
		assertFalse(commonUtils.validateSessionAndTraceId(token("9000000002", secret, 60000), "TRACE00001"));
	}
}
