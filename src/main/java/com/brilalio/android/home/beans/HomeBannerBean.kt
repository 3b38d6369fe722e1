/*
 * Banner entry that Gson reads from and writes to JSON lists; both companion helpers catch any
 * exception, print its stack trace and return null instead of throwing.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.parcel.Parcelize

@Parcelize
data class HomeBannerBean(
    val id: Long = 0,
    val slide_id: Long = 0,
    val status: Int = 0,
    val list_order: Long = 0,
    val title: String? = null,
    val image: String? = null,
    val url: String? = null,
    val target: String? = null,
    val description: String? = null,
    val content: String? = null,
    val more: String? = null
) : Parcelable {
    companion object {
        fun parseBanners(dataStr: String?): List<HomeBannerBean>? {
            // Both null and "" return null here before any Gson instance is created.
            if ((dataStr ?: "").isEmpty()) {
                return null
            }
            var banners: List<HomeBannerBean>? = null
            try {
                // The TypeToken subclass keeps the List<HomeBannerBean> element type at runtime,
                // so Gson builds banner objects rather than untyped maps.
                banners = Gson().fromJson(dataStr, BannerListTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return banners
        }

        fun toBannerJson(banners: List<HomeBannerBean>?): String? {
            // A null or empty list gives an empty string, while a failed serialization gives null,
            // so callers see two different results.
            if (banners.isNullOrEmpty()) {
                return ""
            }
            var jsonStr: String? = null
            try {
                jsonStr = Gson().toJson(banners, ObjectListTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return jsonStr
        }

        class BannerListTypeToken : TypeToken<List<HomeBannerBean>>()
    }
}
