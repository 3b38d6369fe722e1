/*
 * Checks the give-away screen against the test server; its two tabs list the collections the
 * logged-in user received and gave away. Setup logs in as two users in turn, buys through
 * OrderRepo with each order marked paid, and moves tokens between the users with server.transfer,
 * so each list's expected rows follow from those calls. Screens are driven by taps, pulls and
 * scrolls, with short looper advances letting layout and posted work run.
 */
package com.brilalio.android

import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.giveaway.ui.GiveAwayActivity
import com.brilalio.android.giveaway.ui.MyDonatedFragment
import com.brilalio.android.giveaway.ui.MyOwnedFragment
import com.brilalio.android.home.viewmodel.LoadType
import com.brilalio.android.order.repo.OrderRepo
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.UserSession
import com.google.android.material.tabs.TabLayout
import com.taolianlian.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A1: the give-away screen, collections I received and collections I gave away. */
class GiveAwayTest : AppTestBase() {
    private val a = "13900000001"
    private val b = "13900000002"

    /** The logged-in user buys [code] (billing stand-in marks it paid); returns the collection's token id. */
    private fun buy(code: String, price: String): String = runBlocking {
        val no = OrderRepo().orderPay(AesUtils.encrypt("$code-1-$price")!!, 1, 1, UserSession.getToken()).data!!.orderNo
        server.markPaid(no)
        // The pay check on the encrypted order number returns the token id of the collection just
        // bought.
        OrderRepo().orderPayCheck(AesUtils.encrypt(no)!!).data!!.tokenId!!
    }

    private fun open() = Robolectric.buildActivity(GiveAwayActivity::class.java).setup().get().also { idle() }

    /**
     * Each row is its visible texts; rows with none are dropped.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Advancing the looper clock 100 ms runs posted layout and tab work without a real wait.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    @Test
    fun twoTabsListReceivedAndDonatedCollectionsRefreshLoadMoreAndOpenDetails() {
        logIn(a)
        val aId = UserSession.getUserId()
        val (t1, t2, t3) = listOf(buy("BR0001", "9.90"), buy("BR0002", "19.90"), buy("BR0003", "29.90"))
        logIn(b)
        val t4 = buy("BR0002", "19.90")
        server.transfer(a, b, t1)
        server.transfer(a, b, t2)
        // After these transfers b, now logged in, has received t1 and t2 and given away t4, so the
        // received tab expects two rows and the donated tab one.
        server.transfer(b, a, t4)
        val screen = open()
        val tabs = screen.findViewById<TabLayout>(R.id.giveAwayTab)
        val tab = { i: Int -> tabs.getTabAt(i)!!.customView as TextView }
        assertEquals(listOf("我收到的", "我转赠的"), listOf(tab(0).text, tab(1).text))
        // The selected tab's text is white and the other is grey.
        assertEquals(ContextCompat.getColor(context, R.color.white), tab(0).currentTextColor)
        assertEquals(ContextCompat.getColor(context, R.color.bg_color_777777), tab(1).currentTextColor)
        val owned = screen.supportFragmentManager.fragments.filterIsInstance<MyOwnedFragment>().single()
        val ownedList = owned.requireView().findViewById<RecyclerView>(R.id.myOwnedRecyclerView)
        waitUntil { ownedList.adapter!!.itemCount == 2 }
        // The newest gift, t2, comes first; its second text is the serial and its fifth names the
        // giver by a's user id.
        assertEquals(listOf("BR0002#0001/500", "转赠人：$aId"), rows(ownedList)[0].let { listOf(it[1], it[4]) })
        // a new gift shows after a pull to refresh
        server.transfer(a, b, t3)
        pullToRefresh(owned.requireView().findViewById(R.id.ownerRefreshLayout))
        waitUntil { ownedList.adapter!!.itemCount == 3 }
        assertEquals("BR0003#0001/300", rows(ownedList)[0][1])
        // scrolling to the end asks for more: the server has no further rows, so none repeat
        ownedList.scrollBy(0, 2000)
        // The scroll itself switches the view model to LoadMore; the server has nothing more, so
        // the count stays 3.
        assertEquals(LoadType.LoadMore, owned.mViewModel.loadType)
        repeat(5) { Thread.sleep(50); frames() }
        assertEquals(3, ownedList.adapter!!.itemCount)
        // a row opens the collection's details, which load it by its token id
        ownedList.scrollToPosition(0)
        frames()
        tap(ownedList.getChildAt(0))
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(CollectionDetailsActivity::class.java.name, details.component!!.className)
        // The row passes the token id, here t3, since it was given last and sits on top.
        assertEquals(t3, details.getBundleExtra("key_details_bundle")!!.getString("collect_token_id"))
        val detailsScreen = Robolectric.buildActivity(CollectionDetailsActivity::class.java, details).setup().get()
        waitUntil { texts(detailsScreen.window.decorView).contains("拼团·山海经异兽") }
        // the donated tab lists what I gave away
        tabs.getTabAt(1)!!.select()
        frames()
        assertEquals(ContextCompat.getColor(context, R.color.white), tab(1).currentTextColor)
        val donated = screen.supportFragmentManager.fragments.filterIsInstance<MyDonatedFragment>().single()
        val donatedList = donated.requireView().findViewById<RecyclerView>(R.id.myDonatedRecyclerView)
        // t4's serial is 0002 because a bought the first BR0002 earlier.
        waitUntil { rows(donatedList).singleOrNull()?.getOrNull(1) == "BR0002#0002/500" }
    }

    @Test
    fun emptyListShowsTheEmptyViewAndAFailedRefreshKeepsTheRows() {
        logIn(a)
        val t1 = buy("BR0001", "9.90")
        logIn(b)
        server.transfer(a, b, t1)
        val screen = open()
        val owned = screen.supportFragmentManager.fragments.filterIsInstance<MyOwnedFragment>().single()
        val ownedList = owned.requireView().findViewById<RecyclerView>(R.id.myOwnedRecyclerView)
        // Waiting for the single received row makes sure the first load finished before the tabs
        // are switched.
        waitUntil { rows(ownedList).size == 1 && rows(ownedList)[0].contains("BR0001#0001/1000") }
        // nothing given away: the empty view
        screen.findViewById<TabLayout>(R.id.giveAwayTab).getTabAt(1)!!.select()
        frames()
        val donated = screen.supportFragmentManager.fragments.filterIsInstance<MyDonatedFragment>().single()
        val donatedList = donated.requireView().findViewById<RecyclerView>(R.id.myDonatedRecyclerView)
        waitUntil { rows(donatedList) == listOf(listOf("暂无数据")) }
        // offline, a refresh fails with a toast and keeps the rows shown
        screen.findViewById<TabLayout>(R.id.giveAwayTab).getTabAt(0)!!.select()
        frames()
        // Going offline just before the pull makes the refresh fail, and the test then checks that
        // the earlier row is still shown.
        setOnline(false)
        pullToRefresh(owned.requireView().findViewById(R.id.ownerRefreshLayout))
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.tll_network_unavailable_text) }
        assertTrue(rows(ownedList)[0].contains("BR0001#0001/1000"))
    }
}
