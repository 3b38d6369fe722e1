/*
 * Tells list loaders which kind of page request is running.
 */
package com.brilalio.android.home.viewmodel

/** How a list page is loaded: the first page, a pull-to-refresh, or the next page. */
enum class LoadType {
    Init, Refresh, LoadMore
}
