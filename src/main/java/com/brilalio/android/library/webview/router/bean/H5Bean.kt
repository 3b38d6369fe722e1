package com.brilalio.android.library.webview.router.bean

/** The page an h5web link opens. */
data class H5Bean(
    val h5Url: String? = null
)
