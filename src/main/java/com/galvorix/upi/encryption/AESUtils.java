/*
 * Encrypts and decrypts UTF-8 text with AES-GCM. encrypt draws a fresh IV on every call and puts
 * it in front of the output, and decrypt splits that same IV off before authenticating and
 * decrypting the rest.
 */
package com.galvorix.upi.encryption;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM/NoPadding with the UTF-8 bytes of the key text as key; the data is
 * Base64 of a random 12-byte IV followed by the ciphertext and its 128-bit tag.
 */
public class AESUtils {

	/**
	 * decrypt uses this same count to know where the IV ends and the ciphertext begins.
	 */
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();

	public String encrypt(String aesKey, String data) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, aesKey, iv).doFinal(data.getBytes(StandardCharsets.UTF_8));
		// For example, 10 bytes of UTF-8 text become 26 bytes of ciphertext with the tag, so 38
		// bytes go into Base64.
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
	}

	public String decrypt(String aesKey, String data) throws Exception {
		byte[] input = Base64.getDecoder().decode(data);
		// On input shorter than 12 bytes, copyOf pads the IV with zeros and the negative length
		// then makes doFinal throw. A wrong key makes the tag check fail in doFinal.
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, aesKey, Arrays.copyOf(input, IV_LENGTH));
		return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode, String aesKey, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// The key text must be 16, 24 or 32 bytes of UTF-8, or init throws. For example, a
		// 32-character ASCII key gives AES-256.
		cipher.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"), new GCMParameterSpec(TAG_BITS, iv));
		return cipher;
	}
}
