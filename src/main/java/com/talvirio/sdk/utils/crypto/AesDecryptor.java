/*
 * Decrypts base64 ciphertext with AES and returns the plaintext as UTF-8 text.
 */
package com.talvirio.sdk.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS#5 padding) decryption of base64 data with a text key.
 */
public class AesDecryptor {

    public static String decrypt(String cipherBase64, String key) throws Exception {
        // The key is the UTF-8 bytes of the text; AES needs 16, 24 or 32 bytes, else init throws.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Wrong padding or a wrong key makes doFinal throw rather than return garbage.
        byte[] plain = cipher.doFinal(Base64.decode(cipherBase64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
