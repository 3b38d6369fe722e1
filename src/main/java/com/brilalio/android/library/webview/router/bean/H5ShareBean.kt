/*
 * Parcelable holder for an optional image and text content, both null by default.
 */
package com.brilalio.android.library.webview.router.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class H5ShareBean(
    var image: String? = null,

    var content: String? = null
): Parcelable
