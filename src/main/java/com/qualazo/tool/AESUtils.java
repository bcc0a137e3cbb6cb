/*
 * Encrypts a UTF-8 text with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * lower-case hex.
 */
package com.qualazo.tool;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of a text, given as lower-case hex so that it can name a file
 * (the voice assets are named this way). The key's UTF-8 bytes, zero-padded to 16, are the AES key.
 */
public class AESUtils {

	public static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
				// Each 16-byte block gives 32 hex characters. Padding always adds bytes, so a text
				// of 0 to 15 bytes yields 32 characters and a 16-byte text yields 64.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			// AES/ECB/PKCS5Padding is present on every platform.
			throw new IllegalStateException(e);
		}
	}
}
