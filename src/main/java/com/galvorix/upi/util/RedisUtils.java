/*
 * Keeps Redis client connections for the application in one Spring singleton. openConnection
 * builds a JedisCluster on first use and caches it. redisClientConnection builds a JedisPool and
 * keeps one Jedis borrowed from it in a shared field. The key commands set, get, incr, delete and
 * expire all run on that shared Jedis, so redisClientConnection must return non-null before any of
 * them is called. closeConnection clears the field so the next call rebuilds it. Both connection
 * paths depend on the flag property, and failures are logged and returned as null.
 */
package com.galvorix.upi.util;

import java.time.Duration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

@Service
public class RedisUtils {

	@Autowired 
	PropertyManager prop;
	private static Logger logger = LoggerFactory.getLogger(RedisUtils.class);

	@Value("${cache.redis.cluster.host}")
	private String redisUrl ;

	@Value("${cache.redis.cluster.port}")
	private int redisPort ;

	/**
	 * Milliseconds. Used as the connect and read timeout for both cluster and pool clients, and as
	 * the longest a caller waits for a free pooled connection.
	 */
	@Value("${cache.redis.cluster.timeout}")
	private int DEFAULT_TIMEOUT ;

	@Value("${cache.redis.cluster.maxredirection}")
	private int DEFAULT_MAX_REDIRECTIONS ;
	
	private static int jedisClusterCount = 0;

	@Value("${cache.redis.cluster.maxsize}")
	private int MAXSIZE ;

	@Value("${cache.redis.cluster.poolsize}")
	private int redispoolSize ;
	
	/**
	 * Compared as a whole string with "dev", so a value such as "dev,local" selects the
	 * constructors that take a password and the SSL setting.
	 */
	@Value("${spring.profiles.active}")
	private String activeProfile ;
	
	@Value("${cache.redis.cluster.password}")
	private String REDIS_PASSWORD ;
	
	@Value("${cache.redis.cluster.ssl}")
	private boolean REDIS_SSL ;
	
	/**
	 * Redis is used only when this equals "Y" in any case; any other value makes both connection
	 * methods return null.
	 */
	@Value("${cache.redis.cluster.flag}")
	private String IS_REDIS_ON ;

	int mb = 1024*1024;
	private boolean redisInit = false;
	Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
	GenericObjectPoolConfig config = null;
	private JedisCluster jedisCluster = null;
	/**
	 * The single Jedis connection held by this singleton and used by every key command. It is null
	 * until redisClientConnection succeeds, and null again after closeConnection or a failed ping.
	 */
	Jedis jedis = null;
	private static int jedisCount = 0;
	JedisPoolConfig poolConfig = null;

	public RedisUtils(@Value("${cache.redis.cluster.host}") String redisHost) {
	}
	
	public JedisCluster openConnection() throws Exception {
		logger.debug("openConnection ::");
		try {
			if(IS_REDIS_ON.equalsIgnoreCase("Y")) {
				if (!redisInit) {
					logger.info("redisInit :: {}",redisInit);

					HostAndPort hostAndPort = new HostAndPort(redisUrl,redisPort);
					jedisClusterNodes.add(hostAndPort);

					config = initPoolConfiguration();
					redisInit = true;
				}

				logger.info("RedisCluster:== jedisClusterNodes : {}",jedisCluster);
				logger.info("RedisCluster jedisClusterNodes size :: {}",jedisClusterNodes.size());
				if (null == jedisCluster) {
					logger.info("Inside RedisCluster:null == jedisCluster: ");
					// The dev branch connects without password or SSL. The other branch passes
					// DEFAULT_TIMEOUT as both connection and socket timeout, plus a null client
					// name.
					if(activeProfile.equalsIgnoreCase("dev")) {
						jedisCluster = new JedisCluster(jedisClusterNodes, DEFAULT_TIMEOUT,
								DEFAULT_MAX_REDIRECTIONS, config);
					} else {
						jedisCluster = new JedisCluster(jedisClusterNodes, DEFAULT_TIMEOUT,
								DEFAULT_TIMEOUT,
								DEFAULT_MAX_REDIRECTIONS,REDIS_PASSWORD,
								null,config, 
								REDIS_SSL);
					}
			
				}
				
			}else {
				jedisCluster = null;
			}
			

		} catch (Exception e) {
			logger.info("createInstanceJedisCluster == {}", e, " jedisClusterCount: {}", jedisClusterCount,"---> {} ",e.getMessage());
		}
		return jedisCluster;
	}
	
	/**
	 * Idle and total caps both equal redispoolSize, and no connection is validated on borrow, on
	 * return or while idle. The evictor runs every 30 seconds, checks 3 idle connections per run
	 * and removes any idle for over 60 seconds. Example: poolsize 20 and timeout 2000 allow 20
	 * connections and a 2-second wait.
	 */
	private GenericObjectPoolConfig initPoolConfiguration() {
		
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
			config.setMaxIdle(redispoolSize);
			config.setMinIdle(10); 							//<-- Minimum Idling connections
			config.setMaxTotal(redispoolSize); 						//<-- How many clients I want
			config.setTestOnBorrow(false);
			config.setTestOnReturn(false);
			config.setTestWhileIdle(false);
			config.setMinEvictableIdleTimeMillis(Duration.ofSeconds(60).toMillis());
			config.setTimeBetweenEvictionRunsMillis(Duration.ofSeconds(30).toMillis());
			config.setNumTestsPerEvictionRun(3);
			config.setBlockWhenExhausted(true);//<-- When pool should block
			config.setMaxWaitMillis(DEFAULT_TIMEOUT);
		
		return config;
	}

	/**
	 * For a Jedis taken from a pool, close() hands it back to that pool. Nulling the field in
	 * finally makes the next redisClientConnection build a fresh pool, even when close() throws.
	 */
	public void closeConnection() {

		if (null == jedis)
			return;

		try {
			if (jedis != null) {
				jedis.close();
			}
		} catch (Exception e) {
			
			logger.error("closeConnection exp : ", e);
		} finally {
			jedis = null;
		}	
	}

	/**
	 * Spaces become underscores, so "user 1" is stored as "user_1". get and expire apply the same
	 * rewrite and therefore reach the same key.
	 */
	public String set(String key, String value) {
		key = key.replaceAll(" ", "_");
		return jedis.set(key, value);
	}

	/**
	 * The key is used unchanged here and in delete, so incr("user 1") addresses a different key
	 * than set("user 1", v).
	 */
	public Long incr(String key) {
		return jedis.incr(key);
	}

	public void delete(String key) {
		jedis.del(key);
	}

	public long expire(String key, int seconds) {
		key = key.replaceAll(" ", "_");
		return jedis.expire(key, seconds);
	}

	public String get(String key){

		key = key.replaceAll(" ", "_");
		return jedis.get(key);
	}
	
	/**
	 * Borrows one connection from each node pool in turn and stops at the first that answers PING.
	 * Returns false for a null client, when no node answers, or on any exception.
	 */
	private boolean checkJedisClusterConnection(JedisCluster jedisCluster) throws Exception{
		logger.debug("checkJedisClusterConnection :: JedisCluster :: {}",jedisCluster);
		boolean isConnected = false;	
		try {
			if(jedisCluster != null) {		
				for(Map.Entry<String, JedisPool > nodeMap : jedisCluster.getClusterNodes().entrySet()) {
					Jedis jedisNode = nodeMap.getValue().getResource();
					isConnected = checkJedisNodeConnection(jedisNode);
					if(isConnected) {
						isConnected = true;
						jedisNode.close();
						break;
					}
				}
			}
			else
				logger.debug("jedisCluster is null");
		}
		catch(Exception e) {
			logger.error("checkJedisClusterConnection :: Exception :: {}",e.getMessage());
			return false;
		}
	
		logger.debug("checkJedisClusterConnection Response :: {}",isConnected);
		return isConnected;
	}
	
	/**
	 * Returns true only for a PONG reply in any case; a null node or a failed ping is caught and
	 * reported as false.
	 */
	public boolean checkJedisNodeConnection(Jedis jedisNode) throws Exception{
		logger.debug("checkJedisNodeConnection :: {}",jedisNode);
		boolean isConnected = false;
		try {
			if(jedisNode.ping().equalsIgnoreCase("PONG")) {
				logger.debug("Connection to jedis server sucessfull");
				isConnected = true;
			}
		}
		catch(Exception e) {
			logger.error("Connection to jedis server unsucessfull {}",e.getMessage());
			isConnected = false;
		}
		
		logger.debug("checkJedisNodeConnection Response :: {}",isConnected);
		return isConnected;
	}
	
	
	/**
	 * A new pool is built whenever the field is null, and the connection is pinged on every call.
	 * Example: if openJedisPoolConnection returns null, the ping on null throws inside
	 * checkJedisNodeConnection, which returns false, so this method returns null.
	 */
	public Jedis  redisClientConnection() throws Exception{
		logger.debug("redisClientConnection");
		JedisPool jedisPool;
		
		try {
			if(IS_REDIS_ON.equalsIgnoreCase("Y")) {
				if(jedis == null) {
					logger.debug("initializing new jedis object");
					jedisPool = openJedisPoolConnection();
					if(jedisPool != null ) {
						jedis = jedisPool.getResource();
					}else {
						jedis = null;
					}
				}
				logger.debug("redisClientConnection :: jedis inside jedisPool 246 :: {}",jedis);
				if(checkJedisNodeConnection(jedis)) {
					logger.info("Redis connected !!");
				} else {
					logger.info("Redis not connected !!");
					jedis = null;
				}
				
			}else {
				jedis = null;
			}
		}
		catch(Exception e) {
			logger.error("Redis connection error :: {}",e.getMessage());
			jedis = null;
		}
		
		return jedis;
	}
	
	/**
	 * Errors are printed, not rethrown. The shared jedis field is left as it is, so
	 * closeConnection is the way to release that connection.
	 */
	public void closeRedisConnection(Jedis jedisConnection) throws Exception{
		try {
			if(jedisConnection != null && jedisConnection.isConnected()) {
				jedisConnection.disconnect();
				jedisConnection.close();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the pool settings and creates a new pool on every call. Outside dev it adds the
	 * password, database 0 and REDIS_SSL. Returns null if construction throws.
	 */
	public JedisPool openJedisPoolConnection() {
		logger.debug("openJedisPoolConnection");
		JedisPool jedisPool = null;
		try {
			config = initPoolConfiguration();
			long before =System.currentTimeMillis();
			logger.debug("RedisShardUtil :null == jedis: ");
			if(activeProfile.equalsIgnoreCase("dev")) {
				jedisPool = new JedisPool(config,
						redisUrl,
						redisPort,DEFAULT_TIMEOUT);
			} else {
				jedisPool = new JedisPool(config,
						redisUrl,
						redisPort,DEFAULT_TIMEOUT,
						REDIS_PASSWORD,
						0, null,
						REDIS_SSL);
			}
			
			long after = System.currentTimeMillis();
			Runtime runtime = Runtime.getRuntime();
			// jedisCount is incremented while the log arguments are evaluated, so it counts every
			// call whatever the log level. Memory is heap in use divided by mb: 512 MiB total with
			// 128 MiB free gives 384.
			logger.debug("RedisShardUtil_Time_Taken: {}", (after-before), " :Count: {}", jedisCount++, " Used_Memory: {}", (runtime.totalMemory() - runtime.freeMemory()) / mb);
		} catch (Exception e) {
			logger.error("createInstanceJedis == {}", e, " RedisShardUtil Count: {} {}", jedisCount, e);
		}
		logger.debug("openJedisPoolConnection jedisPool :: {}",jedisPool);
		return jedisPool;

	}
	
	private JedisPoolConfig buildPoolConfig() {
        final JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxIdle(128);
        poolConfig.setMinIdle(16);
        poolConfig.setMaxTotal(redispoolSize);
        poolConfig.setTestOnBorrow(true);
        poolConfig.setTestOnReturn(true);
        poolConfig.setTestWhileIdle(true);
        poolConfig.setMinEvictableIdleTimeMillis(Duration.ofSeconds(60).toMillis());
        poolConfig.setTimeBetweenEvictionRunsMillis(Duration.ofSeconds(30).toMillis());
        poolConfig.setNumTestsPerEvictionRun(3);
        poolConfig.setBlockWhenExhausted(false);
        return poolConfig;
    }

}
