/*
 * Pairs a Contact and an UpdateBean in one parcelable data record.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConFigBean(val contact: Contact, val update: UpdateBean) : Parcelable
