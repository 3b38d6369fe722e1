/*
 * Feeds a ViewPager2 two fragments that are created on demand. titles sets the page count,
 * position 0 gets MyOwnedFragment and any other position MyDonatedFragment, so titles and pages
 * keep the same order.
 */
package giveaway

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brilalio.android.giveaway.ui.MyDonatedFragment
import com.brilalio.android.giveaway.ui.MyOwnedFragment

/** The two give-away pages: collections given to me, then collections I gave away. */
class GiveAwayAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    val titles = listOf("我收到的", "我转赠的")

    override fun getItemCount(): Int = titles.size

    override fun createFragment(position: Int): Fragment =
        if (position == 0) MyOwnedFragment.newInstance() else MyDonatedFragment.newInstance()
}
