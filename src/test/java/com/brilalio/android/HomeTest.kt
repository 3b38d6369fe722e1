/*
 * Robolectric tests of the home screen. Each test starts as a guest and drives HomeActivity
 * through taps, drags, key events and a local test server. The private helpers build a fully
 * set-up HomeActivity and reach into it for the HomeFragment, the login/verification bar, any
 * update dialogs and the banner page on screen. The tests then wait on view or session state
 * instead of sleeping. Server changes, such as a new update version code or a stopped server, are
 * made before the refresh or activity launch that should see them, so the order of steps in each
 * test matters.
 */
package com.brilalio.android

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.dialog.AppUpdateDialog
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.home.ui.HomeFragment
import com.brilalio.android.login.ui.LoginActivity
import com.brilalio.android.my.repo.MesageRepo
import com.brilalio.android.my.repo.MyRepo
import com.brilalio.android.my.ui.activity.RealNameAuthActivity
import com.brilalio.android.my.ui.fragment.MineFragment
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.UserSession
import com.brilalio.android.webview.TllWebViewActivity
import com.taolianlian.android.R
import kotlinx.coroutines.runBlocking
import login.LoginAuthBean
import login.LoginCertLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** H1–H6: the home screen. */
class HomeTest : AppTestBase() {

    /**
     * Runs before every test so each one starts as a guest. An empty LoginAuthBean replaces any
     * credentials that an earlier test or login left in the shared live data.
     */
    @Before
    fun guest() {
        LoginCertLiveData.obtain().value = LoginAuthBean()
    }

    /**
     * Builds HomeActivity through its full lifecycle, then lets pending main-looper work run. This
     * way the fragments and first requests are in place before the caller looks at any view.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    /**
     * HomeFragment is a child of the navigation host fragment; single() fails the test if there is
     * none or more than one.
     */
    private fun homeFragment(home: HomeActivity) =
        home.navFragment.childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()

    private fun authBar(home: HomeActivity) = home.findViewById<ViewGroup>(R.id.auth_container)

    private fun updateDialogs(home: HomeActivity) = home.supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>()

    /** The banner page on screen. */
    private fun bannerPage(home: HomeActivity): View {
        // The banner container's first child is the ViewPager2, and the pager's own first child is
        // its internal RecyclerView.
        val pager = (home.findViewById<ViewGroup>(R.id.homeTopBanner).getChildAt(0) as ViewPager2)
        // The holder at currentItem is the page being shown; !! fails the test if that page is not
        // bound yet.
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    }

    @Test
    fun bottomNavigationSwitchesBetweenHomeAndMine() {
        // With the agreement flag already stored, the splash screen forwards straight on. The home
        // screen is then built from the exact intent the splash started, so any extras it carries
        // reach HomeActivity.
        AppSettings.instance.putBoolean("LAGREE_AGREEMENT", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val intent = shadowOf(splash).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        idle()
        // Exactly one child fragment of the navigation host should be visible; single fails if
        // none or several are.
        val shown = { home.navFragment.childFragmentManager.fragments.single { it.isVisible } }
        assertTrue(shown() is HomeFragment)
        tap(home.findViewById<View>(R.id.navigation_mine))
        idle()
        assertTrue(shown() is MineFragment)
        // The login/verification bar belongs to the home tab only: it is hidden on the mine tab
        // and shown again on return.
        assertEquals(View.GONE, authBar(home).visibility)
        tap(home.findViewById<View>(R.id.navigation_home))
        idle()
        assertTrue(shown() is HomeFragment)
        assertEquals(View.VISIBLE, authBar(home).visibility)
    }

    @Test
    fun bannersLoadTurnAndOpenTheirTarget() {
        val home = home()
        // The server gives two banners, and the same banner data is also stored in settings under
        // key_home_banner.
        waitUntil { homeFragment(home).mViewModel.bannerList.value?.size == 2 }
        assertTrue(AppSettings.instance.getStringOrEmpty("key_home_banner").contains("新人首发"))
        // Tapping the first banner opens the in-app web screen, passing the banner's URL in the
        // key_webview_url extra.
        tap(bannerPage(home))
        val web = shadowOf(home).nextStartedActivity
        assertEquals(TllWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1/placeholder/event1.html", web.getStringExtra("key_webview_url"))
        // after 3 s the carousel turns to the second banner, whose target is empty
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        tap(bannerPage(home))
        // The second banner's target is empty, so its tap starts nothing and nextStarted returns
        // null.
        assertNull(nextStarted(home))
    }

    @Test
    fun systemConfigIsSavedAndANewerVersionShowsTheUpdateDialog() {
        var home = home()
        // Opening home loads the system config into UserSession: the contact number and the update
        // info.
        waitUntil { UserSession.getContact() != null }
        assertEquals("400-000-0000", UserSession.getContact()!!.mobile)
        assertEquals("1", UserSession.getUpdate()!!.newVersionCode)
        idle()
        // With the server's version code at 1, no update dialog appears even after the looper is
        // idled.
        assertTrue(updateDialogs(home).isEmpty())

        // The version code is raised before the second HomeActivity is built, so that activity's
        // config request sees 2 and the update dialog is added.
        server.setUpdateVersionCode(2)
        home = home()
        waitUntil { updateDialogs(home).isNotEmpty() }
        assertEquals("2", UserSession.getUpdate()!!.newVersionCode)
    }

    @Test
    fun unreadMessagesShowTheMineTabDotAndNoneHideIt() {
        // logIn returns the token, which is used below to read messages through the repositories
        // directly, outside the UI.
        val token = logIn()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val mineTab = controller.get().findViewById<ViewGroup>(R.id.navigation_mine)
        // The unread dot is taken as the last child of the mine tab view.
        val dot = mineTab.getChildAt(mineTab.childCount - 1)
        waitUntil { dot.visibility == View.VISIBLE }

        runBlocking {
            // Marks every message on page 1 as read on the server; the dot stays as it is until
            // the home screen asks again.
            MesageRepo().loadMessages(token, 1).data!!.forEach { MyRepo().readMessage(it.id, token) }
        }
        // Pausing and resuming makes the home screen check unread messages again, after which the
        // dot is hidden.
        controller.pause().resume()
        waitUntil { dot.visibility == View.GONE }
    }

    @Test
    fun loginAndCertificationBarsFollowTheLoginState() {
        var home = home()
        assertEquals(View.VISIBLE, authBar(home).visibility)
        // As a guest, the bar offers login. Its button starts LoginActivity, and the close button
        // hides the bar on this screen.
        tap(home.findViewById<View>(R.id.toLoginBtn))
        assertEquals(LoginActivity::class.java.name, nextStarted(home))
        tap(home.findViewById<View>(R.id.toCloseBtn))
        assertEquals(View.GONE, authBar(home).visibility)

        logIn()
        // A fresh HomeActivity after login shows the bar again, now with the verify button instead
        // of the login button.
        home = home()
        assertEquals(View.VISIBLE, authBar(home).visibility)
        assertNull(home.findViewById(R.id.toLoginBtn))
        tap(home.findViewById<View>(R.id.toVerifyBtn))
        // The verification screen is built from the intent the verify tap started.
        val verify = Robolectric.buildActivity(RealNameAuthActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        type(verify.findViewById<EditText>(R.id.tvName), "张三")
        type(verify.findViewById<EditText>(R.id.tvCardId), "11010119900307123X")
        tap(verify.findViewById<View>(R.id.tvLoginSub))
        // Once verification finishes its screen, the bar is hidden on the existing home screen and
        // on a newly built one, so this time the close button is not what hides it.
        waitUntil { verify.isFinishing }
        idle()
        assertEquals(View.GONE, authBar(home).visibility)
        assertEquals(View.GONE, authBar(home()).visibility)
    }

    @Test
    fun pullToRefreshTabsAndBackKey() {
        val home = home()
        val fragment = homeFragment(home)
        val pager = home.findViewById<ViewPager2>(R.id.homeViewPager)
        // Waits for the first config load so the later version change can be told apart from it.
        waitUntil { UserSession.getUpdate() != null }

        // refresh reloads the config (and the banner and the current tab) and then stops spinning
        server.setUpdateVersionCode(3)
        // The wait needs both the new version code 3 and a stopped spinner, so a refresh that
        // never clears isRefreshing fails the test.
        pullToRefresh(home.findViewById(R.id.houseRefreshLayout))
        waitUntil { UserSession.getUpdate()!!.newVersionCode == "3" && !home.findViewById<SwipeRefreshLayout>(R.id.houseRefreshLayout).isRefreshing }

        // Tapping the sale-date tab moves the pager to page 1 and shows that tab's indicator
        // image.
        tap(home.findViewById<View>(R.id.tabSaleDateBtn))
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabSaleDateImage).visibility)
        pager.beginFakeDrag()
        // A drag to the right by 60% of the width passes the halfway point. After a second of
        // settle time the pager is back on page 0, and the indicator moves to the collection tab.
        pager.fakeDragBy(pager.width * 0.6f)
        pager.endFakeDrag()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, pager.currentItem)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabCollectionImage).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.tabSaleDateImage).visibility)
        // The adapter still holds the page-1 fragment after the pager leaves that page.
        assertTrue(fragment.viewPagerAdapter.getFragment(1) != null)

        // one back press only: the second within 2 s would end the process
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        // A single back press only shows the press-again toast; the activity does not finish.
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
    }

    @Test
    fun failedBannerAndConfigRequestsToastAndKeepWhatIsShown() {
        val home = home()
        val banners = homeFragment(home).mViewModel.bannerList
        waitUntil { banners.value?.size == 2 && UserSession.getUpdate() != null }
        // The version is raised and then the server is stopped, so the refresh can never see 3.
        server.setUpdateVersionCode(3)
        server.stop()
        ShadowToast.reset()
        pullToRefresh(home.findViewById(R.id.houseRefreshLayout))
        // one error toast each for the banner, the config and the collection list
        waitUntil { ShadowToast.shownToastCount() >= 3 }
        // The latest toast is the network-error text. The banner list still has two entries and
        // the version is still "1", so the failed requests left the earlier data in place.
        assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast())
        assertEquals(2, banners.value!!.size)
        assertEquals("1", UserSession.getUpdate()!!.newVersionCode)
        // The kept first banner still opens the web screen after the failures.
        tap(bannerPage(home))
        assertEquals(TllWebViewActivity::class.java.name, nextStarted(home))
    }
}
