/*
 * Shared Gson wrapper; fromJson returns null instead of throwing on malformed JSON or a type
 * mismatch.
 */
package com.brilalio.android.util

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    fun toJson(any: Any?): String = gson.toJson(any)

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }
}
