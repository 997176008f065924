// Stand-in for ipu-basic's DES (the maker's library can't be had): DES/ECB/PKCS5Padding over hex text,
// the same as `openssl enc -des-ecb -K <hex of the key>`; a null key means DEFAULT_KEY.
package com.ai.ipu.basic.cipher;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	private static final String DEFAULT_KEY = "ipu.dfs!";

	public static String decryptString(String text, String key) throws Exception {
		byte[] keyBytes = (key == null ? DEFAULT_KEY : key).getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, 0, 8, "DES"));
		return new String(cipher.doFinal(HexFormat.of().parseHex(text)), StandardCharsets.UTF_8);
	}
}
