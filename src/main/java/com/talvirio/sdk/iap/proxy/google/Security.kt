package com.talvirio.sdk.iap.proxy.google

import android.text.TextUtils
import android.util.Base64
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * Signature verification for purchase data.
 */
object Security {

    private const val KEY_FACTORY_ALGORITHM = "RSA"
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"

    /**
     * Public and mutable so the verifying key can be replaced at runtime before verifyPurchase is
     * called.
     */
    var BASE_64_ENCODED_PUBLIC_KEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkiInbfIv0ebhiQghIXmRVhSJRXp4QPDxg4Pfzxm2Inkq3UgkmtMUWSQ0c42j3VSHzOJr5+/QxtrK9YL+wu5E28+aM+xOk3zBKzySM8z4vclSZHRkn9mpy2Jbijwq7c1EmE9mMKl1zN8Km6qBgI28AUvrPyUAnPWOusL2S/6+6qpLY5HnJ0MtPm/bOg5vDId8xFka2spiufaoogfoHAafSm7pTHstWr2thkKWlQPiE13NPYpZliOyUiME1Mlvszv1G617GWzV8FFR1wrbJQmiWrF+Kck6KMTzrhowvz24k62dAjST62B/wPqRimK/oQ2Fj+T9gXD+/c0yWngycgr6OQIDAQAB"

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     * @return whether the data signature was verified
     */
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty key, data or signature fails verification outright instead of reaching the
        // crypto calls.
        if (TextUtils.isEmpty(base64PublicKey) ||
            TextUtils.isEmpty(signedData) ||
            TextUtils.isEmpty(signature)
        ) {
            return false
        }
        var key: PublicKey? = null
        var result = false
        // Every exception from key parsing or verifying is swallowed here, so callers only ever
        // see true or false.
        try {
            key = generatePublicKey(base64PublicKey)
            result = verify(key, signedData, signature)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        try {
            val decodedKey: ByteArray = Base64.decode(encodedPublicKey, Base64.DEFAULT)
            val keyFactory: KeyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: NoSuchAlgorithmException) {
            // A missing RSA provider is treated as a platform fault and escapes verifyPurchase's
            // caller as unchecked, unlike a malformed key.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            // A key that decodes but is not a valid X.509 RSA key surfaces as IOException, which
            // verifyPurchase catches and reports as false.
            throw IOException(e)
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey  public key used for verifying
     * @param signedData signed data
     * @param signature  signature of the data
     * @return true if the data and signature match
     */
    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes: ByteArray
        try {
            // Signature text that is not valid Base64 means the purchase is rejected, not an
            // error.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return false
        }
        try {
            val signatureAlgorithm: Signature = Signature.getInstance(SIGNATURE_ALGORITHM)
            signatureAlgorithm.initVerify(publicKey)
            // The bytes are taken in the platform default charset, so the signed JSON must match
            // byte for byte after that encoding.
            signatureAlgorithm.update(signedData.toByteArray())
            if (!signatureAlgorithm.verify(signatureBytes)) {
                return false
            }
            return true
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
        } catch (e: SignatureException) {
        }
        return false
    }

}
