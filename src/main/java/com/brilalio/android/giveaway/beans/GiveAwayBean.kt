/*
 * Parcelable give-away record. Every field has a default, so a record built from partial data gets
 * ids of 0 and texts of null.
 */
package com.brilalio.android.giveaway.beans

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class GiveAwayBean (
    val id: Long = 0L,
    val gooid: Long = 0L,
    val fromid: Long = 0L,
    val toid: Long = 0L,
    val address: String? = null,
    val fromtime: String? = null,
    val totime: String? = null,
    val status: Int = 0,
    val qyaddress: String? = null,
    val token_id: String? = null
): Parcelable {
    companion object {
    }
}
