/*
 * Contract for objects that can hand back their root View.
 */
package com.brilalio.android.base.widget

import android.view.View

interface IRootView {
    fun rootView(): View
}
