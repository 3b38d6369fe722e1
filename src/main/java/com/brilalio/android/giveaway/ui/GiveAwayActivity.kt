/*
 * Shows the give-away screen: a title bar whose back action finishes the activity, and a
 * ViewPager2 of GiveAwayAdapter pages linked to a TabLayout. TabLayoutMediator builds each tab as
 * a custom TextView titled from the adapter's titles, all grey at first. The page-change callback
 * then recolours them so the selected tab is white and the rest grey. Other screens open it
 * through start.
 */
package com.brilalio.android.giveaway.ui

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brilalio.android.base.BaseActivity
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import giveaway.GiveAwayAdapter

class GiveAwayActivity : BaseActivity() {

    companion object {
        private val TAG: String = GiveAwayActivity::class.java.simpleName
        fun start(context: Context?) {
            // A null context is ignored, so callers can pass a nullable context without checking
            // it first.
            if (context == null) {
                return
            }
            val intent = Intent()
            intent.setClass(context, GiveAwayActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Both the ViewPager2 and the tab builder use this one instance, so titles needs an entry for
     * every page position.
     */
    private val giveAwayAdapter by lazy { GiveAwayAdapter(this) }
    override fun getLayoutId(): Int = R.layout.activity_give_away

    override fun isUmPageStart(): Boolean = false

    override fun initViews() {
        super.initViews()

        findViewById<TitleBar>(R.id.giveAwayTitlte).setTitle(getString(R.string.home_give_away_text))
        findViewById<TitleBar>(R.id.giveAwayTitlte).setLeftOnClickListener { finish() }

        findViewById<ViewPager2>(R.id.giveAwayViewPager).adapter = giveAwayAdapter
        findViewById<ViewPager2>(R.id.giveAwayViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Scans every tab instead of tracking the previous one; a tab whose custom view is
                // not a TextView is skipped.
                val tabCount = findViewById<TabLayout>(R.id.giveAwayTab).tabCount
                for (i in 0 until tabCount){
                    val tab = findViewById<TabLayout>(R.id.giveAwayTab).getTabAt(i)
                    (tab?.customView as? TextView)?.let {
                        if (tab.position == position){
                            it.setTextColor(ContextCompat.getColor(this@GiveAwayActivity, R.color.white))
                        }else{
                            it.setTextColor(ContextCompat.getColor(this@GiveAwayActivity, R.color.bg_color_777777))
                        }
                    }
                }
            }
        })

        // attach() runs this block once for each page; every tab starts grey, and only the page
        // callback turns one white.
        TabLayoutMediator(findViewById(R.id.giveAwayTab), findViewById(R.id.giveAwayViewPager)) { tab, position ->
            val tabTextView = TextView(this)
            tabTextView.text = giveAwayAdapter.titles[position]
            tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            tabTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            tabTextView.setPadding(0, 0, 0, DensityUtils.dp2px(this,7f))
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.bg_color_777777))
            // MATCH_PARENT in both directions lets the bottom gravity and the 7dp bottom padding
            // place the text near the tab's lower edge.
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            tabTextView.layoutParams = layoutParams
            tab.customView = tabTextView
        }.attach()
    }
}
