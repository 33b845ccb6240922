/*
 * Converts between bytes and Base64 strings through Android's Base64. decode reads only the chars
 * from off to off + len.
 */
package net.melsafen.mobilebanking.util;

import android.util.Base64;

/**
 * Base64 text for bytes that travel as text: preferences, stored keys and the SMS and HTTP frames.
 * Encodes without line breaks; decoding skips any line breaks between joined parts.
 */
public class ByteEncoder {

	public static String encode(byte[] in, int off, int len) {
		return Base64.encodeToString(in, off, len, Base64.NO_WRAP);
	}

	public static byte[] decode(String in, int off, int len) {
		// Malformed input throws IllegalArgumentException.
		return Base64.decode(in.substring(off, off + len), Base64.DEFAULT);
	}
}
