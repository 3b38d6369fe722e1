/*
 * Checks the web screens, the custom-scheme links they route, the launch URL and the app's
 * dialogs. A link tap is simulated by calling the web view client's shouldOverrideUrlLoading
 * directly. follow drains the started intents and builds the last one that names a component as a
 * real activity. login signs in through LoginRepo with the code the server issued and saves the
 * session as the app does. started() empties the queue, so tests call it once to discard older
 * intents before the step they check.
 */
package com.brilalio.android

import android.app.Activity
import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.dialog.AppUpdateDialog
import app.dialog.ContactInfoDialog
import app.dialog.ImportantTipsDialog
import app.dialog.OkCancelDialog
import app.dialog.QqQrDialog
import app.details.fragments.ProductDetailsFragment
import app.webview.router.DeepLinkRouter
import com.brilalio.android.base.widget.LoadingDialog
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.dialog.DialogShareFragment
import com.brilalio.android.home.beans.UpdateBean
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.library.webview.CommonWebView
import com.brilalio.android.library.webview.WebViewJsApi
import com.brilalio.android.login.repo.LoginRepo
import com.brilalio.android.my.ui.activity.AboutUsActivity
import com.brilalio.android.my.ui.activity.SettingActivity
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.UserSession
import com.brilalio.android.webview.NativeWebViewActivity
import com.brilalio.android.webview.TllWebViewActivity
import com.sun.net.httpserver.HttpServer
import com.taolianlian.android.R
import kotlinx.coroutines.runBlocking
import login.LoginCertLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** W1–W3 (web views, app links, app dialogs), S3 (routing the launch URL) and S4 (loading, offline). */
class WebTest : AppTestBase() {
    /**
     * Links on this host stay in NativeWebViewActivity; another host's page opens in
     * TllWebViewActivity.
     */
    private val page = "https://h5.app.example/event.html"
    private val share = "https://h5.app.example/share.html"

    /**
     * sendVerificationCode must run first so the server holds a code for the number. The !! calls
     * fail the test when no code was issued or the login returned no data.
     */
    private fun login(mobile: String = "13800000011") = runBlocking {
        LoginRepo().sendVerificationCode(mobile)
        val bean = LoginRepo().login(mobile, server.smsCode(mobile)!!, "1001", "dh").data!!
        UserSession.saveUserId("${bean.id}")
        UserSession.saveToken(bean.token)
        UserSession.saveUserInfo(bean.user)
        UserSession.savePhone(mobile)
        // LoginCertLiveData is updated from the same bean, which is how an open page learns the
        // real-name status after a login.
        LoginCertLiveData.updateFromBean(bean)
        idle()
    }

    /**
     * The reified type picks the activity class, e.g. start<HomeActivity>() with no intent.
     */
    private inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }

    /** Every intent started since the last call (activities, the installer, the browser). */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(context as Application).nextStartedActivity }.toList()

    /** The screen the app opened last, started from the intent it sent. */
    @Suppress("UNCHECKED_CAST")
    private fun follow(): Activity {
        // Intents with no component, such as the installer or browser VIEW intents, are skipped;
        // last throws if no screen was started.
        val intent = started().last { it.component != null }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get().also { idle() }
    }

    private fun web(url: String = page) = start<NativeWebViewActivity>(Intent().putExtra("webview_url", url))

    /** A link of the page tapped: the web view's URL override. */
    private fun tap(web: NativeWebViewActivity, url: String): Boolean =
        shadowOf(web.webView).webViewClient.shouldOverrideUrlLoading(web.webView, url).also { idle() }

    /**
     * null while nothing has been copied, which the malformed-link test relies on.
     */
    private fun clip() = context.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    private inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().single()

    private fun click(root: View, id: Int) {
        tap(root.findViewById<View>(id))
        idle()
    }

    /** Product details as the goods link opens them. */
    private fun productDetails(goodCode: String = "BR0001"): CollectionDetailsActivity {
        // The goods link passes through the web page's link override, as a tap on the page would.
        tap(web(), "taolianlian://goodsdetails?good_code=$goodCode")
        return follow() as CollectionDetailsActivity
    }

    /** The home screen loads the system config (contact, update) from the server. */
    private fun loadConfig(): HomeActivity =
        start<HomeActivity>().also { waitUntil { UserSession.getContact() != null } }

    @Test
    fun webPageOpensItsUrlWithItsTitle() {
        click(start<SettingActivity>().window.decorView, R.id.tvUserAgreement)
        val activity = follow() as TllWebViewActivity
        val webView = activity.findViewById<CommonWebView>(R.id.webView)
        assertEquals("https://h5.app.example/protocol/userprotocol.html", shadowOf(webView).lastLoadedUrl)
        // The title is pushed through the chrome client as a loaded page would, and the screen
        // shows it in titleView.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "用户协议")
        assertTrue(texts(activity.findViewById(R.id.titleView)).contains("用户协议"))
    }

    @Test
    fun nativePageGetsTokenAndRealNameAndRoutesLinks() {
        val w = web()
        assertEquals(page, shadowOf(w.webView).lastLoadedUrl)
        // Logging in after the page opened also pushes the real-name status "0" to the page
        // through onRealUpdate.
        login()
        val js = shadowOf(w.webView).getJavascriptInterface("android") as WebViewJsApi
        assertEquals(UserSession.getToken(), js.getToken())
        assertEquals("0", js.getReal())
        assertEquals("window.onRealUpdate && window.onRealUpdate(\"0\")", shadowOf(w.webView).lastEvaluatedJavascript)
        // A same-host https link is consumed (true) and loaded in the same web view.
        assertTrue(tap(w, "https://h5.app.example/next.html"))
        assertEquals("https://h5.app.example/next.html", shadowOf(w.webView).lastLoadedUrl)
        // A custom-scheme link is consumed without loading anything, so the last loaded URL stays.
        assertTrue(tap(w, "taolianlian://qqgroup?key=k1"))
        assertEquals("https://h5.app.example/next.html", shadowOf(w.webView).lastLoadedUrl)
        // another site's page opens in the plain web page, away from the token bridge
        started()
        assertTrue(tap(w, "https://other.example/page.html"))
        assertEquals("https://h5.app.example/next.html", shadowOf(w.webView).lastLoadedUrl)
        val plain = follow() as TllWebViewActivity
        assertEquals("https://other.example/page.html", shadowOf(plain.findViewById<CommonWebView>(R.id.webView)).lastLoadedUrl)
        // an https page loads no plain-http content beside the bridge
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.webView.settings.mixedContentMode)
    }

    @Test
    fun h5LinkOpensTheWebPage() {
        // The target is encoded into the link's url parameter and decoded again before loading.
        assertTrue(tap(web(), "taolianlian://h5web?url=" + Uri.encode("https://h5.app.example/other.html")))
        val next = follow() as NativeWebViewActivity
        assertEquals("https://h5.app.example/other.html", shadowOf(next.webView).lastLoadedUrl)
    }

    @Test
    fun h5ShareLinkShowsThePosterWithQrAndCopiesTheLink() {
        login()
        val w = web()
        // The share link carries an empty image and the encoded share URL as content.
        assertTrue(tap(w, "taolianlian://h5share?image=&content=" + Uri.encode(share)))
        val root = dialog<DialogShareFragment>(w).requireView()
        // The QR image is set after the dialog appears, so the test waits for its drawable.
        waitUntil { root.findViewById<ImageView>(R.id.share_zxing_iv).drawable != null }
        click(root, R.id.share_url_ll)
        // The copied link is the share URL plus an invite_code parameter holding the logged-in
        // user's encrypted invite code; copying also closes the dialog.
        assertEquals(share + "?invite_code=" + AesUtils.encrypt(UserSession.getInviteCode()), clip())
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())
        assertTrue(w.supportFragmentManager.fragments.none { it is DialogShareFragment })
    }

    @Test
    fun qqGroupLinkCopiesTheKey() {
        assertTrue(tap(web(), "taolianlian://qqgroup?key=group-key-7"))
        assertEquals("group-key-7", clip())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goodsLinkOpensProductDetails() {
        val details = productDetails("BR0002")
        // A details screen opened from a link gets key_details_type 1.
        assertEquals(1, details.intent.getIntExtra("key_details_type", -1))
        waitUntil { texts(details.window.decorView).contains("星河列车") }
    }

    @Test
    fun unknownOrMalformedLinksOpenNothing() {
        val w = web()
        // Each link is consumed even when it leads nowhere: an unknown host, h5web without url,
        // goodsdetails without good_code, and h5share without content.
        for (link in listOf("taolianlian://nope?x=1", "taolianlian://h5web", "taolianlian://goodsdetails", "taolianlian://h5share?image=a")) {
            assertTrue(tap(w, link))
        }
        // The router itself answers false for an unknown link, so the true above comes from the
        // web client.
        assertFalse(DeepLinkRouter.route(w, "taolianlian://nope?x=1"))
        // No link started an intent, showed a fragment, copied text or loaded another page.
        assertTrue(started().isEmpty())
        assertTrue(w.supportFragmentManager.fragments.isEmpty())
        assertNull(clip())
        assertEquals(page, shadowOf(w.webView).lastLoadedUrl)
    }

    @Test
    fun launchUrlIsRoutedOnceByHome() {
        AppSettings.instance.putBoolean("LAGREE_AGREEMENT", true)
        // The open link's params hold an encoded h5share link, which home routes after the splash
        // saves the whole link.
        val link = "taolianlian://open?params=" + Uri.encode("h5share?image=&content=$share")
        start<SplashActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertEquals(link, AppSettings.instance.getStringOrEmpty("APP_URL_SCHEME"))
        // Home routes the saved link into the share dialog and clears the setting to "", so a
        // second HomeActivity opens with no dialog.
        val home = follow() as HomeActivity
        assertTrue(home.supportFragmentManager.fragments.any { it is DialogShareFragment })
        assertEquals("", AppSettings.instance.getStringOrEmpty("APP_URL_SCHEME"))
        val again = start<HomeActivity>()
        assertTrue(again.supportFragmentManager.fragments.none { it is DialogShareFragment })
    }

    @Test
    fun updateDialogDownloadsTheApkThenReusesItAndStartsTheInstaller() {
        // Counts downloads, to prove the second round reuses the cached file.
        val requests = AtomicInteger()
        // Any file's bytes do as the download body; this one comes from the build's target
        // directory.
        val apk = File("target/android/resources.ap_").readBytes()
        // Port 0 binds a free port, which is read back from files.address to build the URL.
        val files = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        files.createContext("/app-9.apk") { ex ->
            requests.incrementAndGet()
            ex.sendResponseHeaders(200, apk.size.toLong())
            ex.responseBody.use { it.write(apk) }
        }
        files.start()
        try {
            val url = "http://127.0.0.1:${files.address.port}/app-9.apk"
            val about = start<AboutUsActivity>()
            // Round 0 is an optional update and round 1 a forced one; the close button shows only
            // in the optional round.
            for (force in listOf(0, 1)) {
                UserSession.saveUpdate(UpdateBean("修复问题", url, force, "9.9.9", "99"))
                click(about.window.decorView, R.id.clName)
                val root = dialog<AppUpdateDialog>(about).requireView()
                assertTrue(texts(root).contains("APP新版本(V9.9.9)"))
                assertEquals(force == 0, root.findViewById<View>(R.id.app_update_close).visibility == View.VISIBLE)
                click(root, R.id.app_update_btn)
                lateinit var install: Intent
                // Waits for the first VIEW intent among those drained, keeping it for the checks
                // below.
                waitUntil { started().firstOrNull { it.action == Intent.ACTION_VIEW }?.also { install = it } != null }
                assertEquals("application/vnd.android.package-archive", install.type)
                // The installer gets a content URI from the app's file provider for the cached
                // apk_cache_app-9.apk.
                assertEquals("content://com.taolianlian.android.fileprovider/apk/apk_cache_app-9.apk", install.data.toString())
                // a forced update keeps its dialog open
                assertEquals(force == 1, about.supportFragmentManager.fragments.any { it is AppUpdateDialog })
            }
            // One request over two rounds: the second install reuses the file cached under
            // cacheDir/apk.
            assertEquals(1, requests.get())
            assertTrue(File(context.cacheDir, "apk/apk_cache_app-9.apk").exists())
        } finally {
            // stop(0) closes the server at once, also when an assertion failed.
            files.stop(0)
        }
    }

    @Test
    fun updateDownloadFailureIsReportedAndOpensTheUrl() {
        // With the server announcing version code 99, HomeActivity shows the update dialog by
        // itself.
        server.setUpdateVersionCode(99)
        val home = start<HomeActivity>()
        waitUntil { home.supportFragmentManager.fragments.any { it is AppUpdateDialog } }
        val root = dialog<AppUpdateDialog>(home).requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.app_update_close).visibility)
        started()
        click(root, R.id.app_update_btn)
        waitUntil { ShadowToast.showedToast("下载失败") }
        // After the failed download the apk URL opens as a plain VIEW intent; having no type tells
        // it apart from the installer intent.
        val browser = started().single { it.action == Intent.ACTION_VIEW }
        assertEquals(UserSession.getUpdate()!!.apkUrl, browser.dataString)
        assertNull(browser.type)
    }

    @Test
    fun contactDialogShowsTheStoredContactAndCopies() {
        // The home screen stores the contact that the settings dialog shows.
        loadConfig()
        val settings = start<SettingActivity>()
        click(settings.window.decorView, R.id.tvCall)
        val root = dialog<ContactInfoDialog>(settings).requireView()
        assertTrue(texts(root).containsAll(listOf("QQ：10000", "公众号：brilalio_dev")))
        click(root, R.id.dialogQQContactInfoCopy)
        assertEquals("10000", clip())
        click(root, R.id.dialogGZHContactInfoCopy)
        assertEquals("brilalio_dev", clip())
        click(root, R.id.dialogOK)
        assertTrue(settings.supportFragmentManager.fragments.none { it is ContactInfoDialog })
    }

    @Test
    fun qqQrDialogCopiesTheKeyOnLongPress() {
        // The config is loaded first, so the stored contact data is in place before the details
        // screen opens.
        loadConfig()
        val details = productDetails()
        val fragment = details.supportFragmentManager.fragments.filterIsInstance<ProductDetailsFragment>().single()
        click(fragment.requireView(), R.id.joinGroupText)
        val qr = fragment.childFragmentManager.fragments.filterIsInstance<QqQrDialog>().single()
            .requireView().findViewById<ImageView>(R.id.qq_qr_code_img)
        assertEquals(View.VISIBLE, qr.visibility)
        // performLongClick returns true when a long-click listener handled it; that listener
        // copies the group key.
        assertTrue(qr.performLongClick())
        assertEquals("stub-qq-group-key", clip())
    }

    @Test
    fun tipsAndOkCancelDialogsCallBackConfirmAndCancel() {
        login()
        val settings = start<SettingActivity>()
        val root = settings.window.decorView
        click(root, R.id.tvLogOut)
        var ok = dialog<OkCancelDialog>(settings).requireView()
        // The logout dialog's texts are its message, then 确定 and 取消; the right button closes it
        // without logging out.
        assertEquals(listOf("确定要退出登录吗？", "确定", "取消"), texts(ok))
        click(ok, R.id.dialogRightBtn)
        click(root, R.id.tvAccountCancellation)
        click(dialog<ImportantTipsDialog>(settings).requireView(), R.id.dialogCancel)
        // Both cancel paths leave no dialog, and the token stays.
        assertTrue(settings.supportFragmentManager.fragments.isEmpty())
        assertTrue(UserSession.getToken().isNotEmpty())
        click(root, R.id.tvAccountCancellation)
        // Confirming account cancellation clears the token and starts LoginActivity.
        click(dialog<ImportantTipsDialog>(settings).requireView(), R.id.dialogOK)
        waitUntil { UserSession.getToken().isNullOrEmpty() }
        assertTrue(started().any { it.component?.className == "com.brilalio.android.login.ui.LoginActivity" })
        // A second number logs in afresh, and the logout dialog's left button logs out.
        login("13800000012")
        val again = start<SettingActivity>()
        click(again.window.decorView, R.id.tvLogOut)
        click(dialog<OkCancelDialog>(again).requireView(), R.id.dialogLeftBtn)
        waitUntil { UserSession.getToken().isNullOrEmpty() }
    }

    @Test
    fun loadingDialogWhileLoadingAndOfflineRequestsAnsweredMinus1001() {
        val details = productDetails()
        waitUntil { texts(details.window.decorView).contains("晨曦之城 No.1") }
        // getShownDialogs lists every dialog shown so far: a LoadingDialog appeared during the
        // load, and none is still showing once the content arrived.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>()
        assertTrue(loading.isNotEmpty())
        assertTrue(loading.none { it.isShowing })
        setOnline(false)
        val offline = productDetails()
        val fragment = offline.supportFragmentManager.fragments.filterIsInstance<ProductDetailsFragment>().single()
        waitUntil { fragment.mViewModel.collectionBean.value != null }
        // Offline, the request is answered with code -1001 instead of failing, and the screen
        // shows the network-unavailable toast.
        assertEquals(-1001, fragment.mViewModel.collectionBean.value!!.code)
        assertTrue(ShadowToast.showedToast(context.getString(R.string.tll_network_unavailable_text)))
    }
}
