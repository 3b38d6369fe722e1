/*
 * Base for screens. onCreate colours the status bar, sets the content and applies the
 * fitsSystemWindows choice, then calls the three setup hooks, so views exist before events are
 * registered and data is bound. onResume and onPause report the start and end of a page to
 * analytics under the class's simple name, unless the screen opts out.
 */
package com.brilalio.android.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.taolianlian.android.R
import com.umeng.analytics.MobclickAgent

/**
 * Screens set their content, then initViews, registerEvent and bindData run in that order.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, statusBarColor())
        setContentView()
        // The flag goes on the content's first child, so it takes effect only once setContentView
        // has placed a view; with no child, the call does nothing.
        findViewById<ViewGroup>(android.R.id.content).getChildAt(0)?.fitsSystemWindows = fitsSystemWindows()
        if (!fitsSystemWindows()) {
            // Without fitting, the layout extends under the status bar, and the screen must inset
            // its own views.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        initViews()
        registerEvent()
        bindData()
    }

    /** 0: the screen sets its content itself in setContentView(). */
    @LayoutRes
    open fun getLayoutId(): Int = 0

    open fun setContentView() {
        // A screen that returns 0 must override setContentView; otherwise onCreate continues with
        // an empty content frame.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
    }

    open fun initViews() {
    }

    open fun registerEvent() {
    }

    open fun bindData() {
    }

    /** Subclasses return false to leave this page out of tracking. */
    open fun isUmPageStart(): Boolean = true

    open fun fitsSystemWindows(): Boolean = true

    @ColorRes
    open fun statusBarColor(): Int = R.color.bg_color_1a1a1a

    override fun onClick(v: View?) {
    }

    override fun onResume() {
        super.onResume()
        if (isUmPageStart()) {
            MobclickAgent.onPageStart(javaClass.simpleName)
        }
    }

    override fun onPause() {
        super.onPause()
        // Uses the same check as onResume, so every page start is paired with a page end.
        if (isUmPageStart()) {
            MobclickAgent.onPageEnd(javaClass.simpleName)
        }
    }
}
