/*
 * Drives the order list, pay and order state screens under Robolectric, placing and changing
 * orders through OrderRepo so each screen has known data to show. Time moves in two ways. tick
 * moves the paused main looper's clock, which drives the countdowns and the tap debounce. settle
 * gives responses already sent some real time to post back. The overridden tap moves the clock one
 * second before each tap so ClickDebounce accepts it. Calls to super.tap skip that step on
 * purpose: one taps a row before the countdown rebinds it, another sends a double tap the debounce
 * should drop.
 */
package com.brilalio.android

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import adapters.OrderListAdapter
import app.dialog.OkCancelDialog
import app.dialog.PaySureDialog
import com.brilalio.android.details.repo.DetailsRepo
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.order.repo.OrderRepo
import com.brilalio.android.order.ui.activity.OrderActivity
import com.brilalio.android.order.ui.activity.OrderPayActivity
import com.brilalio.android.order.ui.activity.OrderStateActivity
import com.brilalio.android.order.ui.fragment.OrderFragment
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.ClickDebounce
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** O1–O3: the order list, order payment and order state screens. */
class OrderTest : AppTestBase() {

    /** ClickDebounce keeps the last tap time across tests while the clock restarts each test. */
    @Before
    fun forgetLastTap() {
        // The field is static, so it is written with a null receiver; getDeclaredField throws
        // NoSuchFieldException if ClickDebounce no longer has a field of that name.
        ClickDebounce::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /** Places an order through the app's repository, as OrderPayActivity sends it. */
    private fun order(code: String, price: String): OrderPayBean = runBlocking {
        // The payload is the encrypted string "code-1-price", e.g. "BR0001-1-9.90" for
        // order("BR0001", "9.90"). Both !! make the helper throw if encryption returns null or the
        // server answers without data, so the test fails at setup.
        OrderRepo().orderPay(AesUtils.encrypt("$code-1-$price")!!, 1, 1, UserSession.getToken()).data!!
    }

    /**
     * Reads the logged-in user's orders straight from the server, empty when data is null, so
     * tests can check what the screens changed there.
     */
    private fun serverOrders() = runBlocking { OrderRepo().myOrders(0, 1).data.orEmpty() }

    /**
     * idleFor moves the main looper's clock forward by the given seconds and runs every task that
     * falls due in that span, which is what advances the one-second countdowns.
     */
    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets answers already on their way arrive. */
    private fun settle() = repeat(10) { Thread.sleep(30); idle() }

    /**
     * Each tap through this override first moves the clock one second, so two taps are at least a
     * second apart; the idle afterwards runs what the click posted to the main thread.
     */
    override fun tap(view: View) {
        tick(1) // apart from the last tap (ClickDebounce)
        super.tap(view)
        idle()
    }

    /**
     * Finds the tab's OrderFragment by its "order_state" argument (0 for the first tab, 3 for the
     * cancelled tab here); first throws if that page's fragment has not been created.
     */
    private fun page(activity: OrderActivity, state: Int) = activity.supportFragmentManager.fragments
        .filterIsInstance<OrderFragment>().first { it.requireArguments().getInt("order_state") == state }

    /**
     * Only the row views currently laid out in the RecyclerView, not every adapter item, so an
     * index here is a position on screen.
     */
    private fun rows(fragment: OrderFragment) = fragment.recyclerView.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Each row becomes the list of its texts, and rows with no text are dropped, so indices count
     * text rows only.
     */
    private fun rowTexts(fragment: OrderFragment) = rows(fragment).map { texts(it) }.filter { it.isNotEmpty() }

    /**
     * single throws unless exactly one dialog of that type is attached, so a second copy shown by
     * a repeated tap also fails the test.
     */
    private inline fun <reified T : DialogFragment> dialog(fm: FragmentManager) = fm.fragments.filterIsInstance<T>().single()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Opens the state screen with the order number, its current status and a "from" extra. It then
     * waits until the shown order number matches, meaning the order's details have loaded.
     */
    private fun stateScreen(o: OrderPayBean) = Robolectric.buildActivity(OrderStateActivity::class.java,
        Intent(context, OrderStateActivity::class.java).putExtra("order_no", o.orderNo).putExtra("state", o.orderStatus).putExtra("from", 1)
    ).setup().also { c -> waitUntil { text(c.get(), R.id.order_info_no_value) == o.orderNo } }

    @Test
    fun orderListHasFourTabsPagesRefreshesCountsDownCancelsAndOpensAnOrder() {
        logIn()
        // Twenty cancelled orders come first, then a paid one and a pending one. The list, newest
        // first, starts with the pending order, then the paid one, and holds 20 + 1 + 1 = 22
        // orders.
        repeat(20) { order("BR0003", "29.90").let { runBlocking { OrderRepo().orderPayCancel(AesUtils.encrypt(it.orderNo)!!) } } }
        server.markPaid(order("BR0001", "9.90").orderNo)
        val pending = order("BR0002", "19.90")
        val activity = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val tabs = activity.findViewById<android.view.ViewGroup>(R.id.order_tab_layout)
        assertEquals(listOf("全部", "待支付", "已支付", "已取消"), texts(tabs))
        val all = page(activity, 0)
        waitUntil { rowTexts(all).size >= 2 }
        assertEquals(listOf("订单号：${pending.orderNo}", "待支付", "星河列车", "￥19.90"), rowTexts(all)[0].take(4))
        // The second row is the order paid through markPaid, which the list labels 已完成.
        assertEquals("已完成", rowTexts(all)[1][1])
        // the unpaid row counts down each second
        val countdown = { rows(all)[0].findViewById<TextView>(R.id.orderCountdownText).text.toString() }
        val before = countdown()
        tick(1)
        // Both readings share the prefix and a fixed mm:ss width, so plain string comparison
        // orders them by time left; e.g. "14:59" sorts below "15:00".
        assertTrue(countdown().startsWith("剩余支付时间 14:5") && countdown() < before)
        // scrolling to the end loads page 2
        val adapter = all.recyclerView.adapter as OrderListAdapter
        // The first page holds 20 of the 22 orders. Scrolling to the last row and ticking lays the
        // list out and lets it request page 2, which brings the other 2.
        assertEquals(20, adapter.data.size)
        all.recyclerView.scrollToPosition(adapter.itemCount - 1)
        tick(1)
        waitUntil { adapter.data.size == 22 }
        // pull to refresh shows a new order
        val newer = order("BR0003", "29.90")
        all.recyclerView.scrollToPosition(0)
        tick(1)
        pullToRefresh(all.requireView().findViewById(R.id.swipeLayout))
        waitUntil { rowTexts(all)[0][0] == "订单号：${newer.orderNo}" }
        // cancel asks first, then the order is cancelled
        // (the countdown rebinds the rows each second: the row is tapped as it stands, with no tick first)
        super.tap(rows(all)[1].findViewById(R.id.orderCancelText))
        idle()
        // The confirm dialog belongs to the page fragment, so it is found in childFragmentManager
        // rather than the activity's manager.
        val confirm = dialog<OkCancelDialog>(all.childFragmentManager)
        assertEquals(listOf("确定要取消该订单吗？", "确定", "再想想"), texts(confirm.requireView()))
        // The left button confirms. The row then shows 已取消 in place, and the server stores status
        // 10 for the order.
        tap(confirm.requireView().findViewById(R.id.dialogLeftBtn))
        waitUntil { rowTexts(all)[1][1] == "已取消" }
        assertEquals(10, serverOrders().first { it.orderNo == pending.orderNo }.orderStatus)
        // the 已取消 tab lists cancelled orders only; a tap opens the order's state screen
        tap(tabs.getChildAt(3))
        // once the page animation's frames have run, the first tab's page is out of view: its view
        // went, and the observers with it
        repeat(2) {
            tick(1)
            activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            idle()
        }
        // Both checks show that leaving the tab destroyed the first page's view and removed its
        // loadingLiveData observers.
        assertTrue(all.view == null && !all.mViewModel.loadingLiveData.hasObservers())
        val cancelled = page(activity, 3)
        // The pending order was the last one cancelled, so it heads the cancelled list ahead of
        // the twenty earlier ones.
        waitUntil { rowTexts(cancelled).isNotEmpty() && rowTexts(cancelled)[0][0] == "订单号：${pending.orderNo}" }
        assertTrue(rowTexts(cancelled).all { it[1] == "已取消" })
        tap(rows(cancelled)[0])
        // nextStartedActivity removes the intent from the shadow's queue. The "state" extra
        // carries the server's status 10 for the cancelled order.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OrderStateActivity::class.java.name, started.component!!.className)
        assertEquals(pending.orderNo, started.getStringExtra("order_no"))
        assertEquals(10, started.getIntExtra("state", -1))
    }

    @Test
    fun payScreenShowsTheGoodsChoosesAMethodAndPlacesOneOrder() {
        logIn()
        // The product details come from the server as the details screen gets them, and are passed
        // whole as the "order_state_info" extra.
        val goods = runBlocking { DetailsRepo().reqProductDetail("BR0001").data!! }
        val pay = Robolectric.buildActivity(OrderPayActivity::class.java,
            Intent(context, OrderPayActivity::class.java).putExtra("order_state_info", goods)).setup().get()
        assertTrue(texts(pay.window.decorView).containsAll(listOf("晨曦之城 No.1", "创作者：拾光工作室", "限量：1000份", "￥9.90")))
        // A pay method counts as selected when its check view's background was created from
        // icon_pay_select; the ali option is selected when the screen opens.
        val selected = { id: Int -> shadowOf(pay.findViewById<View>(id).background).createdFromResId == R.mipmap.icon_pay_select }
        assertTrue(selected(R.id.ali_pay_select))
        tap(pay.findViewById(R.id.weixin_pay_rl))
        assertTrue(selected(R.id.weixin_pay_select) && !selected(R.id.ali_pay_select))
        tap(pay.findViewById(R.id.ali_rl))
        assertTrue(selected(R.id.ali_pay_select))
        // a quick double tap sends one order; no Alipay app is installed
        val toasts = ShadowToast.shownToastCount()
        tick(1)
        // The tick above parts these taps from earlier ones, but the two super.tap calls land at
        // the same clock time. ClickDebounce should let only the first through, and single() on
        // the server's orders confirms it.
        repeat(2) { super.tap(pay.findViewById<View>(R.id.order_pay_btn)) }
        waitUntil { ShadowToast.getTextOfLatestToast() == "未安装支付宝！" }
        // settle gives a second order, if one were sent, time to arrive before the counts are
        // checked.
        settle()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        val placed = serverOrders().single()
        // The stored order has the goods' code and price, and status 0.
        assertEquals(listOf("BR0001", "9.90", 0), listOf(placed.goodCode, placed.payPrice, placed.orderStatus))
        // with Alipay installed, paying opens it with the order's pay info
        val alipay = Intent().setData(Uri.parse("alipays://platformapi/startApp"))
        // The package manager shadow now resolves the payment scheme intent to an activity, so the
        // same pay tap finds a handler.
        shadowOf(context.packageManager).addResolveInfoForIntent(alipay, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.eg.android.AlipayGphone"; name = "Alipay" }
        })
        tap(pay.findViewById(R.id.order_pay_btn))
        waitUntil { shadowOf(pay).peekNextStartedActivity() != null }
        // The started intent is the scheme URL with the placed order's payinfo as its qrcode
        // parameter.
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=${placed.payinfo}", shadowOf(pay).nextStartedActivity.dataString)
    }

    @Test
    fun orderStateCountsDownChecksPaymentCopiesValuesAndOpensTheCollection() {
        logIn()
        val o = order("BR0001", "9.90")
        val controller = stateScreen(o)
        val screen = controller.get()
        assertEquals("待支付", text(screen, R.id.order_state))
        assertTrue(texts(screen.window.decorView).containsAll(listOf("晨曦之城 No.1", "￥9.90")))
        val before = text(screen, R.id.order_timer_tv)
        tick(1)
        // As in the list, one tick turns the countdown to 14:5x, and the mm:ss texts compare as
        // strings.
        assertTrue(text(screen, R.id.order_timer_tv).startsWith("14:5") && text(screen, R.id.order_timer_tv) < before)
        // pay again: no Alipay app here
        tap(screen.findViewById(R.id.order_payment_btn))
        assertEquals("您尚未安装支付宝，先去安装支付宝再来下单吧", ShadowToast.getTextOfLatestToast())
        // back on the screen (as from Alipay) it asks, then checks: the billing stand-in says unpaid
        val check = {
            controller.pause().resume()
            idle()
            tap(dialog<PaySureDialog>(screen.supportFragmentManager).requireView().findViewById(R.id.dialogPayOk))
            settle()
        }
        // Pausing and resuming the controller is how the screen sees a return from another app. It
        // then shows PaySureDialog, whose OK button makes it check the order; the first check runs
        // while the server still has the order unpaid.
        check()
        assertEquals("待支付", text(screen, R.id.order_state))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.order_payment_btn).visibility)
        // Once the server has the order paid, the same check shows the collection row and hides
        // the pay button.
        server.markPaid(o.orderNo)
        check()
        waitUntil { screen.findViewById<View>(R.id.order_look).visibility == View.VISIBLE }
        // the countdown, restarted by the unpaid check, stops with the payment
        val stopped = text(screen, R.id.order_timer_tv)
        // A running countdown would have moved by two seconds over two ticks, so an unchanged text
        // proves it stopped.
        tick(2)
        assertEquals(stopped, text(screen, R.id.order_timer_tv))
        assertEquals(listOf("BR0001#0001/1000", "支付宝"), listOf(text(screen, R.id.collectionSerialText), text(screen, R.id.order_pay_type_value)))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.order_payment_btn).visibility)
        // copy actions
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        // The paid order is read back from the server, because its hashCode and metaTxid are the
        // values the copy buttons must match.
        val paid = serverOrders().single { it.orderNo == o.orderNo }
        for ((copy, value) in listOf(R.id.order_info_no_copy to o.orderNo,
            R.id.user_hash_value_copy to paid.hashCode, R.id.order_info_contract_address_copy to paid.metaTxid)) {
            // Each copy button puts its value as the clipboard's first item, replacing the
            // previous copy.
            tap(screen.findViewById(copy))
            assertEquals(value, clipboard.primaryClip!!.getItemAt(0).text.toString())
        }
        // the collection row opens its details
        tap(screen.findViewById(R.id.order_look))
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(CollectionDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets the collection's token id inside the "key_details_bundle"
        // bundle.
        assertTrue(details.getBundleExtra("key_details_bundle")!!.getString("collect_token_id")!!.isNotEmpty())
        // cancel on an unpaid order; an expired countdown shows the cancelled state
        server.setPayWindowSeconds(1)
        val short = stateScreen(order("BR0002", "19.90")).get()
        // The sleep lets that second pass in real time. The two ticks then run the screen's
        // countdown past zero on the looper clock, after which it shows the cancel reason and
        // hides the timer.
        Thread.sleep(1100)
        tick(2)
        waitUntil { text(short, R.id.order_cancel_reason_value) == "超时未支付" }
        assertEquals(View.GONE, short.findViewById<View>(R.id.order_timer_tv).visibility)
    }

    @Test
    fun errorPathsCancelRefusedPayWithoutGoodsAndOffline() {
        logIn()
        // pay without goods info does nothing
        val pay = Robolectric.buildActivity(OrderPayActivity::class.java).setup().get()
        val toasts = ShadowToast.shownToastCount()
        tap(pay.findViewById(R.id.order_pay_btn))
        settle()
        // Neither a toast nor a server order follows: the tap is ignored.
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertTrue(serverOrders().isEmpty())
        // cancel refused by the server: the order was paid meanwhile
        val o = order("BR0001", "9.90")
        val screen = stateScreen(o).get()
        // The order is paid on the server after the screen loaded it, so the screen still offers
        // cancel while the server refuses it.
        server.markPaid(o.orderNo)
        tap(screen.findViewById(R.id.order_cancel_btn))
        // Here the confirm dialog is on the activity's fragment manager, unlike the list page's
        // child dialog.
        tap(dialog<OkCancelDialog>(screen.supportFragmentManager).requireView().findViewById(R.id.dialogLeftBtn))
        waitUntil { ShadowToast.getTextOfLatestToast() == "订单已支付，无法取消" }
        // After the refused cancel, the server keeps status 3 for the paid order.
        assertEquals(3, serverOrders().single().orderStatus)
        // offline: the order list shows its empty view
        setOnline(false)
        val list = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val all = page(list, 0)
        waitUntil { rowTexts(all) == listOf(listOf("暂无订单")) }
    }
}
