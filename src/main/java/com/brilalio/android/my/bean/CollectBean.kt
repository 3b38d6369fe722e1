/*
 * Carries one collection record as a Parcelable, so it can be placed in a Bundle or Intent. Every
 * field has a default, so an instance can be built with no arguments.
 */
package com.brilalio.android.my.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CollectBean(
    val author_name: String? = null,
    val collect_name: String? = null,
    val collect_url: String? = null,
    val collection_code: String? = null,
    val collection_id: Long = 0,
    val collection_idx: String? = null,
    val create_time: String? = null,
    val id: Long = 0,
    val meta_status: Int = 0,
    val meta_owner: String? = null,
    val token_id: String? = null,
    val tx_id: String? = null,
    val update_time: String? = null,
    val user_id: Long = 0,
    val hash_code: String? = null,
    val collect_cert_url: String? = null,
) : Parcelable {
    companion object {
        /**
         * Holds the class's simple name, "CollectBean".
         */
        val TAG: String = CollectBean::class.java.simpleName

        /** The bundle key an owned collection travels under between the details screens. */
        fun collectKey(): String = "key_collect_bean"
    }
}
