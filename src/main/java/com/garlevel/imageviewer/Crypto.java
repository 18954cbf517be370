/*
 * Encrypts and decrypts whole byte arrays with AES under one fixed key. Both directions share run,
 * so data encrypted here decrypts only through decrypt.
 */
package com.garlevel.imageviewer;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the documents kept on the device, with the app's own key.
 */
public class Crypto {

	/**
	 * The key string is 16 ASCII characters, so this is a 16-byte AES key.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec(
			"OmniFlowMobDocs1".getBytes(StandardCharsets.US_ASCII), "AES");

	public static byte[] encrypt(byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] decrypt(byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] run(int mode, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException {
		// With PKCS5 padding the output is rounded up to the next multiple of 16: 20 bytes become
		// 32, and exactly 16 become 32. On decrypt, a length that is not a multiple of 16 throws
		// IllegalBlockSizeException, and bad padding throws BadPaddingException.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, KEY);
		return cipher.doFinal(data);
	}
}
