/*
 * Loads images with Coil, either into an ImageView with a circle or rounded-corner crop, or as a
 * standalone Drawable returned by suspending or passed to a callback. The view loaders take the
 * shared image loader from the view's context and enqueue a request that targets the view. The
 * drawable loaders build a new ImageLoader from the app context on each call. Every load is
 * enqueued, so images arrive asynchronously after the method returns.
 */
package com.brilalio.android.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.AppContextHolder
import coil.ImageLoader
import coil.imageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import coil.transform.RoundedCornersTransformation

object CoilUtils {

    init {
        ImageLoader.Builder(AppContextHolder.getInstance().mainAppContext).crossfade(true)
    }

    fun loadCircleImage(imageView: ImageView, url: String?,
                        @DrawableRes placeRes: Int?,
                        @DrawableRes errorRes: Int?) {
        val ctx = imageView.context
        val imageLoader = ctx.imageLoader
        val request = ImageRequest.Builder(ctx)
                .data(url)
                .target(imageView)
                .transformations(CircleCropTransformation())
        // Placeholder and error drawables are set only when an id is passed; null leaves the
        // request's defaults.
        placeRes?.let {
            request.placeholder(it)
        }
        errorRes?.let {
            request.error(it)
        }
        imageLoader.enqueue(request.build())
    }

    fun loadRoundImage(imageView: ImageView, url: String?, angle: Float) {
        // Angle is in dp and turned into pixels, and the same radius is used for all four corners.
        val round = DensityUtils.dp2px(AppContextHolder.getInstance().mainAppContext, angle).toFloat()
        val ctx = imageView.context
        val imageLoader = ctx.imageLoader
        val request = ImageRequest.Builder(ctx)
                .data(url)
                .target(imageView)
                .transformations(RoundedCornersTransformation(round, round, round, round))
                .build()
        imageLoader.enqueue(request)
    }

    /**
     * The caller's transformation is used as given, so each corner can have its own radius.
     */
    fun loadRoundImage(imageView: ImageView, url: String,
                       transformation: RoundedCornersTransformation) {
        val ctx = imageView.context
        val imageLoader = ctx.imageLoader
        val request = ImageRequest.Builder(ctx)
                .data(url)
                .target(imageView)
                .transformations(transformation)
                .build()
        imageLoader.enqueue(request)
    }

    fun loadRoundImageHalf(imageView: ImageView, url: String?, angle: Float) {
        val round = DensityUtils.dp2px(AppContextHolder.getInstance().mainAppContext, angle).toFloat()
        val ctx = imageView.context
        val imageLoader = ctx.imageLoader
        val request = ImageRequest.Builder(ctx)
                .data(url)
                .target(imageView)
                .transformations(
                        // only the top corners are rounded
                        RoundedCornersTransformation(round, round)
                )
                .build()
        imageLoader.enqueue(request)
    }

    suspend fun loadDrawable(url: String?): Drawable? {
        // Null and empty urls both return null without starting a request.
        url ?: return null
        if (url.isEmpty()) return null
        // Only onSuccess writes result, so after a failed load it stays null and callers can't
        // tell failure from empty input.
        var result: Drawable? = null
        val context = AppContextHolder.getInstance().mainAppContext
        val imageLoader = ImageLoader.Builder(context).build()
        val imageRequest = ImageRequest.Builder(AppContextHolder.getInstance().mainAppContext)
                .data(url)
                .target(onSuccess = {
                    result = it
                })
                .build()
        // suspends until the request is done, the target has set the drawable by then
        imageLoader.enqueue(imageRequest).await()
        return result
    }

    /**
     * The callback gets null only for a null or empty url; a failed load never calls it, because
     * the request sets only onSuccess.
     */
    fun loadDrawableAsync(url: String?, callback: DrawableCallback?) {
        if (url.isNullOrEmpty()) {
            callback?.onDrawable(null)
        } else {
            val context = AppContextHolder.getInstance().mainAppContext
            val imageLoader = ImageLoader.Builder(context).build()
            val imageRequest = ImageRequest.Builder(AppContextHolder.getInstance().mainAppContext)
                    .data(url)
                    .target(onSuccess = {
                        callback?.onDrawable(it)
                    })
                    .build()
            imageLoader.enqueue(imageRequest)
        }
    }
}
