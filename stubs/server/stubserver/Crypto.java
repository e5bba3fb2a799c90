/*
 * Server replacement: the server's side of the app's request check (hash2 from hash1) and of
 * CommonUtilities.encrypt (AES/CBC, IV first, Base64), so that it reads what the app sends.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

	private static final String KEY = "zoomcyprus-client-key";

	private Crypto() {
	}

	/** The value the app computes for hash2 from hash1. */
	static String hash2(String hash1) {
		if (hash1.length() < 7) {
			return "";
		}
		String s = hash1.substring(hash1.length() - 7);
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			int a = Character.getNumericValue(s.charAt(i));
			int b = Character.getNumericValue(s.charAt(i + 1));
			res.append(((a << b) + a) ^ b);
		}
		return res.length() >= 7 ? res.substring(res.length() - 7) : res.toString();
	}

	/** Reads a value the app encrypted; any other value but an empty one is refused. */
	static String decrypt(String value) {
		if (value.isEmpty()) {
			return value;
		}
		try {
			byte[] all = Base64.getMimeDecoder().decode(value.trim());
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(KEY.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(all, 16)));
			return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("not encrypted by the app");
		}
	}
}
