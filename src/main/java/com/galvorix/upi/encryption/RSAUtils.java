package com.galvorix.upi.encryption;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtils {

	/**
	 * Recover the AES key that the client wrapped with the service's RSA public key
	 * 
	 * @param enctoken Base64 of the RSA/ECB/PKCS1Padding encrypted AES key text
	 * @param privateKey Base64 PKCS#8 (DER) RSA private key
	 * @return AES key text
	 * @throws Exception
	 */
	public static String rsaDecryption(String enctoken, String privateKey) throws Exception {
		// The key is decoded and parsed again on every call.
		PrivateKey key = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// PKCS#1 v1.5 padding limits the wrapped text to the key size less 11 bytes, so 245 bytes
		// for a 2048-bit key.
		return new String(cipher.doFinal(Base64.getDecoder().decode(enctoken)), StandardCharsets.UTF_8);
	}
}
