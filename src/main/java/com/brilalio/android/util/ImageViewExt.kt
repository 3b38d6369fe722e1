/*
 * ImageView extensions that hand image loading to CoilUtils, so views can call it as a method.
 */
package com.brilalio.android.util

import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Forwards to CoilUtils.loadCircleImage. The placeholder and error drawables may be null.
 */
fun ImageView.loadCircleImage(
    url: String?,
    @DrawableRes placeRes: Int? ,
    @DrawableRes errorRes: Int? ,
) {
    CoilUtils.loadCircleImage(this,url,placeRes,errorRes)

}

fun ImageView.loadRoundImage(
    url: String,
    angle: Float,
) {
    // angle goes to CoilUtils as the corner value; here the URL must be non-null, unlike in
    // loadCircleImage.
    CoilUtils.loadRoundImage(this,url,angle)

}

fun ImageView.loadRoundImageHalf(
    url: String,
    angle: Float,
) {
    CoilUtils.loadRoundImageHalf(this,url,angle)

}
