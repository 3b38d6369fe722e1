/*
 * Parcelable holder for a single optional key, null by default.
 */
package com.brilalio.android.library.webview.router.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class QQGroupBean(
    /** QQ群密钥*/
    var key: String? = null
): Parcelable
