/*
 * Encrypts a string with DES under a key built from a password and returns the ciphertext as
 * Base64 text, all within one static method.
 */
package com.eltevio.a;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密，结果以 Base64 返回。
 */

public final class DESUtils {
	public static String encrypt(String data, String password)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		String result = "";
		byte[] strDes = data.getBytes();

		byte[] desKeyData = password.getBytes();

		SecureRandom sr = new SecureRandom();

		// DESKeySpec reads only the first 8 bytes of the password and throws InvalidKeyException
		// when fewer are given, so a 5-character ASCII password fails here. Both strings are
		// turned into bytes with the platform default charset, and Base64.DEFAULT output includes
		// line breaks.
		DESKeySpec deskey = new DESKeySpec(desKeyData);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(deskey);

		Cipher cipher = null;

			cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key, sr);
			byte[] b = cipher.doFinal(strDes);
			result = Base64.encodeToString(b,Base64.DEFAULT);

		return result;
	}
}
