/*
 * Builds the home screen: an auto-scrolling image banner, a two-page pager switched by custom tab
 * buttons, and a pull-to-refresh layout around a collapsing app bar. initViews wires the
 * listeners. Tab clicks move the pager, and each page change restyles the tabs. Refresh is allowed
 * only while the app bar is fully expanded, and a refresh reloads the visible page plus banner and
 * config data through the view model. bindData observes the banner list, rebuilds the banner pages
 * on every emission, and then starts the first load.
 */
package com.brilalio.android.home.ui

import adapter.HomeFragmentPagerAdapter
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.home.beans.HomeBannerBean
import com.brilalio.android.home.ui.fragment.HomeCollectionFragment
import com.brilalio.android.home.ui.fragment.HomeSaleDateFragment
import com.brilalio.android.home.viewmodel.HomeViewModel
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.util.loadRoundImage
import com.taolianlian.android.R
import holder.BannerHolder
import kotlinx.android.synthetic.main.fragment_home.*
import router.BannerJumpUtil

class HomeFragment : BaseMvvmFragment<HomeViewModel>(), View.OnClickListener {
    /**
     * Lazy, so one adapter instance serves both the pager and the refresh lookup through
     * getFragment; both must see the same fragments.
     */
    val viewPagerAdapter by lazy { HomeFragmentPagerAdapter(this) }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initViews(view: View) {
        houseRefreshLayout.run {
            setProgressBackgroundColorSchemeResource(R.color.bg_color_1a1a1a)
            // Offsets are in pixels: the spinner starts 20 above the top and settles 100 below it.
            setProgressViewOffset(true, -20, 100)
            setColorSchemeResources(R.color.purple_200, R.color.purple_500, R.color.purple_700, R.color.teal_700)
        }

        homeTopBanner.run {
            setCanLoop(true)
            // The 4dp radius is converted to pixels for the current screen density.
            setPageIndicatorRound(DensityUtils.dp2px(context, 4f))
            setPageIndicator(
                intArrayOf(
                    R.drawable.icon_banner_indicator_select,
                    R.drawable.icon_banner_indicator_normal
                )
            )

        }

        tabCollectionBtn.setOnClickListener(this)
        tabSaleDateBtn.setOnClickListener(this)

        homeViewPager.run {
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // context is null once the fragment is detached, and then no restyling
                    // happens. Inside this block, this is the Context used by getColor.
                    context?.run {
                        // The selected tab gets its image, 17dp bold text and the highlight color;
                        // the other tab gets 15dp normal text and the grey color. Positions other
                        // than 0 and 1 change nothing.
                        when (position) {
                            0 -> {
                                tabCollectionImage.visibility = View.VISIBLE
                                tabSaleDateImage.visibility = View.GONE
                                tabSaleDateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                                tabCollectionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                                tabSaleDateText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                                tabCollectionText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                                tabSaleDateText.setTextColor(ContextCompat.getColor(this, R.color.bg_color_747474))
                                tabCollectionText.setTextColor(ContextCompat.getColor(this, R.color.bg_color_f4d199))
                            }
                            1 -> {
                                tabCollectionImage.visibility = View.GONE
                                tabSaleDateImage.visibility = View.VISIBLE
                                tabSaleDateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
                                tabCollectionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                                tabSaleDateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                                tabCollectionText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
                                tabSaleDateText.setTextColor(ContextCompat.getColor(this, R.color.bg_color_f4d199))
                                tabCollectionText.setTextColor(ContextCompat.getColor(this, R.color.bg_color_747474))
                            }
                        }
                    }
                }
            })
            adapter = viewPagerAdapter
        }

        // verticalOffset is 0 when the app bar is fully expanded and goes negative as it
        // collapses. For example, at -120 refresh is disabled, so a downward swipe expands the app
        // bar instead of triggering a refresh.
        homeAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            // verticalOffset >= 0 需要完全滑动到顶部下来刷新
            houseRefreshLayout.isEnabled = verticalOffset >= 0
        })


        houseRefreshLayout.setOnRefreshListener {
            val currentItem = homeViewPager.currentItem
            // Both the index and the type must match before a page is reloaded. On a mismatch no
            // page reloads, but the banner and config requests below still run.
            val currentFragment = viewPagerAdapter.getFragment(currentItem)
            if (currentItem == 0 && currentFragment is HomeCollectionFragment) {
                currentFragment.refresh()
            } else if (currentItem == 1 && currentFragment is HomeSaleDateFragment) {
                currentFragment.refreshData()
            }

            // 刷新banner数据
            mViewModel.reqHomeBanner()

            mViewModel.requestSysConfig()

        }

    }

    /**
     * Only changes state while spinning, so repeated calls are harmless.
     */
    fun stopRefreshing() {
        if (houseRefreshLayout.isRefreshing) {
            houseRefreshLayout.isRefreshing = false
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            tabCollectionBtn -> {
                // Skips assigning the page that is already showing.
                if (homeViewPager.currentItem != 0) {
                    homeViewPager.currentItem = 0
                }
            }
            tabSaleDateBtn -> {
                if (homeViewPager.currentItem != 1) {
                    homeViewPager.currentItem = 1
                }
            }
        }
    }

    override fun bindData() {
        // Runs for every emission. Autoplay every 3000 ms starts only when there are two or more
        // banners. setPages replaces all pages, and the click listener captures this emission's
        // list, so a clicked position indexes the banners currently shown.
        mViewModel.bannerList.observe(this) { banners ->
            if (banners.size > 1) {
                homeTopBanner.startTurning(3000)
            }
            homeTopBanner.setPages({ BannerImageHolder() }, banners)
            homeTopBanner.setOnItemClickListener { position ->
                BannerJumpUtil.bannerItemJump(context, banners[position].target)
            }
        }

        // Called after the observer is registered, so the first result reaches it.
        mViewModel.loadBannerData()
    }

    /**
     * createView must run before updateUI, because imageView is lateinit and is only assigned
     * there; the reverse order throws UninitializedPropertyAccessException.
     */
    inner class BannerImageHolder : BannerHolder {

        lateinit var imageView: ImageView

        override fun updateUI(context: Context?, position: Int, data: Any?) {
            // data must be a HomeBannerBean or null; any other type throws ClassCastException.
            bindImage(data as HomeBannerBean?)
        }

        fun bindImage(data: HomeBannerBean?) {
            // A null bean or a null image skips loading and leaves the view's current content as
            // it is.
            data?.image?.let {
                imageView.loadRoundImage(it, 13f)
            }
        }

        override fun createView(context: Context?): View {
            imageView = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            return imageView
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = HomeFragment::class.java.simpleName
    }

}
