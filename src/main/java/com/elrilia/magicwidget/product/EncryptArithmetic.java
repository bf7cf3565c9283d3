package com.elrilia.magicwidget.product;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * The ciphers of the paid-state file: 3DES for the file body, md5 and a digit offset for the
 * serial code written into it.
 */
public class EncryptArithmetic {

	/**
	 * The 24-byte 3DES key of the paid-state file.
	 */
	private static final String TRIPLE_DES_KEY = "magicwidget.payinfo.3des";

	public static byte[] tripleDesEncrypt(byte[] data) throws Exception {
		return tripleDes(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] tripleDesDencrypt(byte[] data) throws Exception {
		return tripleDes(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] tripleDes(int mode, byte[] data) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, keyFactory.generateSecret(new DESedeKeySpec(TRIPLE_DES_KEY.getBytes("utf-8"))));
		return cipher.doFinal(data);
	}

	/**
	 * The md5 digest as 32 lower-case hex digits.
	 */
	public static String md5EncryptSerialCode(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * Shifts each hex digit of data along the hex digits by the digit of key at the same place
	 * (key repeated), e.g. key "12" and data "ef" give "f1". The result stays hex, so it can sit in
	 * the XML of the paid-state file.
	 */
	public static String offsetEncrypt(String key, String data) {
		final String hexDigits = "0123456789abcdef";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length(); i++) {
			int index = hexDigits.indexOf(data.charAt(i));
			int offset = key.charAt(i % key.length()) - '0';
			sb.append(hexDigits.charAt((index + offset + 16) % 16));
		}
		return sb.toString();
	}
}
