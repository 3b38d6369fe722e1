/*
 * Supplies the order tabs to a classic ViewPager, building one fragment per position, and keeps
 * its own map of the fragments that are attached so the screen can reach a tab's fragment. Only
 * the shown tab is resumed.
 */
package adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.brilalio.android.order.ui.fragment.OrderFragment

/**
 * One OrderFragment per order tab; the page position is the order state the fragment asks the
 * server for (0 all, 1 awaiting payment, 2 paid, 3 cancelled).
 */
class OrderPagerAdapter(fm: FragmentManager, private val count: Int) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The fragments currently attached to the pager, by position. */
    private val fragments = SparseArray<Fragment>()

    override fun getCount(): Int = count

    override fun getItem(position: Int): Fragment = OrderFragment.newInstance(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may return a fragment the FragmentManager already holds instead of a new one from
        // getItem, so the map records whatever it returns.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Dropping the entry before detaching keeps getFragment from returning a page that is no
        // longer attached.
        fragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /** The fragment attached at [position], or null when that page is not built. */
    fun getFragment(position: Int): Fragment? = fragments.get(position)
}
