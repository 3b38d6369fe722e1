/*
 * Supplies the two pages of a ViewPager2 hosted by a fragment, building a page's fragment only
 * when the pager asks for it. getFragment finds an already built page again in the host's child
 * fragment manager; with the default item ids, page 1 is stored under tag f1.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brilalio.android.home.ui.fragment.HomeCollectionFragment
import com.brilalio.android.home.ui.fragment.HomeSaleDateFragment

/**
 * The two pages of the home tab: 0 the collection list, 1 the sale-date list.
 */
class HomeFragmentPagerAdapter(private val fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 2

    /**
     * Any position other than 0 yields the sale-date page, so the count of 2 and this test must
     * change together.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) HomeCollectionFragment() else HomeSaleDateFragment()

    /**
     * The page's fragment as the pager holds it (FragmentStateAdapter tags it "f" + item id), or
     * null while that page has not been created.
     */
    fun getFragment(position: Int): Fragment? =
        fragment.childFragmentManager.findFragmentByTag("f${getItemId(position)}")
}
