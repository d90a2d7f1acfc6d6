/*
 * Decrypts a base64 RSA ciphertext with a base64 PKCS#8 private key and returns UTF-8 text.
 */
package com.talvirio.sdk.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a PKCS#8 private key (base64): unwraps the AES key the server sends.
 */
public class RsaEncryptor {

    public static String decrypt(String cipherBase64, String privateKeyBase64) throws Exception {
        byte[] keyBytes = Base64.decode(privateKeyBase64, Base64.DEFAULT);
        // A key not in PKCS#8 form makes generatePrivate throw InvalidKeySpecException.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding: one block holds at most the modulus size minus 11 bytes, so a
        // 2048-bit key carries up to 245.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] plain = cipher.doFinal(Base64.decode(cipherBase64, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
