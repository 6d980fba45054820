/*
 * Shared helpers for the request/response envelope: request payload decryption or JSON
 * serialization, response payload encryption, wrapping the result with the operation id,
 * timestamp-based ids, SHA-256 hex digests and session validation. Encryption mode comes from the
 * app.service.encryption property, and both directions use the configured private key with the
 * request's reqtoken. Session validation checks the JWT first, then compares it with the session
 * string stored in Redis under the mobile number, using cluster or single-node access per
 * cache.redis.mode.
 */
package com.galvorix.upi.util;

import com.galvorix.upi.bean.CommonResponse;
import com.galvorix.upi.bean.RQ;
import com.galvorix.upi.bean.RequestResponse;
import com.galvorix.upi.bean.ResponseMB;
import com.galvorix.upi.bean.ResponseRS;
import com.galvorix.upi.encryption.EncData;
import com.galvorix.upi.encryption.RSAUtils;
import com.galvorix.upi.exception.CommonException;
import com.galvorix.upi.jwt.JWTUtils;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

@Component
public class CommonUtils {

	private static Logger logger = LoggerFactory.getLogger(CommonUtils.class);
	
	@Autowired
	private static CommonException commonException;

	@Value("${app.service.enckey}")
	private String privateKey;

	@Value("${app.service.encryption}")
	private String isEncryption;
	
	@Autowired
	private JWTUtils jwtUtils;
	
	@Autowired
	private RedisUtils redis;
	
	@Value("${cache.redis.mode:}")
	private String redisMode;

	/**
	 * Tries an object parse first, then an array parse; "[1,2]" fails the first and passes the
	 * second (true), while "abc" fails both (false).
	 */
	public static boolean isJSONValid(String response) {
		try {
			new JSONObject(response);
		} catch (JSONException ex) {
			try {
				new JSONArray(response);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds ttl seconds to the current time, so "300" gives a moment five minutes ahead; utilDate
	 * stays null unless parsing and the add both succeed.
	 */
	public Date getExpiryDateTime(String ttl) {
		Date utilDate = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, Integer.parseInt(ttl));
			utilDate = calendar.getTime();
		} catch (Exception exe) {
			commonException.getPrintStackTrace(exe);
		}
		return utilDate;
	}

	public String getDecryptRequest(RequestResponse request) {
		String decryptedStr = "";
		RQ rq = request.getMb().getRq();
		Object data = rq.getReqData();
		try {
			// "y" or "Y" selects decryption; any other value serializes reqData back to JSON with
			// Gson. A failure in either branch leaves the empty string as the result.
			if (isEncryption.equalsIgnoreCase("Y")) {
				String token = request.getMb().getReqToken();
				decryptedStr = EncData.getReqDecrptedData(data.toString(), token, privateKey);
			} else {
				decryptedStr = new Gson().toJson(data, Map.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("getDecryptRequest exception occured :: {} ", ExceptionUtils.getStackTrace(e));
		}
		return decryptedStr;
	}

	public static void main(String[] args) {
		try {
			String req = "{\"mb\":{\"rq\":{\"APPINFO\":{\"APPID\":\"WALLETINT\",\"CHANNEL\":\"Internet\",\"APPVER\":\"1.0\"},\"reqdata\":{\"app\":{\"app_package\":\"UPI\",\"sdk_key\":\"YOUR_SDK_KEY\",\"app_id\":\"2\"},\"customer\":{\"email_id\":\"user@mail.example\",\"country\":\"\",\"pincode\":\"\",\"address\":\"\",\"city\":\"\",\"last_name\":\"doe\",\"email_alt_id\":\"\",\"address_alt\":\"\",\"mobile_alt_no\":\"\",\"state\":\"\",\"mobile_number\":\"9000000000\",\"first_name\":\"jane\",\"status\":\"ACTIVE\"}}},\"reqtoken\":\"\",\"operationid\":\"upisdkinit\",\"sessiontoken\":\"\"}}";
			JSONObject requestObj = new JSONObject(req);
			logger.info("requestObj :: {} ", requestObj.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setRespDataObj(RequestResponse request, ResponseRS response, String value) {
		String encryptedStr = "";
		try {
			if (isEncryption.equalsIgnoreCase("Y")) {
				String token = request.getMb().getReqToken();
				// An empty value skips encryption, so the response carries an empty string rather
				// than an encrypted empty payload.
				if (!value.isEmpty()) {
					// The AES key is recovered by RSA-decrypting the request token with the
					// private key, so the response is encrypted under the same key the client
					// sent.
					encryptedStr = EncData.getResEncData(value, RSAUtils.rsaDecryption(token, privateKey));
				}
				response.setRespDataObj(encryptedStr);
			} else {
				response.setRespDataObj(value);
			}

		} catch (Exception e) {
			logger.error("setRespDataObj exception occured :: {} ", ExceptionUtils.getStackTrace(e));
		}

	}

	public void setFinalResp(RequestResponse request, ResponseRS response, CommonResponse commonResponse) {
		ResponseMB rsmb = new ResponseMB();
		try {
			rsmb.setRs(response);
			// The operation id is copied from the incoming request so the response envelope echoes
			// it.
			rsmb.setOperationId(request.getMb().getOperationId());
			commonResponse.setResponsemb(rsmb);
		} catch (Exception e) {
			logger.error("setFinalResp exception occured :: {} ", ExceptionUtils.getStackTrace(e));
		}

	}

	/**
	 * Formats the current time with the caller's pattern, e.g. "yyyyMMdd" gives eight digits; an
	 * invalid pattern is caught and yields "".
	 */
	public static String generateNumer(String df) {
		String txn_date_time = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(df);
			Date d = new Date();
			txn_date_time = sdf.format(d).trim();
			return txn_date_time;
		} catch (Exception exe) {
			logger.error("generateNumer exception occured :: {} ", ExceptionUtils.getStackTrace(exe));
			return "";
		}
	}

	public String generateMessageSeq() {
		String txn_date_time = "";
		String dateFormat = "ddMMyyHHmmss";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date d = new Date();
			txn_date_time = sdf.format(d).trim();
			// Twelve date-time digits followed by five random digits give a 17-character sequence.
			txn_date_time = txn_date_time + RandomStringUtils.randomNumeric(5);
		} catch (Exception e) {
			logger.error("generateMessageSeq exception occured :: {} ", ExceptionUtils.getStackTrace(e));
		}
		return txn_date_time;
	}

	public String char2hex(byte x) {
		char[] arr = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Masking then shifting splits the byte into nibbles; for -1 (0xFF) both nibbles are 15,
		// giving "FF", and 0x3C gives "3C".
		char[] c = { arr[(x & 0xF0) >> 4], arr[x & 0x0F] };
		return (new String(c));
	}

	/**
	 * A 32-byte digest becomes 64 uppercase hex characters; if hashing fails before the loop, the
	 * result is "".
	 */
	public String checkSumSHA256(String plaintext) {
		MessageDigest md = null;
		StringBuffer ls_sb = new StringBuffer();
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(plaintext.getBytes("UTF-8"));
			byte raw[] = md.digest();
			for (int i = 0; i < raw.length; i++) {
				ls_sb.append(char2hex(raw[i]));
			}
		} catch (Exception e) {
			md = null;
		}
		return String.valueOf(ls_sb);
	}
	public JSONObject getAppAndDeviceInfo(String request) {
		JSONObject deviceObj = null;
		try {
			JSONObject reqObj = new JSONObject(request);
			JSONObject fullObj = reqObj.getJSONObject("mb");
			// A missing "mb", "rq" or "deviceinfo" key throws JSONException, which is logged, and
			// null is returned.
			deviceObj = fullObj.getJSONObject("rq").getJSONObject("deviceinfo");
		} catch (JSONException e) {
			logger.error("getAppAndDeviceInfo exception occured :: {} ", ExceptionUtils.getStackTrace(e));
		}
		return deviceObj;
	}

	public boolean validateSessionAndTraceId(String sessionId, String traceId) {
		try {
			// A blank trace id or one shorter than 10 characters fails before the JWT is touched.
			if (!StringUtils.isNotBlank(traceId) || traceId.length() < 10) {
				return false;
			}
			// The JWT check must yield a mobile number; that number is then the key for the stored
			// session lookup.
			String mobile_num = jwtUtils.validateJwtToken(sessionId);
			if (!StringUtils.isNotBlank(mobile_num)) {
				return false;
			}
			String dbSession = getSessionId(mobile_num);
			// Passes only when the stored session equals the presented one, ignoring case, and
			// both are non-blank.
			if (sessionId.equalsIgnoreCase(dbSession) && StringUtils.isNotBlank(dbSession) && StringUtils.isNotBlank(sessionId)) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			logger.error("validateSessionAndTraceIdexception occured :: {} ",ExceptionUtils.getStackTrace(ex));
			return false;
		}
	}

	private String getSessionId(String mobileNumber) {
		logger.debug("getSessionId :: mobileNumber :: {}", mobileNumber);
		String sessionId = "";
		JedisCluster jedisCluster = null;
		String key = "";
		try {
			if (StringUtils.isNotBlank(mobileNumber)) {
				// Sessions are stored per mobile number under this fixed prefix.
				key = "UPI_SESSION_KEY_" + mobileNumber;
				// cache.redis.mode defaults to empty, so only the value "cluster" (any case) uses
				// cluster access; everything else takes the single-node path.
				if (redisMode.equalsIgnoreCase("cluster")) {
					jedisCluster = redis.openConnection();
					if (jedisCluster != null) {
						sessionId = jedisCluster.get(key);
					}
				} else {
					Jedis jedis = redis.redisClientConnection();
					if (jedis != null) {
						sessionId = redis.get(key);
					}
				}
			}
		} catch (Exception exe) {
			logger.error("getSessionId Exception :: {} ", ExceptionUtils.getStackTrace(exe));
			commonException.getPrintStackTrace(exe);
		}
		return sessionId;
	}
}
