/*
 * Hashing helper that turns a string into the 32-character lower-case hex MD5 that push requests
 * use for their sign.
 */
package com.rennonix.shipgirl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GTools {

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String stringToMD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must supply MD5, so this is rethrown unchecked rather than
			// declared.
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xff maps negative bytes to 0-255 and %02x pads, so each byte gives
			// exactly two digits: -1 becomes "ff", 5 becomes "05".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
