/*
 * Contract for switching a screen among empty, loading, error and main content states.
 */
package com.brilalio.android.base.widget

interface IStatusView {
    fun showEmptyView()

    fun showLoadingView(isShow: Boolean)

    fun showErrorView(msg: String)

    fun showMainView()
}
