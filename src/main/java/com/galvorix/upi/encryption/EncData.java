package com.galvorix.upi.encryption;

import com.galvorix.upi.exception.CommonException;

import org.springframework.beans.factory.annotation.Autowired;

public class EncData {
	
	@Autowired
	static
	CommonException commonException; 

	/**
	 * Get Request Decrypted Data
	 * 
	 * @param inputString encrypted request data
	 * @param enctoken RSA-encrypted AES key
	 * @param privateKey RSA private key used to recover the AES key
	 * @return decrypted request data
	 * @throws Exception
	 */

	public static String getReqDecrptedData(String inputString, String enctoken, String privateKey) throws Exception {
		// The AES key never travels in clear: the token is RSA-decrypted with the private key
		// first, and that key then decrypts the payload.
		try {
			String aesKey = "";
			String decryptedData = "";
			AESUtils aesUtil = new AESUtils();
			aesKey = RSAUtils.rsaDecryption(enctoken, privateKey);
			decryptedData = aesUtil.decrypt(aesKey, inputString);
			return decryptedData;
		} catch (Exception e) {
			commonException.getPrintStackTraceForEncryption(e);
			// Rethrows after logging, so callers still see the original exception.
			throw e;
		}
	}

	/**
	 * Get Response Encrypted Data
	 * 
	 * @param response
	 * @param aesKey
	 * @return
	 * @throws Exception
	 */
	public static String getResEncData(String response, String aesKey) throws Exception {
		// aesKey is the plain key, already recovered by the caller from the request token.
		try {
			AESUtils aesUtil = new AESUtils();
			response = aesUtil.encrypt(aesKey, response);
			return response;
		} catch (Exception e) {
			commonException.getPrintStackTraceForEncryption(e);
			throw e;
		}
	}
}
