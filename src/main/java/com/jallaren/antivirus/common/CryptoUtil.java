/*
 * Encrypts or decrypts a whole file into another with AES in ECB mode and PKCS5 padding, reading
 * the whole source into memory.
 */
package com.jallaren.antivirus.common;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a file into another with AES, and back.
 */
public class CryptoUtil {

	public static void encrypt(String src, String dst) throws Exception {
		run(Cipher.ENCRYPT_MODE, src, dst);
	}

	public static void decrypt(String src, String dst) throws Exception {
		run(Cipher.DECRYPT_MODE, src, dst);
	}

	private static void run(int mode, String src, String dst) throws Exception {
		// The key is the 16-byte MD5 digest of the app name, which makes it an AES-128 key, and
		// both directions derive the same one.
		byte[] key = MessageDigest.getInstance("MD5").digest(AppConfig.appName.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		Files.write(new File(dst).toPath(), cipher.doFinal(Files.readAllBytes(new File(src).toPath())));
	}
}
