/*
 * Base for Robolectric tests that drive screens as a user would against a local ApiServer. Each
 * test gets a new server on a free port, with the app's base URL property and Retrofit reset to it
 * and Wi-Fi reported online; stopServer ends it. The UI helpers refuse hidden or disabled views.
 * They pair with waitUntil, which alternates running the main looper with real sleeps, because
 * server answers arrive on background threads and only land once the looper runs.
 */
package com.brilalio.android

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import apiserver.ApiServer
import com.brilalio.android.base.http.RetrofitUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Runs each test against a fresh backend replacement on loopback, with the app pointed at it and the
 * device online.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: ApiServer
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, so tests never collide on a fixed one.
        server = ApiServer.start(0)
        // The property is set before Retrofit is rebuilt so the new client targets this test's
        // port.
        System.setProperty("api.base.url", server.baseUrl())
        RetrofitUtil.initRetrofit()
        setOnline(true)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Offline is a capabilities object with no transport at all on the active network; online
        // adds Wi-Fi.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Lets the main thread run until [done] holds (network answers arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The deadline is checked only after done, so a condition met at the last moment still
            // passes; the sleep gives background threads real time to move on.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A finger's tap: only on a view that is shown and enabled. */
    open fun tap(view: View) {
        check(view.isShown) { "tapped a view that is not shown" }
        check(view.isEnabled) { "tapped a disabled view" }
        view.performClick()
    }

    /** Types [text] into [field] as a keyboard does, a character at a time, over what it held. */
    fun type(field: EditText, text: String) {
        check(field.isShown && field.isEnabled) { "typed into a field that is not shown or enabled" }
        field.requestFocus()
        val keyboard = field.onCreateInputConnection(EditorInfo())!!
        // Selecting everything and committing an empty string clears the old text; the new text
        // then goes in one character per commit, so text watchers see each step.
        keyboard.setSelection(0, field.length())
        keyboard.commitText("", 1)
        text.forEach { keyboard.commitText(it.toString(), 1) }
    }

    /** Visible texts of a view tree, in order. */
    fun texts(view: View): List<String> {
        // A hidden or gone view drops its whole subtree; a TextView, which includes buttons and
        // edit fields, counts as one text and ends the descent.
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString())
        if (view is android.view.ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    /** The class name of the next activity [activity] started, or null. */
    fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /**
     * Logs [mobile] in through the login screen as a user does (SMS code from the server, agreement
     * box, login button); the session and LoginCertLiveData are then set. Returns the token.
     */
    fun logIn(mobile: String = "13800138000"): String {
        val controller = org.robolectric.Robolectric.buildActivity(com.brilalio.android.login.ui.LoginActivity::class.java).setup()
        val login = controller.get()
        type(login.findViewById<android.widget.EditText>(com.taolianlian.android.R.id.tvMobilePhone), mobile)
        tap(login.findViewById<View>(com.taolianlian.android.R.id.sendVerificationCode))
        // The server records the SMS code it issued, so the test reads it from there.
        waitUntil { server.smsCode(mobile) != null }
        type(login.findViewById<android.widget.EditText>(com.taolianlian.android.R.id.tvVerificationCode), server.smsCode(mobile)!!)
        tap(login.findViewById<View>(com.taolianlian.android.R.id.llAgreement))
        tap(login.findViewById<View>(com.taolianlian.android.R.id.tvLoginSub))
        waitUntil { login.isFinishing }
        // The finished login screen is taken through the rest of its lifecycle, then the looper
        // drains whatever that posted.
        controller.pause().stop().destroy()
        idle()
        return com.brilalio.android.util.UserSession.getToken()
    }

    /**
     * Pulls [layout] down as a user does; its spinner starts. The spinner animation's end, which calls
     * the refresh listener, never runs under Robolectric, so the listener is then called as it would.
     */
    fun pullToRefresh(layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        val t = android.os.SystemClock.uptimeMillis()
        val x = layout.width / 2f
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10f, 0))
        // Ten moves of 60 px drag from y 10 to y 610, a 600 px pull that the check below requires
        // to have started refreshing.
        for (i in 1..10) layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, 10f + i * 60, 0))
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x, 610f, 0))
        check(layout.isRefreshing) { "the pull did not start the spinner" }
        // The listener field is private, so reflection reads it to call onRefresh as the skipped
        // animation end would.
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
        (listener as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }
}
