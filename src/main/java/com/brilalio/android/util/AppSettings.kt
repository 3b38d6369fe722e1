/*
 * Wraps one multi-process MMKV store behind typed get and put calls. init must run once before
 * instance or any accessor is used, because both inst and mmkv are lateinit. Getters return the
 * given default when the key is missing, and each put writes through at once with mmkv.encode.
 */
package com.brilalio.android.util

import android.content.Context
import com.tencent.mmkv.MMKV

class AppSettings private constructor() {
    lateinit var mmkv: MMKV

    fun getBoolean(key: String, defaultVal: Boolean): Boolean {
        return mmkv.decodeBool(key, defaultVal)
    }

    fun getString(key: String, defaultVal: String): String {
        // getString can return null, so the default is applied again.
        return mmkv.getString(key, defaultVal)?:defaultVal
    }

    fun getStringOrEmpty(key: String): String {
        return getString(key, "")
    }

    fun getInt(key: String, defaultVal: Int): Int {
        return mmkv.getInt(key, defaultVal)
    }

    fun getLong(key: String, defaultVal: Long): Long {
        return mmkv.getLong(key, defaultVal)
    }

    fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }

    fun putInt(key: String, value: Int) {
        mmkv.encode(key, value)
    }

    fun putLong(key: String, value: Long) {
        mmkv.encode(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    companion object {
        /**
         * Throws UninitializedPropertyAccessException until init has run.
         */
        val instance: AppSettings @Synchronized get() = inst

        private lateinit var inst: AppSettings

        fun init(context: Context) {
            inst = AppSettings()
            // MMKV.initialize must come before mmkvWithID. MULTI_PROCESS_MODE lets several app
            // processes share this store. Calling init again replaces the instance.
            MMKV.initialize(context)
            val mmap = MMKV.mmkvWithID("com.taolianlian.android_preferences", MMKV.MULTI_PROCESS_MODE)
            instance.mmkv = mmap!!
        }
    }
}
