/*
 * Hosts the detail pages. The two launch helpers put a type (0 for collection, 1 for product) and
 * a bundle into the intent. initViews reads them, picks the matching fragment and places it in the
 * main container, or finishes on an unknown type. showSecondFragment stacks an overlay fragment in
 * a second container that goes on the back stack, and onBackPressed pops that overlay and hides
 * the container before falling back to the default behaviour. The window does not fit system
 * windows and its status bar is transparent, so the title bar is offset by the status bar height.
 */
package com.brilalio.android.details.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager

import app.details.fragments.CollectionDetailsFragment
import app.details.fragments.ProductDetailsFragment

import com.brilalio.android.R.id
import com.brilalio.android.base.BaseActivity
import com.brilalio.android.base.BaseFragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

class CollectionDetailsActivity : BaseActivity() {

    /**
     * Null until initViews runs; set to -1 when the intent has no type extra.
     */
    private var detailsType: Int? = null

    companion object {
        private val TAG = CollectionDetailsActivity::class.java.simpleName

        /**
         * A null context starts nothing; this helper differs from startProductSelf only in the
         * type value 0.
         */
        fun startCollectionSelf(context: Context?, bundle: Bundle?) {
            context?.let {
                val intent = Intent()
                intent.putExtra("key_details_type", 0)
                intent.putExtra("key_details_bundle", bundle)
                intent.setClass(it, CollectionDetailsActivity::class.java)
                it.startActivity(intent)
            }
        }

        fun startProductSelf(context: Context?, bundle: Bundle?) {
            context?.let {
                val intent = Intent()
                intent.putExtra("key_details_type", 1)
                intent.putExtra("key_details_bundle", bundle)
                intent.setClass(it, CollectionDetailsActivity::class.java)
                it.startActivity(intent)
            }
        }

    }

    override fun isUmPageStart(): Boolean {
        return false
    }

    override fun fitsSystemWindows(): Boolean {
        return false
    }

    override fun statusBarColor(): Int {
        return R.color.transparent
    }

    override fun getLayoutId(): Int = R.layout.activity_collection_details

    override fun initViews() {
        super.initViews()
        var bundle: Bundle? = null
        intent?.apply {
            // A missing extra gives -1, which reaches the else branch below and finishes the
            // activity.
            detailsType = this.getIntExtra("key_details_type", -1)
            bundle = this.getBundleExtra("key_details_bundle")
        }

        val detailsTitle = findViewById<TitleBar>(id.detailsTitleView)
        val lp = detailsTitle.layoutParams
        (lp as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = QMUIStatusBarHelper.getStatusbarHeight(detailsTitle.context)
        }
        detailsTitle.setLeftOnClickListener {
            finish()
        }

        // Each branch pairs the new fragment with its tag name and clears the title text.
        val loadFragment = when{
            detailsType == 0 -> {
                detailsTitle.setTitle("")
                CollectionDetailsFragment.newInstance(bundle) to CollectionDetailsFragment.tagName
            }
            detailsType == 1 -> {
                detailsTitle.setTitle("")
                ProductDetailsFragment.newInstance(bundle) to ProductDetailsFragment.tagName
            }
            else -> null
        }
        if (loadFragment != null) {
            showFragment(loadFragment.first, loadFragment.second)
        } else {
            finish()
        }
    }

    /**
     * Replace without a back stack entry, so pressing back on a main fragment goes to
     * super.onBackPressed and closes the activity; commitAllowingStateLoss does not throw if the
     * state is already saved.
     */
    fun showFragment(fragment: BaseFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment, tag)
            .commitAllowingStateLoss()
    }

    /**
     * The entry is added under its own tag, so it can later be popped by name; the container
     * becomes visible right after the commit is scheduled.
     */
    fun showSecondFragment(fragment: BaseFragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.secondContainer, fragment, tag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
        findViewById<FrameLayout>(id.secondContainer).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // The container's visibility serves as the flag that an overlay is showing.
        if (findViewById<FrameLayout>(id.secondContainer).visibility == View.VISIBLE) {
            supportFragmentManager.findFragmentById(R.id.secondContainer)?.let { fragment ->
                if (fragment is CollectionAvatarFragment) {
                    // The avatar was opened from the use page: both entries are popped.
                    supportFragmentManager.popBackStackImmediate(CollectionUseFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
                } else {
                    // Any other overlay pops only the top entry.
                    supportFragmentManager.popBackStackImmediate()
                }
            }
            // The container is hidden even when no fragment was found in it.
            findViewById<FrameLayout>(id.secondContainer).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

}
