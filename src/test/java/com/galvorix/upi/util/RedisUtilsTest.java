/*
 * Exercises RedisUtils on the standalone server: set, get, expire, incr and delete, reading again
 * after a close, closing a given client, and borrowing from the pool. The second test checks that
 * turning IS_REDIS_ON off makes both connection openers return null.
 */
package com.galvorix.upi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

import redis.clients.jedis.Jedis;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class RedisUtilsTest {

	@Autowired
	RedisUtils redis;

	@Test
	void actsOnTheStandaloneServer() throws Exception {
		Jedis jedis = redis.redisClientConnection();
		assertTrue(redis.checkJedisNodeConnection(jedis));

		assertEquals("OK", redis.set("upi test key", "value"));
		assertEquals("value", redis.get("upi test key"));
		assertEquals(1, redis.expire("upi test key", 100));
		// The key was given with spaces, but its time to live is read under underscores, so the
		// test expects it stored as upi_test_key.
		assertTrue(jedis.ttl("upi_test_key") > 0);

		// Deleting first makes the counter start from nothing, so incr gives 1 and then 2.
		redis.delete("upi-counter");
		assertEquals(1L, redis.incr("upi-counter"));
		assertEquals(2L, redis.incr("upi-counter"));
		redis.delete("upi-counter");
		assertNull(redis.get("upi-counter"));

		redis.closeConnection();
		// Opening again after closeConnection must still read the value the server kept.
		Jedis again = redis.redisClientConnection();
		assertEquals("value", redis.get("upi test key"));
		redis.closeRedisConnection(again);
		assertFalse(again.isConnected());
		redis.closeConnection();

		// Closing the pooled client at the end of the block returns it to its pool.
		try (Jedis pooled = redis.openJedisPoolConnection().getResource()) {
			assertTrue(redis.checkJedisNodeConnection(pooled));
		}
	}

	@Test
	void givesNoConnectionWhenRedisIsOff() throws Exception {
		// The flag is set by reflection and restored in finally, because the bean is shared by
		// every test in the context.
		ReflectionTestUtils.setField(redis, "IS_REDIS_ON", "N");
		try {
			assertNull(redis.redisClientConnection());
			assertNull(redis.openConnection());
		} finally {
			ReflectionTestUtils.setField(redis, "IS_REDIS_ON", "Y");
		}
	}
}
