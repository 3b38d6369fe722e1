package com.brilalio.android.util

import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Forwards to CoilUtils.loadImage. The placeholder and error drawables may be null.
 */
fun ImageView.loadCircleImage(
    url: String?,
    @DrawableRes placeRes: Int? ,
    @DrawableRes errorRes: Int? ,
) {
    CoilUtils.loadImage(this,url,placeRes,errorRes)

}

fun ImageView.loadRoundImage(
    url: String,
    angle: Float,
) {
    CoilUtils.loadRoundImage(this,url,angle)

}

fun ImageView.loadRoundImageHalf(
    url: String,
    angle: Float,
) {
    CoilUtils.loadHalfRoundImage(this,url,angle)

}
