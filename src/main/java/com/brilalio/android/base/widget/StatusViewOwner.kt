/*
 * Wraps a loading dialog for one screen. showLoadingView toggles the dialog, and showMainView
 * reveals the content view, doing nothing when that view is null.
 */
package com.brilalio.android.base.widget

import android.app.Activity
import android.view.View

/**
 * The loading state of a screen: a loading dialog over it while a request runs.
 */
class StatusViewOwner(activity: Activity, private val mainView: View?, private val retry: () -> Unit) {
    private val loadingDialog = LoadingDialog(activity, false)

    fun showLoadingView(isShow: Boolean) {
        if (isShow) {
            // Checking isShowing keeps the dialog from being shown twice when requests overlap.
            if (!loadingDialog.isShowing) loadingDialog.showDialog()
        } else {
            loadingDialog.dismissDialog()
        }
    }

    fun showMainView() {
        mainView?.visibility = View.VISIBLE
    }
}
