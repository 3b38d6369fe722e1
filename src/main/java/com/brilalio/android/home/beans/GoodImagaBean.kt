/*
 * Parcelable image width, height and URL; every parameter has a default, so Kotlin also generates
 * a no-argument constructor.
 */
package com.brilalio.android.home.beans

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class GoodImagaBean(val width: Int = 0, val height: Int = 0, val url: String? = null): Parcelable
