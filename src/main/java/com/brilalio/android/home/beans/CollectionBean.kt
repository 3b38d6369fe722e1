/*
 * Holds one goods item's fields as a parcelable record and turns lists of items into JSON and back
 * with Gson. The companion's toJson and fromJson form a round trip, and both catch every
 * exception, print it and return null instead of throwing.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable
import com.google.gson.Gson
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CollectionBean(
    val id: Long = 0,
    val tag_id: Long = 0,
    val total_stock: Long = 0,
    val left_stock: Long = 0,
    val good_name: String? = null,
    val good_url: String? = null,
    val good_urls: List<GoodImagaBean>? = null,
    val sale_price: String? = null,
    val discount_price: String? = null,
    val good_tags: String? = null,
    val good_sort: Int = 0,
    val good_status: Int = 0,
    val sale_time: String? = null,
    val create_time: String? = null,
    val update_time: String? = null,
    val isstart: Int = 0,
    val order_type: Int = 0,
    val countdown: Long = 0,
    var startCountDown: Long? = null,
    val good_code: String? = null,
    val good_author:String? = null,
    val good_publisher:String? = null,
    val good_author_avatar:String? = null,
    val isbuy:Int =0,
    val endsale_time:String? =null
) : Parcelable {
    companion object {
        val TAG: String = CollectionBean::class.java.simpleName

        /** The bundle key a goods item travels under to the details screen. */
        fun collectionKey(): String = "key_collection_bean"
        /**
         * Returns an empty string for a null or empty list, and null only when Gson throws.
         */
        fun toJson(collections: List<CollectionBean>?): String? {
            if (collections == null || collections.isEmpty()) {
                return ""
            }
            var dataStr: String? = null
            try {
                val collectionBeanType = ObjectListTypeToken().type
                dataStr = Gson().toJson(collections, collectionBeanType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return dataStr
        }

        /**
         * Null or empty input yields null, so toJson's empty-list output reads back as null.
         */
        fun fromJson(dataStr: String?): List<CollectionBean>? {
            if (dataStr == null || dataStr.isEmpty()) {
                return null
            }
            var collections: List<CollectionBean>? = null
            try {
                // The TypeToken subclass keeps the List<CollectionBean> element type, which Gson
                // needs to build CollectionBean objects instead of generic maps.
                val collectionBeanType = CollectionBeanListTypeToken().type
                collections = Gson().fromJson(dataStr, collectionBeanType)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return collections
        }
    }
}
