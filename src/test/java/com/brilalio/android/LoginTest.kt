/*
 * Robolectric tests of LoginActivity and of UserSession.checkLogin, each starting as a guest. The
 * tests type into the phone and code fields, follow when the buttons enable, run the 60 s resend
 * countdown and read the toasts. They then check the stored session and the shared
 * LoginCertLiveData. The correct SMS code is read from the test server with smsCode, so it is
 * known only after the send request has reached the server.
 */
package com.brilalio.android

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.login.ui.LoginActivity
import com.brilalio.android.my.ui.activity.RealNameAuthActivity
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R
import login.LoginAuthBean
import login.LoginCertLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** G1–G2: the login screen and the session checks. */
class LoginTest : AppTestBase() {
    /**
     * Eleven digits, the length that enables the send button. It is also the number that logIn
     * uses in the last test.
     */
    private val mobile = "13800138000"

    @Before
    fun guest() {
        // Resets the shared live data to an empty bean so every test starts as a guest.
        LoginCertLiveData.obtain().value = LoginAuthBean()
    }

    /**
     * Each call builds a new LoginActivity through its full lifecycle.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun LoginActivity.edit(id: Int) = findViewById<EditText>(id)
    private fun LoginActivity.button(id: Int) = findViewById<TextView>(id)

    @Test
    fun smsCodeLoginSavesTheSessionAndCloses() {
        val login = open()
        val send = login.button(R.id.sendVerificationCode)
        // Ten digits, one short, so the send button stays off.
        type(login.edit(R.id.tvMobilePhone), "1380013800")
        assertFalse(send.isEnabled)
        type(login.edit(R.id.tvMobilePhone), "13800138000")
        // The field shows 11 digits in 3-4-4 groups, with spaces: 138 0013 8000.
        assertEquals("138 0013 8000", login.edit(R.id.tvMobilePhone).text.toString())
        assertTrue(send.isEnabled)

        tap(send)
        // The countdown label is read after this wait. The regex accepts anything from 60 down to
        // 50 seconds left, so a few ticks may already have passed.
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        // the countdown runs on the button, and typing does not re-enable it meanwhile
        assertTrue(send.text.matches(Regex("\\((60|5\\d)\\)后重新发送")))
        assertFalse(send.isEnabled)
        type(login.edit(R.id.tvMobilePhone), mobile)
        assertFalse(send.isEnabled)
        // 61 s of looper time outlasts the 60 s countdown, after which the original label and the
        // enabled state return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", send.text.toString())
        assertTrue(send.isEnabled)

        assertFalse(login.button(R.id.tvLoginSub).isEnabled)
        // Login needs a code as well as the phone; the real code is read from the server for this
        // number.
        type(login.edit(R.id.tvVerificationCode), server.smsCode(mobile)!!)
        assertTrue(login.button(R.id.tvLoginSub).isEnabled)
        // Ticks the agreement. Without it, the submit tap only shows a toast, as loginRefusals
        // checks.
        tap(login.findViewById<View>(R.id.llAgreement))
        tap(login.button(R.id.tvLoginSub))
        waitUntil { login.isFinishing }

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The session holds a 32-character token and the phone. The user info's default nickname
        // ends in the phone's last four digits, 8000.
        assertEquals(32, UserSession.getToken().length)
        assertEquals(mobile, UserSession.getPhone())
        assertEquals(mobile, UserSession.getUserInfo()!!.cell_phone)
        assertEquals("用户8000", UserSession.getUserInfo()!!.nick_name)
        // The shared live data carries the same token and user id, and a new account starts
        // unverified.
        val cert = LoginCertLiveData.obtain().value!!
        assertEquals(UserSession.getToken(), cert.token)
        assertEquals(UserSession.getUserId(), cert.userId)
        assertFalse(cert.isAuth)

        // a log-out then a verification, before observers run: the log-out is kept
        LoginCertLiveData.clear()
        // clear and updateAuth both run before idle lets observers run. The final value still has
        // no credentials, so the later updateAuth does not bring back the cleared login.
        LoginCertLiveData.updateAuth(true)
        idle()
        assertFalse(LoginCertLiveData.obtain().value!!.hasCredentials())
    }

    @Test
    fun loginRefusals() {
        val login = open()
        val sub = login.button(R.id.tvLoginSub)
        // phone shorter than 11 digits: neither button enables
        type(login.edit(R.id.tvMobilePhone), "1380013")
        // With a 7-digit phone, even a filled 6-digit code leaves login off.
        type(login.edit(R.id.tvVerificationCode), "123456")
        assertFalse(login.button(R.id.sendVerificationCode).isEnabled)
        assertFalse(sub.isEnabled)

        // agreement unchecked: toast, nothing sent
        type(login.edit(R.id.tvMobilePhone), mobile)
        // The full number and a code make login enabled, but the agreement is still unticked.
        type(login.edit(R.id.tvVerificationCode), "123456")
        tap(sub)
        idle()
        assertEquals("请阅读并同意《用户协议》与《隐私协议》", ShadowToast.getTextOfLatestToast())

        // wrong code: the server's message, the screen stays
        tap(login.findViewById<View>(R.id.llAgreement))
        // With the agreement ticked, 123456 reaches the server and is rejected; the toast is the
        // server's message.
        tap(sub)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }

        // offline
        setOnline(false)
        // Offline, the send request is not made: a toast is shown and the server holds no code for
        // the number.
        tap(login.button(R.id.sendVerificationCode))
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络未连接" }
        assertEquals(null, server.smsCode(mobile))
        // Cleared so that the next wait cannot be met by the toast already shown.
        ShadowToast.reset()
        tap(sub)
        waitUntil { ShadowToast.getTextOfLatestToast() == "网络未连接" }

        // After all the refusals nothing is stored: the screen stays, the token is empty and there
        // are no credentials.
        assertFalse(login.isFinishing)
        assertEquals("", UserSession.getToken())
        assertFalse(LoginCertLiveData.obtain().value!!.hasCredentials())
    }

    @Test
    fun checkLoginSendsGuestsToLoginAndUnverifiedUsersToRealName() {
        var home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // As a guest, checkLogin returns false. With isJump it also starts LoginActivity; without
        // it, it only shows a toast.
        assertFalse(UserSession.checkLogin(home, isJump = true))
        assertEquals(LoginActivity::class.java.name, nextStarted(home))
        assertFalse(UserSession.checkLogin(home))
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())

        logIn(mobile)
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        // Logged in but not verified, checkLogin still returns false, and the jump goes to
        // real-name verification instead.
        assertFalse(UserSession.checkLogin(home, isJump = true))
        assertEquals(RealNameAuthActivity::class.java.name, nextStarted(home))
        assertFalse(UserSession.checkLogin(home))
        assertEquals("请先完成实名认证", ShadowToast.getTextOfLatestToast())
        // isVerifyAuth = false skips the verification check, so a logged-in user passes.
        assertTrue(UserSession.checkLogin(home, isVerifyAuth = false))
    }
}
