/*
 * Shows the user's orders as tabbed pages in a view pager, one page per status title. initViews
 * looks up the title bar, pager and tab strip, and bindData then sets up the title, the back
 * button and the pager. bindData dereferences those views with !!, so it must run after initViews.
 * Selecting a page asks that page's OrderFragment to reload its first page of data.
 */
package com.brilalio.android.order.ui.activity

import adapter.OrderPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.order.ui.fragment.OrderFragment
import com.brilalio.android.order.viewmodel.OrderViewModel
import com.brilalio.android.widget.TitleBar
import com.brilalio.android.widget.sliding.SlidingTabLayout
import com.brilalio.android.widget.viewpages.SuperViewPager
import com.taolianlian.android.R

class OrderActivity : BaseMvvmActivity<OrderViewModel>() {
    companion object

    private val tabTitles = arrayOf("全部", "待支付", "已支付", "已取消")

    /**
     * The page count comes from tabTitles, so each title gets one page and adding a title adds a
     * page.
     */
    private val adapter by lazy {
        OrderPagerAdapter(supportFragmentManager, tabTitles.size)
    }

    private var tabLayout: SlidingTabLayout? = null

    private var viewPager: SuperViewPager? = null

    private var titleBar: TitleBar? = null

    override fun isUmPageStart(): Boolean {
        return false
    }

    override fun getLayoutId() = R.layout.activity_order

    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        viewPager = findViewById(R.id.order_view_pager)
        //不一次性加载所有页面
        viewPager!!.setOffscreenPageLimit(1)
        tabLayout = findViewById(R.id.order_tab_layout)
    }

    override fun bindData() {
        titleBar!!.setTitle("我的订单")
        titleBar!!.setLeftImageVisible(true)
        titleBar!!.setUpLeftImage {
            finish()
            false
        }
        setupViewPager()
    }

    private fun setupViewPager() {
        viewPager?.adapter = adapter
        tabLayout!!.setViewPager(viewPager!!, tabTitles)
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // This runs on every selection, not only the first visit, so going back to a tab
            // reloads it from its first page.
            override fun onPageSelected(position: Int) {
                checkPage(position)
                refreshFragment(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Check page.
     * @param position the position
     */
    private fun checkPage(position: Int) {
        //do nothing
    }

    private fun refreshFragment(position: Int) {
        // A null result or a fragment of another type is skipped without a reload.
        val fragment = adapter.getFragment(position) as? OrderFragment
        if (fragment != null) {
            fragment.reloadFirstPage()
        }
    }
}
