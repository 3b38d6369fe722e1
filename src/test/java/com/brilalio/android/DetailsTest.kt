/*
 * Drives the collection details screen end to end against the test server. It covers product
 * details for a guest, the owned-collection view with copy, certificate, use and avatar screens,
 * the unopened give-away action, and error paths. Screens are started through the same static
 * starters callers use, so the real extras are tested. The last screen's controller is kept so it
 * can be destroyed mid-test, proving that timers and image loads stop with it. Owned collections
 * come from a real order marked paid on the server.
 */
package com.brilalio.android

import android.content.ClipboardManager
import android.content.ContentUris
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.brilalio.android.details.ui.CollectionAvatarFragment
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.details.ui.CollectionUseFragment
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.repo.HomeRepo
import com.brilalio.android.login.ui.LoginActivity
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.my.repo.MyRepo
import com.brilalio.android.my.repo.RealNameRepo
import com.brilalio.android.order.repo.OrderRepo
import com.brilalio.android.order.ui.activity.OrderPayActivity
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.webview.TllWebViewActivity
import com.sun.net.httpserver.HttpServer
import com.taolianlian.android.R
import kotlinx.coroutines.runBlocking
import login.LoginAuthBean
import login.LoginCertLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import javax.imageio.ImageIO

/** D1–D4: product details, owned collection details, the use / avatar screens, the give-away action. */
class DetailsTest : AppTestBase() {

    @Before
    fun guest() {
        // Login state is shared, so each test starts as a guest with an empty auth bean.
        LoginCertLiveData.obtain().value = LoginAuthBean()
    }

    /** Starts the details screen through [start] as its callers do, with [bundle]. */
    private fun open(start: (android.content.Context, Bundle) -> Unit, bundle: Bundle): CollectionDetailsActivity {
        // A bare activity acts as the caller; the intent it records is the exact one the starter
        // built.
        val caller = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        start(caller, bundle)
        val intent = shadowOf(caller).nextStartedActivity
        // The controller is stored in last before setup so a test can later pause, stop and
        // destroy this screen.
        return Robolectric.buildActivity(CollectionDetailsActivity::class.java, intent).also { last = it }.setup().get()
    }

    /** The screen [open] started last, to leave it as the user does. */
    private lateinit var last: org.robolectric.android.controller.ActivityController<CollectionDetailsActivity>

    private fun openProduct(bean: CollectionBean) = open(CollectionDetailsActivity::startProductSelf,
        Bundle().apply { putParcelable(CollectionBean.collectionKey(), bean) })

    private fun openOwned(tokenId: String) = open(CollectionDetailsActivity::startCollectionSelf,
        Bundle().apply { putString("collect_token_id", tokenId) })

    /** Logs in, buys BR0001 (order through OrderRepo, paid by the billing stand-in): the owned collection. */
    private fun ownCollection(): CollectBean {
        val token = logIn()
        return runBlocking {
            // The encrypted order string joins the goods code, a 1 and the price with dashes.
            val order = OrderRepo().orderPay(AesUtils.encrypt("BR0001-1-9.90")!!, 1, 1, token).data!!
            server.markPaid(order.orderNo)
            // single asserts that the fresh user owns exactly this one collection after paying.
            MyRepo().loadCollects("1", token).data!!.single()
        }
    }

    private fun CollectionDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun CollectionDetailsActivity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun productDetailsShowTheGoodsSaleStateAndBuyThroughTheLoginCheck() {
        // Goods come from the home list request and are keyed by code so each case can pick its
        // bean.
        val goods = runBlocking { HomeRepo().requestCollectionList(1).data!! }.associateBy { it.good_code }
        // coming soon (countdown to the seed's sale time, 2 h after start) and sold out
        for ((code, bar) in listOf("BR0004" to "¥ 12.90 即将开售 [12]:[0-5]\\d:[0-5]\\d", "BR0005" to "¥ 29.90 已售罄")) {
            val a = openProduct(goods[code]!!)
            waitUntil { a.text(R.id.collectionNameText).isNotEmpty() }
            assertTrue(texts(a.findViewById(R.id.detailsBottomView)).joinToString(" ").matches(Regex(bar)))
            if (code == "BR0004") {
                // the countdown stops once the screen is gone
                val countdown = a.findViewById<TextView>(R.id.comingSoonTimeText)
                // The screen is destroyed before the text is read, so the captured value is the
                // last one it showed.
                last.pause().stop().destroy()
                val left = countdown.text.toString()
                // Real time and the looper clock both move a second, so any surviving tick would
                // have changed the seconds.
                Thread.sleep(1100)
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
                assertEquals(left, countdown.text.toString())
            }
        }
        val a = openProduct(goods["BR0001"]!!)
        waitUntil { a.text(R.id.collectionNameText) == "晨曦之城 No.1" }
        assertEquals("限量1000份", a.text(R.id.collectionTag1Text))
        assertEquals(listOf("限量", "数字藏品"), texts(a.findViewById(R.id.collectionTag2View)))
        assertEquals("拾光工作室", a.text(R.id.userNameText))
        assertEquals("Brilalio 测试发行", a.text(R.id.issuerNameText))
        assertEquals(listOf("¥", "9.90", "立即购买"), texts(a.findViewById(R.id.detailsBottomView)))
        // A guest's buy tap routes to login instead of paying.
        tap(a.findViewById<View>(R.id.buyItNowBtn))
        assertEquals(LoginActivity::class.java.name, nextStarted(a))

        val token = logIn()
        // Real-name verification on the server plus updateAuth(true) satisfy the buy check, so the
        // next tap opens payment with the same bean.
        runBlocking { RealNameRepo().verifyRealName(token, "110101199003070011", "张三") }
        LoginCertLiveData.updateAuth(true)
        idle()
        tap(a.findViewById<View>(R.id.buyItNowBtn))
        val pay = shadowOf(a).nextStartedActivity
        assertEquals(OrderPayActivity::class.java.name, pay.component?.className)
        assertEquals("BR0001", pay.getParcelableExtra<CollectionBean>("order_state_info")?.good_code)
    }

    @Test
    fun ownedCollectionDetailsShowSerialHashCreatorTimeCertificateAndUse() {
        val owned = ownCollection()
        val a = openOwned(owned.token_id!!)
        // Waiting on the serial text makes sure the owned record has loaded before the other
        // fields are read.
        waitUntil { a.text(R.id.collectionSerialText) == "BR0001#0001/1000" }
        assertEquals("晨曦之城 No.1", a.text(R.id.collectionNameText))
        assertEquals("拾光工作室", a.text(R.id.collectionUserNameText))
        assertEquals(owned.create_time, a.text(R.id.collectionCreateTimeText))
        val hash = owned.hash_code!!
        // The hash is shortened to its first and last six characters around three dots, so a
        // 20-character hash shows as 15 characters.
        assertEquals(hash.take(6) + "..." + hash.takeLast(6), a.text(R.id.collectionHashcodeText))
        tap(a.findViewById<View>(R.id.collectionHashcodeTextCopy))
        idle()
        // Copy puts the full hash, not the shortened form, on the clipboard.
        assertEquals(hash, context.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast())

        tap(a.findViewById<View>(R.id.certificateLayout))
        val web = shadowOf(a).nextStartedActivity
        assertEquals(TllWebViewActivity::class.java.name, web.component?.className)
        // The certificate page gets the token id and the session token in its query string.
        assertTrue(web.getStringExtra("key_webview_url")!!.contains("certificate?tid=${owned.token_id}&token=${UserSession.getToken()}"))

        tap(a.findViewById<View>(R.id.useLayout))
        idle()
        // The use screen opens as a fragment in secondContainer over the details; back removes it
        // and hides the container again.
        assertTrue(a.shows(R.id.secondContainer))
        val use = a.supportFragmentManager.findFragmentById(R.id.secondContainer) as CollectionUseFragment
        assertEquals("BR0001#0001/1000", use.requireView().findViewById<TextView>(R.id.collectionSerialText).text.toString())
        a.onBackPressed()
        idle()
        assertTrue(!a.shows(R.id.secondContainer))
        assertTrue(!use.isAdded)
    }

    /** The seed's images (http://127.0.0.1/placeholder/…) answered by a stand-in image host (a proxy for port 80). */
    private fun <T> withImageHost(block: () -> T): T {
        // An 8 by 8 PNG generated in memory is the reply to every request on this host.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val host = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        host.createContext("/") { ex -> ex.sendResponseHeaders(200, png.size.toLong()); ex.responseBody.use { it.write(png) } }
        host.start()
        val direct = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) =
                if (uri.host == "127.0.0.1" && uri.port == -1) listOf(Proxy(Proxy.Type.HTTP, host.address)) else direct.select(uri)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, e: IOException?) {}
        })
        // The previous selector is restored and the host stopped even when the block throws, so
        // later tests see normal routing.
        try { return block() } finally { ProxySelector.setDefault(direct); host.stop(0) }
    }

    @Test
    fun useScreenSavesTheHdAvatarToTheGalleryAndGenerateAvatarSavesItsOwn() = withImageHost {
        val tokenId = ownCollection().token_id!!
        fun useScreen(a: CollectionDetailsActivity): CollectionUseFragment {
            waitUntil { a.text(R.id.collectionSerialText).isNotEmpty() }
            tap(a.findViewById<View>(R.id.useLayout))
            idle()
            return a.supportFragmentManager.findFragmentById(R.id.secondContainer) as CollectionUseFragment
        }
        // the screen closed while the image loads: the save ends with it, no late toast
        ShadowToast.reset()
        // Save is tapped and the screen destroyed at once, while the image is still being fetched.
        tap(useScreen(openOwned(tokenId)).requireView().findViewById<View>(R.id.saveHDAvatarBtn))
        last.pause().stop().destroy()
        // About a second of real time passes with the looper drained at each step, long enough for
        // a late save to have shown a toast.
        repeat(25) { Thread.sleep(40); idle() }
        assertNull(ShadowToast.getTextOfLatestToast())

        val a = openOwned(tokenId)
        val use = useScreen(a)
        // the gallery's two new images (MediaStore ids 1 and 2)
        val gallery = List(2) { ByteArrayOutputStream() }
        // Registering streams for MediaStore ids 1 and 2 captures the bytes of the first two
        // gallery inserts: the HD avatar, then the generated one.
        gallery.forEachIndexed { i, out ->
            shadowOf(context.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L), out)
        }
        ShadowToast.reset()
        tap(use.requireView().findViewById<View>(R.id.saveHDAvatarBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(gallery[0].size() > 0)

        tap(use.requireView().findViewById<View>(R.id.generateAvatarBtn))
        idle()
        // Generate avatar swaps the avatar fragment into the container that the use screen
        // occupied.
        val avatar = a.supportFragmentManager.findFragmentById(R.id.secondContainer) as CollectionAvatarFragment
        assertEquals("BR0001#0001/1000", avatar.requireView().findViewById<TextView>(R.id.collectionSerialText).text.toString())
        ShadowToast.reset()
        tap(avatar.requireView().findViewById<View>(R.id.saveAvatarBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(gallery[1].size() > 0)
    }

    @Test
    fun giveAwayActionOnOwnedDetailsIsNotOpenYet() {
        val a = openOwned(ownCollection().token_id!!)
        waitUntil { a.text(R.id.collectionSerialText).isNotEmpty() }
        tap(a.findViewById<View>(R.id.giveawayLayout))
        idle()
        assertEquals("暂未开放，敬请期待", ShadowToast.getTextOfLatestToast())
        // The give-away tap only shows a toast; no second screen opens.
        assertTrue(!a.shows(R.id.secondContainer))
    }

    @Test
    fun errorPaths() {
        // unknown goods and unknown token id: the server's error toasted
        openProduct(CollectionBean(good_code = "NOPE"))
        waitUntil { ShadowToast.getTextOfLatestToast() == "商品不存在" }
        openOwned("999999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "藏品不存在" }
        // unknown details type: the screen closes
        val intent = android.content.Intent(context, CollectionDetailsActivity::class.java).putExtra("key_details_type", 7)
        // A details type that no branch handles makes the screen finish during setup.
        assertTrue(Robolectric.buildActivity(CollectionDetailsActivity::class.java, intent).setup().get().isFinishing)
        // the seed's image host does not answer: saving the HD avatar reports failure, nothing in the gallery
        val a = openOwned(ownCollection().token_id!!)
        waitUntil { a.text(R.id.collectionSerialText).isNotEmpty() }
        tap(a.findViewById<View>(R.id.useLayout))
        idle()
        ShadowToast.reset()
        tap(a.findViewById<View>(R.id.saveHDAvatarBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        // No MediaStore insert happened, so a failed download leaves no empty gallery entry.
        assertTrue(shadowOf(context.contentResolver).insertStatements.isEmpty())
    }
}
