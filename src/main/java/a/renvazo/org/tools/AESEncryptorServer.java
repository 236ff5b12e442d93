package a.renvazo.org.tools;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption the club's servers share with the app: AES-128/CBC/PKCS5 under the first 16 bytes of the
 * SHA-256 of the key text, a random IV before the cipher text, the whole in Base64 (no line breaks). The club's
 * encryption_key arrives encrypted this way and the web roadside request sends member number and postal code so.
 * Failures are thrown to the caller.
 */
public class AESEncryptorServer {

	private static final int IV_LENGTH = 16;

	private static SecretKeySpec keySpec(String key) throws Exception {
		// Any key text yields a 128-bit key: only the first 16 of the 32 digest bytes are used.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		byte[] aes = new byte[16];
		System.arraycopy(digest, 0, aes, 0, aes.length);
		return new SecretKeySpec(aes, "AES");
	}

	public static String encrypt(String key, String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV for each call makes the same text encrypt differently every time. decrypt
		// reads the IV back from the front.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		// The layout is 16 IV bytes followed by the cipher text. For example, a 5-byte text pads
		// to 16 bytes, giving 32 bytes in all and 44 Base64 characters.
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String data) throws Exception {
		byte[] in = Base64.decode(data, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// Input shorter than 16 bytes throws here. A remainder that is not a multiple of 16 throws
		// in doFinal.
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}
}
