package a.renvazo.org.tools;

/**
 * Encrypts what the app keeps or sends under the cipher key that getAppInfo delivers (the stored access token,
 * encrypted log parameters and web parameters), in the servers' scheme (AESEncryptorServer). Without a key, or
 * when the text does not decrypt, the result is "".
 */
public class AESBase64EncryptionTools {

	public static String encryptBase64Encode(String key, String text) {
		if (key == null || text == null) {
			return "";
		}
		try {
			return AESEncryptorServer.encrypt(key, text);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypteBase64Decode(String key, String data) {
		if (key == null || data == null) {
			return "";
		}
		try {
			return AESEncryptorServer.decrypt(key, data);
		} catch (Exception e) {
			return "";
		}
	}
}
