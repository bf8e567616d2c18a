/*
 * Computes a message digest of a string or of a file's bytes with a named algorithm and writes it
 * as hex, two characters per digest byte; the verify methods compare that hex with an expected
 * code. The digest methods print any failure and return null, and the verify methods count that as
 * a mismatch.
 */
package com.lorlezo.gameopt.remote;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Checksum {
	public static String hexDigest(String content, String digestAlgo) {
		// Null or empty content gives null, not the digest of zero bytes.
		if (content == null || content.isEmpty()) {
			return null;
		}
		
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(digestAlgo);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		messageDigest.update(content.getBytes());
		byte[] bytes = messageDigest.digest();
		    
		final int length = bytes.length;
		final StringBuilder result = new StringBuilder(2 * length);

		for (int i = 0; i < length; i++) {
			// The high nibble goes first; the shift brings the top four bits down and the mask
			// clears the sign-extended bits, so byte 0xA7 (-89) gives indexes 10, then 7.
			result.append(HexDigits.HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
			result.append(HexDigits.HEX_DIGITS[bytes[i] & 0x0f]);
		}

		return result.toString();
	}

	public static boolean verifyDigest(String content, String verifyCode, String digestAlgo) {
		if (content == null || content.isEmpty()) {
			return false;
		}

		if (verifyCode == null || verifyCode.isEmpty()) {
			return false;
		}
		String digest = Checksum.hexDigest(content, digestAlgo);

		// The comparison is case-sensitive, so the expected code must use the same letter case as
		// HexDigits.HEX_DIGITS.
		return verifyCode.equals(digest);
	}

	public static String fileDigest(String filePath, String digestAlgo) {
		if (filePath == null || digestAlgo == null) {
			return null;
		}

		FileInputStream ins = null;
		try {
			ins = new FileInputStream(filePath);
			MessageDigest messageDigest = MessageDigest.getInstance(digestAlgo);
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			// Reads at most 1024 bytes at a time, so a large file is never held in memory all at
			// once; a read of -1 ends the loop.
			while ((nread = ins.read(dataBytes, 0, 1024)) > 0) {
				messageDigest.update(dataBytes, 0, nread);
			}

			byte[] bytes = messageDigest.digest();

			final int length = bytes.length;
			final StringBuilder result = new StringBuilder(2 * length);

			for (int i = 0; i < length; i++) {
				result.append(HexDigits.HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
				result.append(HexDigits.HEX_DIGITS[bytes[i] & 0x0f]);
			}

			String digest = result.toString();
			ins.close();
			return digest;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after an exception, so a stream opened before the failure is closed here.
		if (ins != null) {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static boolean verifyFileDigest(String filePath, String verifyCode, String digestAlgo) {
		if (filePath == null || verifyCode == null || verifyCode.isEmpty()) {
			return false;
		}

		if (digestAlgo == null) {
			return false;
		}

		String digest = Checksum.fileDigest(filePath, digestAlgo);
		if (digest == null) {
			return false;
		}

		return digest.equals(verifyCode);
	}
}
