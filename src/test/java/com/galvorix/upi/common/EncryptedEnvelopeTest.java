/*
 * Runs the envelope reader and writer with encryption switched on. The test plays the client: it
 * wraps an AES key with a fresh RSA public key and encrypts the request data with that AES key. It
 * then checks that the service side decrypts the request and answers encrypted under the same key.
 * The private key reaches the application through a dynamic property, so the key pair must exist
 * before the context starts.
 */
package com.galvorix.upi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.galvorix.upi.bean.MB;
import com.galvorix.upi.bean.RQ;
import com.galvorix.upi.bean.RequestResponse;
import com.galvorix.upi.bean.ResponseRS;
import com.galvorix.upi.encryption.AESUtils;
import com.galvorix.upi.main.BajajCommonUpiServicesApplication;
import com.galvorix.upi.util.CommonUtils;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class EncryptedEnvelopeTest {

	/**
	 * Static, because the dynamic property method runs before any test instance exists.
	 */
	static final KeyPair keys = newKeyPair();
	/**
	 * 32 ASCII characters give 32 key bytes, so AES-256.
	 */
	static final String AES_KEY = "0123456789abcdef0123456789abcdef";
	static final String DATA = "{\"customer\":{\"mobile_number\":\"9000000000\"}}";

	@DynamicPropertySource
	static void encryptionOn(DynamicPropertyRegistry registry) {
		// This switch applies to this test context only. The private key is handed over as Base64
		// of its PKCS#8 encoding, the form the RSA decryption reads.
		registry.add("ISENCYPTION", () -> "Y");
		registry.add("app.service.enckey", () -> Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
	}

	@Autowired
	CommonRequest request;
	@Autowired
	CommonResponse response;
	@Autowired
	CommonUtils commonUtils;

	final AESUtils aes = new AESUtils();

	@Test
	void readsAndAnswersTheEncryptedEnvelope() throws Exception {
		request.getSnapWorkRequest(envelope(wrapKey(AES_KEY)));
		assertEquals(DATA, request.getRequestDataObj().toString());

		// The response envelope is started before the request is attached. No raw body is passed
		// here.
		response.getMbSnapWorkResponse();
		response.getSnapWorkResponse(request, null);
		response.setStatusCode("00");
		response.setRespDataObj("{\"balance\":10}");
		JSONObject mb = new JSONObject(response.toString()).getJSONObject("mb");
		assertEquals("{\"balance\":10}", aes.decrypt(AES_KEY, mb.getJSONObject("rs").getString("resdata")));
		// The echoed rq is expected to carry reqdata encrypted again under the client's key.
		assertEquals(DATA, aes.decrypt(AES_KEY, mb.getJSONObject("rq").getString("reqdata")));
	}

	@Test
	void aWrongReqTokenIsRethrownNotANullPointer() throws Exception {
		// "another key text" is 16 bytes, a valid AES-128 key, so the cipher initialises and the
		// GCM tag check fails instead. The test expects that failure to come through rather than a
		// null pointer.
		Exception e = assertThrows(Exception.class, () -> request.getSnapWorkRequest(envelope(wrapKey("another key text"))));
		assertFalse(e instanceof NullPointerException, e.toString());
	}

	@Test
	void decryptsAndEncryptsTheTypedEnvelope() throws Exception {
		RequestResponse typed = RequestResponse.builder().mb(MB.builder().operationId("upisdkinit")
				.reqToken(wrapKey(AES_KEY)).rq(RQ.builder().reqData(aes.encrypt(AES_KEY, DATA)).build()).build()).build();
		assertEquals(DATA, commonUtils.getDecryptRequest(typed));

		ResponseRS rs = new ResponseRS();
		commonUtils.setRespDataObj(typed, rs, "{\"balance\":10}");
		assertEquals("{\"balance\":10}", aes.decrypt(AES_KEY, rs.getRespDataObj()));
		// An empty response is expected to stay empty rather than be encrypted.
		commonUtils.setRespDataObj(typed, rs, "");
		assertEquals("", rs.getRespDataObj());
	}

	/**
	 * reqToken goes into the JSON unescaped, which works because Base64 has no quote or backslash.
	 */
	String envelope(String reqToken) throws Exception {
		return "{\"mb\":{\"operationid\":\"upisdkinit\",\"sessiontoken\":\"\",\"reqtoken\":\"" + reqToken
				+ "\",\"rq\":{\"reqdata\":\"" + aes.encrypt(AES_KEY, DATA) + "\"}}}";
	}

	static String wrapKey(String aesKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		return Base64.getEncoder().encodeToString(cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Checked exceptions are wrapped so that this can initialise a static final field.
	 */
	static KeyPair newKeyPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
