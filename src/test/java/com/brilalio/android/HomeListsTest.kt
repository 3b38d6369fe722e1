/*
 * Covers the home tab's collection list and sale-date list. Cached content is shown offline, and
 * fresh pages from the test server replace it and are cached again. The tests also check paging
 * that stops on an empty page, sale countdowns that stop with the screen, calendar reminders,
 * per-user subscribe-all state, empty lists and server errors. A fresh HomeActivity is built
 * whenever state must be read again, and its controller is kept so the screen can be destroyed.
 * Calendar writes go to a small in-memory ContentProvider registered under the calendar authority.
 */
package com.brilalio.android

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.home.ui.HomeFragment
import com.brilalio.android.util.AppSettings
import com.sun.net.httpserver.HttpServer
import com.taolianlian.android.R
import login.LoginAuthBean
import login.LoginCertLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import com.brilalio.android.home.viewmodel.LoadType
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration

/** L1–L3: the home tab's collection list, sale reminders and sale-date list. */
class HomeListsTest : AppTestBase() {

    @Before
    fun guest() {
        // Each test starts as a guest, since login state is shared between tests.
        LoginCertLiveData.obtain().value = LoginAuthBean()
    }

    private lateinit var homeScreen: org.robolectric.android.controller.ActivityController<HomeActivity>

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).also { homeScreen = it }.setup().get().also { idle() }

    /**
     * 200 ms of looper time lets layout, scrolling and list updates settle.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun list(home: HomeActivity, id: Int) = home.findViewById<RecyclerView>(id)

    private fun saleDates(home: HomeActivity): RecyclerView {
        tap(home.findViewById<View>(R.id.tabSaleDateBtn))
        frames()
        return list(home, R.id.saledateRecyclerView)
    }

    /** Scrolls row [i] into view and returns it. */
    private fun row(list: RecyclerView, i: Int): View {
        list.scrollToPosition(i)
        frames()
        // The scroll and frames lay the row out, so its view holder can then be found by adapter
        // position.
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun name(list: RecyclerView, i: Int) = row(list, i).findViewById<TextView>(R.id.collectionNameText).text.toString()

    /** Scrolls the list to its end: 1 when that asked for the next page, 0 when it did not. */
    private fun scrollToEnd(list: RecyclerView, viewModel: BaseViewModel): Int {
        list.scrollToPosition(0)
        frames()
        // The load type is reached by reflection, through its getter and setter methods looked up
        // by name.
        val loadType = viewModel.javaClass.getMethod("getLoadType")
        // Resetting to Init before scrolling means that a LoadMore afterwards can only come from
        // this scroll.
        viewModel.javaClass.getMethod("setLoadType", LoadType::class.java).invoke(viewModel, LoadType.Init)
        list.scrollBy(0, 20000)
        frames()
        // Waiting until loading is over keeps the next call from overlapping an unfinished page
        // request.
        waitUntil { viewModel.loadingLiveData.value?.isLoading == false }
        frames()
        return if (loadType.invoke(viewModel) == LoadType.LoadMore) 1 else 0
    }

    /**
     * The list's hosting fragment supplies the view model that owns paging.
     */
    private fun viewModelOf(list: RecyclerView) =
        androidx.fragment.app.FragmentManager.findFragment<com.brilalio.android.base.BaseMvvmFragment<*>>(list).mViewModel

    private fun openedDetails(home: HomeActivity, goodCode: String) {
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(CollectionDetailsActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("key_details_type", 0))
        // The bundle's class loader is set to the app's so the CollectionBean parcelable can be
        // read back.
        val bundle = intent.getBundleExtra("key_details_bundle")!!.apply { classLoader = CollectionBean::class.java.classLoader }
        assertEquals(goodCode, bundle.getParcelable<CollectionBean>(CollectionBean.collectionKey())!!.good_code)
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone-sized screen: a whole 400dp row fits, as paging needs
    fun collectionListCachePagingCountdownAndDetails() {
        // the second cached good is about to start with no sale time given
        AppSettings.instance.putString("key_home_collection", """[{"good_code":"OLD1","good_name":"缓存藏品","good_status":1,"isstart":1},
            {"good_code":"OLD2","good_name":"缓存待售","good_status":1,"isstart":2}]""")
        // Offline, the first home screen shows only the two cached rows and shows the offline
        // toast.
        setOnline(false)
        var collections = list(home(), R.id.collectionRecyclerView)
        assertEquals(2, collections.adapter!!.itemCount)
        assertEquals("缓存藏品", name(collections, 0))
        assertEquals("缓存待售", name(collections, 1))
        assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast())

        setOnline(true)
        val home = home()
        collections = list(home, R.id.collectionRecyclerView)
        waitUntil { collections.adapter!!.itemCount == 5 }
        assertEquals(listOf("晨曦之城 No.1", "星河列车", "拼团·山海经异兽", "云端鲸歌", "青铜纪元·饕餮"), (0 until 5).map { name(collections, it) })
        // The fresh response replaces the cache, which now includes the last server good.
        assertTrue(AppSettings.instance.getStringOrEmpty("key_home_collection").contains("BR0005"))

        // scrolling to the end asks for page 2; it comes back empty, so paging stops
        val viewModel = viewModelOf(collections)
        // The first scroll to the end requests page 2; that page is empty, so the second scroll
        // requests nothing.
        assertEquals(1, scrollToEnd(collections, viewModel))
        assertEquals(5, collections.adapter!!.itemCount)
        assertEquals(0, scrollToEnd(collections, viewModel))

        // 云端鲸歌 goes on sale in two hours: its row counts down
        val soon = row(collections, 3)
        val timeText = soon.findViewById<TextView>(R.id.collectionSaleTimeText)
        assertEquals(View.VISIBLE, soon.findViewById<View>(R.id.collectionSaleLayout).visibility)
        // Parses h:m:s into seconds, so 1:59:58 gives 3600 + 3540 + 58 = 7198.
        fun seconds() = timeText.text.split(":").map { it.toInt() }.let { (h, m, s) -> h * 3600 + m * 60 + s }
        val before = seconds()
        // Two hours is 7200 s; the range allows up to ten seconds to pass before the row is read.
        assertTrue(before in 7190..7200)
        // the row's timer ticks every 500 ms on the wall clock
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); seconds() < before }
        // The last row shows its finished layout instead of a countdown.
        assertEquals(View.VISIBLE, row(collections, 4).findViewById<View>(R.id.collectionFinishLayout).visibility)

        tap(row(collections, 3))
        openedDetails(home, "BR0004")

        // the countdown stops once the home screen is gone
        val shown = row(collections, 3).findViewById<TextView>(R.id.collectionSaleTimeText)
        // Destroying home must remove the row timers: a second of real and looper time later, the
        // text is unchanged.
        homeScreen.pause().stop().destroy()
        val left = shown.text.toString()
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(left, shown.text.toString())
    }

    /** The device's calendar provider, which Robolectric lacks: rows kept per table. */
    class FakeCalendar : ContentProvider() {
        val rows = mutableMapOf<String, MutableList<ContentValues>>()
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Each insert stores a copy with _id set to its 1-based position and returns a URI
            // ending in that id.
            val table = rows.getOrPut(uri.lastPathSegment!!) { mutableListOf() }
            table.add(ContentValues(values).apply { put("_id", table.size + 1) })
            return ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/" + uri.lastPathSegment), table.size.toLong())
        }
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
            val columns = arrayOf("_id", "title", "description", "dtstart", "dtend", "duration")
            // Every query returns all rows of the table in the fixed columns and ignores
            // projection and selection; missing columns come back null.
            return MatrixCursor(columns).apply { rows[uri.lastPathSegment].orEmpty().forEach { v -> addRow(columns.map { v.get(it) }) } }
        }
        /**
         * Update and delete change nothing and report zero rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    @Test
    fun saleReminderNeedsLoginAndAddsOneCalendarEvent() {
        // The provider is registered under the calendar authority so that the app's calendar
        // writes land in its rows.
        val calendar = Robolectric.setupContentProvider(FakeCalendar::class.java, "com.android.calendar")
        val home = home()
        val collections = list(home, R.id.collectionRecyclerView)
        waitUntil { collections.adapter!!.itemCount == 5 }
        val remind = row(collections, 3).findViewById<View>(R.id.collectionSaleSubText)

        tap(remind)
        // A guest tap is refused with a toast.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }

        logIn()
        // Calendar read and write permissions are granted so the subscribe path can reach the
        // provider.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        tap(remind)
        waitUntil { ShadowToast.getTextOfLatestToast() == "订阅成功，开售前会提醒您" }
        val events = calendar.rows["events"]!!
        assertEquals(1, events.size)
        assertEquals("云端鲸歌-淘链链", events[0].getAsString("title"))

        // A second tap is recognised as already subscribed and adds no second event.
        tap(remind)
        waitUntil { ShadowToast.getTextOfLatestToast() == "已订阅过该藏品" }
        assertEquals(1, events.size)
    }

    @Test
    fun saleDateListGroupsByDateKeepsSubscribeAllPerUserAndPages() {
        AppSettings.instance.putString("key_home_saledate", """[{"good_code":"A","good_name":"缓存A","sale_time":"2030-01-02 10:00:00"},""" +
            """{"good_code":"B","good_name":"缓存B","sale_time":"2030-01-02 15:00:00"}]""")
        setOnline(false)
        // Offline, row 0 is the header holding subscribe-all, and rows 1 and 2 are the cached
        // goods.
        var dates = saleDates(home())
        val date = { i: Int -> row(dates, i).findViewById<TextView>(R.id.collectionSaleDateText) }
        assertEquals("缓存A", name(dates, 1))
        assertEquals("01月02日", date(1).text.toString())
        // Both cached goods share one day, so only the first row of that day shows the date; the
        // second shows only its time.
        assertEquals(View.GONE, date(2).visibility)
        assertEquals("15:00", row(dates, 2).findViewById<TextView>(R.id.collectionSaleTimeText).text.toString())

        setOnline(true)
        var home = home()
        dates = saleDates(home)
        waitUntil { name(dates, 1) == "敦煌飞天" }
        assertEquals(listOf("敦煌飞天", "四季·立春", "四季·立夏"), (1..3).map { name(dates, it) })
        // The three server goods fall on three different days, so each row shows its date.
        assertEquals(3, (1..3).map { date(it).text.toString() }.distinct().size)
        assertTrue((1..3).all { date(it).visibility == View.VISIBLE })
        assertNull(row(dates, 4).findViewById(R.id.collectionNameText)) // the footer

        val viewModel = viewModelOf(dates)
        // The same paging rule as the collection list applies: one request for more, then none.
        assertEquals(1, scrollToEnd(dates, viewModel))
        assertEquals(0, scrollToEnd(dates, viewModel))

        tap(row(dates, 2))
        openedDetails(home, "BR0102")

        val subscribeAll = { list: RecyclerView -> row(list, 0).findViewById<TextView>(R.id.saledateSubBtn) }
        // As a guest, subscribe-all shows a login prompt and stays enabled.
        tap(subscribeAll(dates))
        waitUntil { ShadowToast.getTextOfLatestToast() == "请先登录" }
        assertTrue(subscribeAll(dates).isEnabled)

        logIn("13800138001")
        home = home()
        dates = saleDates(home)
        tap(subscribeAll(dates))
        waitUntil { ShadowToast.getTextOfLatestToast() == "订阅成功，开售前会提醒您" }
        // After subscribing, the button's text changes, and on a newly built home screen it is
        // disabled, so the state is stored.
        assertEquals("已订阅", subscribeAll(dates).text.toString())
        assertFalse(subscribeAll(saleDates(home())).isEnabled)

        logIn("13800138002")
        // Another user sees subscribe-all enabled with its default label, so the stored state is
        // kept per user.
        val other = subscribeAll(saleDates(home()))
        assertTrue(other.isEnabled)
        assertEquals("全部订阅", other.text.toString())
    }

    @Test
    fun emptyListsShowTheEmptyView() {
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every /api/ path answers success with an empty data array, so both lists get empty
        // pages.
        empty.createContext("/api/") { ex ->
            val body = """{"code":1,"msg":"success","data":[]}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        empty.start()
        try {
            // The base URL is pointed at this server and Retrofit rebuilt, as startServer does for
            // the shared server.
            System.setProperty("api.base.url", "http://127.0.0.1:${empty.address.port}/api/")
            RetrofitUtil.initRetrofit()
            val home = home()
            val emptyView = home.findViewById<View>(R.id.emptyListView)
            waitUntil { emptyView.visibility == View.VISIBLE }
            // An empty first page hides the list and shows the empty view.
            assertEquals(View.GONE, list(home, R.id.collectionRecyclerView).visibility)
            assertTrue(texts(emptyView).contains("暂无数据"))
            val dates = saleDates(home)
            // Calling frames inside the condition lets the sale-date list lay out its empty row
            // between checks.
            waitUntil { frames(); texts(dates).contains("暂无数据") }
        } finally {
            // The server is stopped in finally so a failed assertion does not leave the port
            // bound.
            empty.stop(0)
        }
    }

    @Test
    fun serverErrorsKeepTheCachedLists() {
        AppSettings.instance.putString("key_home_collection", """[{"good_code":"OLD1","good_name":"缓存藏品"}]""")
        AppSettings.instance.putString("key_home_saledate", """[{"good_code":"A","good_name":"缓存A","sale_time":"2030-01-02 10:00:00"}]""")
        // Stopping the server before home opens makes every request fail with a connection error.
        server.stop()
        val home = home()
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络错误，请稍后重试" }
        // The error toast does not clear the cached rows.
        assertEquals("缓存藏品", name(list(home, R.id.collectionRecyclerView), 0))
        ShadowToast.reset()
        val dates = saleDates(home)
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络错误，请稍后重试" }
        assertEquals("缓存A", name(dates, 1))
    }
}
