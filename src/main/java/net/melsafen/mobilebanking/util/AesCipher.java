/*
 * Derives one AES key from a password and turns strings into Base64 ciphertext and back. Only a
 * cipher built from the same password can read what encrypt wrote.
 */
package net.melsafen.mobilebanking.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the texts kept on the device with a key made from the user's password. The same text
 * always gives the same result, so rows can be looked up by their encrypted values. Null passes
 * through as null.
 */
public class AesCipher {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final SecretKeySpec key;

	public AesCipher(String password) {
		try {
			// A null password throws NullPointerException here. The SHA-256 digest is 32 bytes,
			// and its first 16 become a 128-bit key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8));
			key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String text) throws GeneralSecurityException {
		if (text == null)
			return null;
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8));
		return ByteEncoder.encode(data, 0, data.length);
	}

	public String decrypt(String text) throws GeneralSecurityException {
		if (text == null)
			return null;
		byte[] data;
		try {
			data = ByteEncoder.decode(text, 0, text.length());
		} catch (IllegalArgumentException e) {
			// Bad Base64 is rethrown as GeneralSecurityException, so callers handle a damaged
			// value and a wrong key with one catch.
			throw new GeneralSecurityException(e);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		// A Cipher carries state between init and doFinal, so one is made for each call rather
		// than shared.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}
}
