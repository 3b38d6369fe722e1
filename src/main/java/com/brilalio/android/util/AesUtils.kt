/*
 * Encrypts a string with AES under a fixed key and returns URL-safe Base64 without line breaks;
 * null input gives an empty string.
 */
package com.brilalio.android.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES (ECB, PKCS5 padding) with URL-safe Base64, for the values the app sends encrypted:
 * the mobile number, the pay sign and the share link's invite code. The server decrypts with the same key.
 */
object AesUtils {
    private const val KEY = "brilalio-aes-key"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"

    @JvmStatic
    fun encrypt(content: String?): String {
        if (content == null) return ""
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Kotlin's toByteArray uses UTF-8, so the key's UTF-8 bytes form the AES key.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
        // URL_SAFE replaces + and / with - and _, so the result can sit in a URL; NO_WRAP keeps it
        // on one line.
        return Base64.encodeToString(cipher.doFinal(content.toByteArray()), Base64.URL_SAFE or Base64.NO_WRAP)
    }
}
