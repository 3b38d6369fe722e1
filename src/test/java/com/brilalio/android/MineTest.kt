/*
 * Robolectric tests of the mine tab and the account screens reached from it: settings, messages,
 * personal info, real-name verification, invite code, blockchain address, about and complaints.
 * openMine builds the home screen and keeps its controller in home, so any test that later pauses
 * and resumes home must call openMine first. The open helpers tap a view, check which activity the
 * tap started and build that activity from the started intent. Server state is set up through the
 * API service directly, before or between the UI steps that should see it: other accounts log in,
 * buy goods and transfer them, and accounts are verified.
 */
package com.brilalio.android

import android.app.Activity
import android.content.ClipboardManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import apiserver.ApiServer
import app.dialog.AppUpdateDialog
import app.dialog.ContactInfoDialog
import app.dialog.ImportantTipsDialog
import app.dialog.ModifyNicknameDialog
import app.dialog.OkCancelDialog
import app.dialog.QqQrDialog
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.login.ui.LoginActivity
import com.brilalio.android.my.bean.MesageBean
import com.brilalio.android.my.ui.activity.AboutUsActivity
import com.brilalio.android.my.ui.activity.AddInviteCodeActivity
import com.brilalio.android.my.ui.activity.BlockchainAddressActivity
import com.brilalio.android.my.ui.activity.ComplaintsAndSuggestionsActivity
import com.brilalio.android.my.ui.activity.MessageActivity
import com.brilalio.android.my.ui.activity.PersonalInfoActivity
import com.brilalio.android.my.ui.activity.RealNameAuthActivity
import com.brilalio.android.my.ui.activity.SettingActivity
import com.brilalio.android.my.ui.fragment.MineFragment
import com.brilalio.android.util.RefreshCollectionKt
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.webview.NativeWebViewActivity
import com.brilalio.android.webview.TllWebViewActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import webview.WebUrlDialog
import java.time.Duration

/** M1–M9: the mine tab and the account screens. */
class MineTest : AppTestBase() {
    /**
     * The account under test; fillAccount has other accounts give their goods to this number.
     */
    private val mobile = "13800138000"
    /**
     * Set by openMine; reading it before openMine runs throws.
     */
    private lateinit var home: ActivityController<HomeActivity>

    @Before
    fun guest() {
        LoginCertLiveData.obtain().value = LoginAuthBean()
    }

    /** The launcher's home screen switched to the mine tab (bottom navigation "我的"). */
    private fun openMine(): MineFragment {
        // Every call replaces home with a new controller, so pause and resume act on the latest
        // home screen only.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        tap(home.get().findViewById<View>(R.id.navigation_mine))
        idle()
        // The fragment is looked up after the tab switch; single fails if it is missing or there
        // are several.
        return home.get().navFragment.childFragmentManager.fragments.filterIsInstance<MineFragment>().single()
    }

    /** Taps [id] on [from] and returns the screen it opened. */
    private fun <T : Activity> open(from: Activity, root: View, id: Int, expected: Class<T>): T {
        // The activity under from must be the one whose view is tapped, because the started intent
        // is read from it.
        tap(root.findViewById<View>(id))
        idle()
        val intent = shadowOf(from).nextStartedActivity!!
        // The class is checked before the screen is built, so a wrong target fails on the class
        // names rather than inside setup.
        assertEquals(expected.name, intent.component!!.className)
        // Idling after setup lets the new screen's first requests and posted work finish before
        // the caller looks at it.
        return Robolectric.buildActivity(expected, intent).setup().get().also { idle() }
    }

    /**
     * For a fragment, the search starts at the fragment's view, and its host activity records the
     * started intent.
     */
    private fun <T : Activity> open(from: MineFragment, id: Int, expected: Class<T>) =
        open(from.requireActivity(), from.requireView(), id, expected)

    /**
     * For an activity, the whole window's decor view is searched.
     */
    private fun <T : Activity> open(from: Activity, id: Int, expected: Class<T>) =
        open(from, from.window.decorView, id, expected)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = type(findViewById<EditText>(id), text)
    /**
     * This tap also idles, so click handlers and posted work finish before the caller asserts. The
     * bare tap used elsewhere does not idle.
     */
    private fun Activity.tap(id: Int) = tap(findViewById<View>(id)).also { idle() }
    /**
     * Returns the only dialog of type T in the activity's fragment manager, or null if there is
     * none or more than one.
     */
    private inline fun <reified T : DialogFragment> FragmentActivity.dialog() =
        supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()

    /**
     * Looked up on each use. Calls through it go straight to the server and skip the screens.
     */
    private val api get() = RetrofitUtil.getService(ApiService::class.java)

    /** Real-name verification done elsewhere (the server then gives the user an address). */
    private fun verifyOnServer(token: String) =
        assertEquals(1, runBlocking { api.verifyRealName(token, "11010519491231002X", "张三") }.code)

    /** An order paid through the billing stand-in, for each of the three goods on sale. */
    private fun buyAllOnServer(token: String) = listOf("BR0001-1-9.90", "BR0002-1-19.90", "BR0003-1-29.90").forEach {
        // Each order string is encrypted before orderPay, and the returned order number is then
        // marked paid on the server.
        val order = runBlocking { api.orderPay(ApiServer.encrypt(it), 1, 1, token) }
        server.markPaid(order.data!!.orderNo)
    }

    /**
     * More than a page (20) of collections and messages for [mobile]: it buys the three goods on sale,
     * and six other accounts buy them and give them to it (21 collections; 2 + 3 + 18 messages).
     */
    private fun fillAccount(token: String) {
        // The counts: 3 own + 6 × 3 given = 21 collections, one more than a page of 20.
        buyAllOnServer(token)
        for (i in 1..6) {
            // i = 1..6 gives the numbers 13900000001 to 13900000006.
            val other = "1390000000$i"
            val t = runBlocking {
                api.sendVerificationCode(ApiServer.encrypt(other))
                // Each other account logs in through the API with the code the server issued to
                // it.
                api.login(ApiServer.encrypt(other), server.smsCode(other)!!, "1001", "").data!!.token
            }
            buyAllOnServer(t)
            // Every collection on the other account's first page is transferred to the account
            // under test.
            runBlocking { api.myCollect("1", t) }.data!!.forEach { server.transfer(other, mobile, it.token_id) }
        }
    }

    /** Lays [list] out tall enough to bind every row (and the load-more footer, which asks for the next page). */
    private fun layOut(list: RecyclerView) {
        // An exact 40000 px height gives room for every row here, so all rows bind, the footer
        // included.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 40000)
        idle()
    }

    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /** Scrolls [list] to its end offline: the next page fails; online again, a tap on the footer asks once more. */
    private fun nextPageFailsOfflineThenRetries(list: RecyclerView) {
        // The cast assumes the list uses a BaseQuickAdapter with its load-more module.
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        setOnline(false)
        // The first layout is done offline. Binding the footer asks for the next page, and that
        // request fails.
        layOut(list)
        waitUntil { adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.Fail }
        setOnline(true)
        // Online again, a new layout binds the failed footer. Tapping the last adapter position,
        // which is the footer, asks for the page once more.
        layOut(list)
        tap(list.findViewHolderForAdapterPosition(adapter.itemCount - 1)!!.itemView)
    }

    @Test
    fun mineTabLoggedOutShowsTheLoginEntry() {
        val mine = openMine()
        val v = mine.requireView()
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.relNoLogin).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.relLogin).visibility)
        // A guest has no collections, so the count reads 0.
        assertEquals("我的藏品（0）", v.text(R.id.tvCollection))
        // For a guest, each of these three entries starts LoginActivity.
        for (id in listOf(R.id.tvLogin, R.id.tvMsg, R.id.tvSetUp)) {
            tap(v.findViewById<View>(id))
            assertEquals(LoginActivity::class.java.name, nextStarted(home.get()))
        }
    }

    @Test
    fun mineTabLoggedInShowsUserInfoUnreadDotAndCollection() {
        val token = logIn(mobile)
        val mine = openMine()
        val v = mine.requireView()
        // The nickname arrives with the loaded user info. The invite line shows the session's
        // code.
        waitUntil { v.text(R.id.tvName) == "用户8000" }
        assertEquals("邀请码：${UserSession.getInviteCode()}", v.text(R.id.tvInviteCode))
        // Before verification there is no address, so the address line is hidden and the
        // verification entry is shown.
        assertEquals(View.GONE, v.findViewById<View>(R.id.tvAdress).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvRealNameAuth).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvInviteMan).visibility)
        // A new account already has unread messages, so the dot appears.
        waitUntil { v.findViewById<View>(R.id.vRed).visibility == View.VISIBLE }
        // no collection yet: the empty view's join button opens the QQ-group QR dialog
        val list = v.findViewById<RecyclerView>(R.id.mRecyclerView)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        waitUntil { adapter.hasEmptyView() }
        tap(adapter.emptyLayout!!.findViewById<View>(R.id.tvJoin))
        idle()
        assertTrue(mine.childFragmentManager.fragments.any { it is QqQrDialog })

        // verified elsewhere, 21 collections: pull-to-refresh loads page 1, scrolling to the end page 2
        verifyOnServer(token)
        // With 21 collections and pages of 20, the refresh shows 20 and the retry in the helper
        // brings in the 21st.
        fillAccount(token)
        pullToRefresh(v.findViewById(R.id.mRefreshLayout))
        waitUntil { adapter.data.size == 20 }
        nextPageFailsOfflineThenRetries(list)
        waitUntil { adapter.data.size == 21 }
        // The list is laid out again so the row at position 20 is bound.
        layOut(list)
        // Position 20 is the 21st and last row loaded.
        assertEquals("BR0001#0001/1000", list.findViewHolderForAdapterPosition(20)!!.itemView.findViewById<TextView>(R.id.collectionSerialText).text.toString())

        // back on the tab with the refresh flag set: user info again and page 1 only
        RefreshCollectionKt.setRefreshFlag(1)
        // With the flag at 1, resuming reloads the user info and page 1 only, so the list drops
        // from 21 back to 20. The count 21 and the address line come from the reloaded info.
        home.pause().resume()
        waitUntil {
            adapter.data.size == 20 && v.text(R.id.tvCollection) == "我的藏品（21）" &&
                v.findViewById<View>(R.id.tvAdress).visibility == View.VISIBLE
        }
        // Resuming used the flag up and set it back to 0.
        assertEquals(0, RefreshCollectionKt.getRefreshFlag())
        val address = UserSession.getUserInfo()!!.user_address
        assertEquals("区域链地址：${StringUtils.maskMiddle(address)}", v.text(R.id.tvAdress))
        // The masked address keeps 0x, four hex digits, three dots and the last six hex digits.
        assertTrue(v.text(R.id.tvAdress).matches(Regex("区域链地址：0x[0-9a-f]{4}\\.\\.\\.[0-9a-f]{6}")))
        assertEquals(View.GONE, v.findViewById<View>(R.id.tvRealNameAuth).visibility)

        // all given away: a refresh empties the list
        listOf("1", "2").flatMap { runBlocking { api.myCollect(it, token) }.data!! }.forEach { server.transfer(mobile, "13900000001", it.token_id) }
        // Pages 1 and 2 (20 + 1) have been given to another account, so this refresh empties the
        // list.
        pullToRefresh(v.findViewById(R.id.mRefreshLayout))
        waitUntil { adapter.data.isEmpty() }
    }

    @Test
    fun messagesListPagesAndTapMarksRead() {
        // Messages for the account: 2 + 3 + 18 = 23, so 20 on page 1 and 3 on page 2.
        fillAccount(logIn(mobile))
        val messages = open(openMine(), R.id.tvMsg, MessageActivity::class.java)
        val list = messages.findViewById<RecyclerView>(R.id.mMsgRecyclerView)
        // The cast gives typed access to the rows' MesageBean fields.
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as BaseQuickAdapter<MesageBean, *>
        waitUntil { adapter.data.size == 20 }
        nextPageFailsOfflineThenRetries(list)
        waitUntil { adapter.data.size == 23 }
        // The two oldest messages come last in the list.
        assertEquals(listOf("新人指南", "欢迎加入"), adapter.data.takeLast(2).map { it.title })
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("收到转赠", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        // An unread row shows the dot. Tapping it marks the message read on the server, which
        // shows a toast.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.vRed).visibility)
        tap(row)
        toast("已读")
        waitUntil { adapter.data[0].msg_status == 1 }
        // A new layout rebinds row 0 with its new state: no dot and a grey title.
        layOut(list)
        val read = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, read.findViewById<View>(R.id.vRed).visibility)
        assertEquals(messages.getColor(R.color.bg_color_ff999999), read.findViewById<TextView>(R.id.tvTitle).currentTextColor)
        // Row 1 is still unread, so only the tapped message changed.
        assertEquals(0, adapter.data[1].msg_status)
    }

    @Test
    fun settingsShowTheUserOpenPagesAndLogOutOrDeleteTheAccount() {
        val token = logIn(mobile)
        // Verified on the server, so the user info carries an address for the settings screen.
        verifyOnServer(token)
        val mine = openMine()
        // Waits until both the address and the contact are loaded, because settings shows them.
        waitUntil { UserSession.getUserInfo()!!.user_address.isNotEmpty() && UserSession.getContact() != null }
        val settings = open(mine, R.id.tvSetUp, SettingActivity::class.java)
        assertEquals("用户8000", settings.text(R.id.tvName))
        assertEquals("区域链地址：${StringUtils.maskMiddle(UserSession.getUserInfo()!!.user_address)}", settings.text(R.id.tvAddress))
        // The call row opens ContactInfoDialog, whose text includes the contact number from the
        // config.
        settings.tap(R.id.tvCall)
        assertTrue(settings.dialog<ContactInfoDialog>()!!.requireView().text(R.id.dialogQQContactInfo).contains("10000"))
        // Both agreement rows open the same web screen with URLs that end in their page names.
        for ((id, page) in listOf(R.id.tvUserAgreement to "userprotocol.html", R.id.tvPrivacyAgreement to "privacy.html")) {
            settings.tap(id)
            val web = shadowOf(settings).nextStartedActivity
            assertEquals(TllWebViewActivity::class.java.name, web.component!!.className)
            assertTrue(web.getStringExtra("key_webview_url")!!.endsWith(page))
        }
        // The about row and the version row both open AboutUsActivity.
        for ((id, page) in listOf(R.id.tvAboutUs to AboutUsActivity::class.java, R.id.tvUpData to AboutUsActivity::class.java,
                R.id.compalaint to ComplaintsAndSuggestionsActivity::class.java)) {
            settings.tap(id)
            assertEquals(page.name, nextStarted(settings))
        }

        // log out asks first, then clears the session and opens login
        RefreshCollectionKt.setRefreshFlag(0)
        // The flag was set to 0 first, so the 1 checked after log-out shows that log-out set it.
        settings.tap(R.id.tvLogOut)
        // Tapping the confirm dialog's left button goes on with the log-out.
        tap(settings.dialog<OkCancelDialog>()!!.requireView().findViewById<View>(R.id.dialogLeftBtn))
        toast("已退出登录")
        assertTrue(settings.isFinishing)
        assertEquals("", UserSession.getToken())
        assertNull(UserSession.getUserInfo())
        assertEquals(1, RefreshCollectionKt.getRefreshFlag())
        assertEquals(LoginActivity::class.java.name, nextStarted(settings))
        assertFalse(LoginCertLiveData.obtain().value!!.hasCredentials())
        // 401 for the old token shows that the session ended on the server as well.
        assertEquals(401, runBlocking { api.getUser(token) }.code)

        // account deletion through the important-tips dialog
        val second = logIn(mobile)
        val again = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        again.tap(R.id.tvAccountCancellation)
        tap(again.dialog<ImportantTipsDialog>()!!.requireView().findViewById<View>(R.id.dialogOK))
        toast("账号已注销")
        assertEquals("", UserSession.getToken())
        assertEquals(LoginActivity::class.java.name, nextStarted(again))
        // Deletion also empties the token, opens login and ends the second token's session.
        assertEquals(401, runBlocking { api.getUser(second) }.code)
    }

    @Test
    fun nicknameChangeThroughTheDialog() {
        logIn(mobile)
        // Tapping the nickname on the mine tab opens PersonalInfoActivity.
        val info = open(openMine(), R.id.tvName, PersonalInfoActivity::class.java)
        assertEquals("用户8000", info.text(R.id.tvName))
        info.tap(R.id.clName)
        val dialog = info.dialog<ModifyNicknameDialog>()!!.requireView()
        // The dialog's field starts with the current nickname.
        assertEquals("用户8000", dialog.text(R.id.dialogNicknameET))
        type(dialog.findViewById<EditText>(R.id.dialogNicknameET), "小明")
        tap(dialog.findViewById<View>(R.id.dialogOK))
        toast("修改成功")
        // After the change, the new name shows on screen and in the session's user info.
        assertEquals("小明", info.text(R.id.tvName))
        assertEquals("小明", UserSession.getUserInfo()!!.nick_name)
        // The address row opens BlockchainAddressActivity.
        info.tap(R.id.clAdress)
        assertEquals(BlockchainAddressActivity::class.java.name, nextStarted(info))
    }

    @Test
    fun realNameVerificationMarksTheUserVerified() {
        logIn(mobile)
        val auth = open(openMine(), R.id.tvRealNameAuth, RealNameAuthActivity::class.java)
        // The screen shows the logged-in phone number.
        assertEquals("当前登录手机号：$mobile", auth.text(R.id.tvLoginPhone))
        auth.type(R.id.tvCardId, "11010519491231002X")
        // An 18-character card alone is not enough; the name is needed too.
        assertFalse(auth.findViewById<View>(R.id.tvLoginSub).isEnabled)
        auth.type(R.id.tvName, "张三")
        assertTrue(auth.findViewById<View>(R.id.tvLoginSub).isEnabled)
        auth.type(R.id.tvCardId, "11010519491231002")
        // Dropping the final X leaves 17 characters, and submit turns off again.
        assertFalse(auth.findViewById<View>(R.id.tvLoginSub).isEnabled)
        auth.type(R.id.tvCardId, "11010519491231002X")
        auth.tap(R.id.tvLoginSub)
        toast("实名认证成功")
        assertTrue(auth.isFinishing)
        // The session and the shared live data both mark the user verified.
        assertTrue(UserSession.isRealNameVerified())
        assertTrue(LoginCertLiveData.obtain().value!!.isAuth)
    }

    @Test
    fun inviteCodeHidesTheInviteEntry() {
        // Logs in another account only to read its invite code; logging in with mobile then
        // replaces the session.
        logIn("13900139000")
        val code = UserSession.getInviteCode()
        logIn(mobile)
        val mine = openMine()
        val invite = open(mine, R.id.tvInviteMan, AddInviteCodeActivity::class.java)
        // typed as a keyboard does: one character keeps submit off, the code (spaces trimmed) turns it on
        invite.type(R.id.tvInviteCode, "A")
        // A single character keeps submit off.
        assertFalse(invite.findViewById<View>(R.id.tvSub).isEnabled)
        // The code is typed with spaces around it, which are trimmed before it counts.
        invite.type(R.id.tvInviteCode, " $code ")
        invite.tap(R.id.tvSub)
        toast("邀请码填写成功")
        assertTrue(invite.isFinishing)
        // Resuming reloads the user info. The entry becomes INVISIBLE, keeping its space, rather
        // than GONE.
        home.pause().resume()
        waitUntil { mine.requireView().findViewById<View>(R.id.tvInviteMan).visibility == View.INVISIBLE }
    }

    @Test
    fun blockchainAddressIsShownAndCopied() {
        // Verification on the server gives the account a blockchain address.
        verifyOnServer(logIn(mobile))
        val mine = openMine()
        waitUntil { !UserSession.getUserInfo()?.user_address.isNullOrEmpty() }
        val page = open(mine, R.id.tvAdress, BlockchainAddressActivity::class.java)
        val address = UserSession.getUserInfo()!!.user_address
        assertEquals(address, page.text(R.id.tvUserAdress))
        page.tap(R.id.tvCopy)
        // The copy button puts the full, unmasked address on the clipboard.
        val clipboard = page.getSystemService(ClipboardManager::class.java)
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutUsShowsVersionUpdateAndTheUrlDialog() {
        // The version is set to 2 on the server before login, so the about screen shows the update
        // text and can open the dialog.
        server.setUpdateVersionCode(2)
        logIn(mobile)
        val mine = openMine()
        waitUntil { UserSession.getUpdate() != null }
        val settings = open(mine, R.id.tvSetUp, SettingActivity::class.java)
        val about = open(settings, R.id.tvAboutUs, AboutUsActivity::class.java)
        assertEquals("星汇1.0.0", about.text(R.id.tvVersionName))
        assertEquals("请更新新版本：1.0.0", about.text(R.id.tvName))
        about.tap(R.id.clName)
        assertTrue(about.dialog<AppUpdateDialog>() != null)
        about.tap(R.id.mark_layout)
        // mark_layout starts a market URI built from this app's package name.
        assertEquals("market://details?id=${about.packageName}", shadowOf(about).nextStartedActivity.dataString)

        // three quick taps on the logo (two are not enough)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // (no looper run between the taps, so the clock stands still)
        repeat(2) { tap(about.findViewById<View>(R.id.ivPhoto)) }
        // Runs any dialog transaction a tap queued, so the null check cannot pass only because the
        // commit is still pending.
        about.supportFragmentManager.executePendingTransactions()
        assertNull(about.dialog<WebUrlDialog>())
        about.tap(R.id.ivPhoto)
        val dialog = about.dialog<WebUrlDialog>()!!.requireView()
        // Submitting an empty URL shows a toast and keeps the dialog added.
        tap(dialog.findViewById<View>(R.id.url_ed_submit))
        assertEquals("请输入url", ShadowToast.getTextOfLatestToast())
        assertTrue(about.dialog<WebUrlDialog>()!!.isAdded)
        type(dialog.findViewById<EditText>(R.id.url_ed), "http://127.0.0.1/placeholder/event1.html")
        tap(dialog.findViewById<View>(R.id.url_ed_submit))
        // A filled URL opens NativeWebViewActivity. The URL is passed under webview_url, not under
        // the key_webview_url used by the other web screen.
        val web = shadowOf(about).nextStartedActivity
        assertEquals(NativeWebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1/placeholder/event1.html", web.getStringExtra("webview_url"))
    }

    @Test
    fun complaintIsSent() {
        logIn(mobile)
        val settings = open(openMine(), R.id.tvSetUp, SettingActivity::class.java)
        val complaint = open(settings, R.id.compalaint, ComplaintsAndSuggestionsActivity::class.java)
        complaint.type(R.id.mComSugET, "希望增加夜间模式")
        // Submitting sends the text, shows a toast and finishes the screen.
        complaint.tap(R.id.mComSugSubmit)
        toast("提交成功")
        assertTrue(complaint.isFinishing)
    }

    @Test
    fun emptyInputsAndServerRefusalsKeepTheScreen() {
        logIn(mobile)
        // nickname: empty refused by the dialog, blank refused by the server
        val info = Robolectric.buildActivity(PersonalInfoActivity::class.java).setup().get()
        // Opened directly, without going through the mine tab.
        info.tap(R.id.clName)
        val dialog = info.dialog<ModifyNicknameDialog>()!!
        // An empty nickname is refused by the dialog itself, which stays added.
        type(dialog.requireView().findViewById<EditText>(R.id.dialogNicknameET), "")
        tap(dialog.requireView().findViewById<View>(R.id.dialogOK))
        assertEquals("昵称不可为空", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)
        // Spaces pass the dialog's own check and are refused by the server with a different toast.
        // Nothing changes on screen or in the session.
        type(dialog.requireView().findViewById<EditText>(R.id.dialogNicknameET), "   ")
        tap(dialog.requireView().findViewById<View>(R.id.dialogOK))
        toast("昵称不能为空")
        assertEquals("用户8000", info.text(R.id.tvName))
        assertEquals("用户8000", UserSession.getUserInfo()!!.nick_name)

        // real name: no name keeps submit off; a malformed id card is refused by the server
        val auth = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup().get()
        // The card alone leaves submit off. Then the name and a card with the letters AB are
        // entered, which the screen accepts and the server refuses.
        auth.type(R.id.tvCardId, "11010519491231002X")
        assertFalse(auth.findViewById<View>(R.id.tvLoginSub).isEnabled)
        auth.type(R.id.tvName, "张三")
        auth.type(R.id.tvCardId, "1101051949123100AB")
        auth.tap(R.id.tvLoginSub)
        toast("姓名或身份证号格式不正确")
        assertFalse(auth.isFinishing)
        assertFalse(UserSession.isRealNameVerified())

        // invite code: an unknown code is refused by the server
        val invite = Robolectric.buildActivity(AddInviteCodeActivity::class.java).setup().get()
        // A code that no account has is refused by the server, and the screen stays open.
        invite.type(R.id.tvInviteCode, "ZZ11")
        invite.tap(R.id.tvSub)
        toast("邀请码不存在")
        assertFalse(invite.isFinishing)

        // complaint: blank text is refused before sending
        val complaint = Robolectric.buildActivity(ComplaintsAndSuggestionsActivity::class.java).setup().get()
        // Refused before sending: the toast is read right after the tap's idle, without waiting
        // for a response.
        complaint.type(R.id.mComSugET, "   ")
        complaint.tap(R.id.mComSugSubmit)
        assertEquals("请填写反馈与建议！", ShadowToast.getTextOfLatestToast())
        assertFalse(complaint.isFinishing)
    }
}
