package com.talrilio.tsd.android.function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES as the web service speaks it: encrypt_comm signs the user name sent with each
 * request, deencrypt_mm reads the password that getUserInfo returns. Text travels as hex.
 */
public class CryptDES {
	private static final String KEY_COMM = "tsdcomm1";
	private static final String KEY_MM = "tsdmima1";

	public static String encrypt_comm(String text) {
		try {
			byte[] data = des(Cipher.ENCRYPT_MODE, KEY_COMM, text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static String deencrypt_mm(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(des(Cipher.DECRYPT_MODE, KEY_MM, data), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static byte[] des(int mode, String key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
		return cipher.doFinal(data);
	}
}
