/*
 * Runs a phone-and-code login screen: the user types an 11-digit phone number, requests a code,
 * types it and submits, while a main-thread Handler blocks resending during a countdown. Clicks go
 * through onClick to LoginViewModel, whose sendVeriCode and loginBean LiveData are observed in
 * bindData and come back as toasts or a saved session. countdownSeconds is shared state: the phone
 * watcher reads it to decide whether the send button may be enabled, and the handler counts it
 * down and puts it back to 60 when a countdown ends.
 */
package com.brilalio.android.login.ui

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.login.bean.LoginBean
import com.brilalio.android.login.viewmodel.LoginViewModel
import com.brilalio.android.util.DataStoreManager
import com.brilalio.android.util.PhoneInputFormatter
import com.brilalio.android.util.PolicyLinkHelper
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R

import com.brilalio.android.util.LogUtils

class LoginActivity : BaseMvvmActivity<LoginViewModel>() {

    private var backButton: ImageView? = null
    /**
     * Seconds left in the resend countdown, and 60 when none is running; only countdownHandler
     * changes it.
     */
    private var countdownSeconds = 60
    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViews() {
        super.initViews()
        // The view lookups are nullable here, so a layout without these ids just leaves that click
        // unset.
        backButton = findViewById<ImageView?>(R.id.ivBack)?.also { it.setOnClickListener(this) }
        findViewById<LinearLayout?>(R.id.llAgreement)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.tvLoginSub)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.sendVerificationCode)?.setOnClickListener(this)

        // PhoneInputFormatter may insert spaces while typing, which is why every later read of
        // this field strips " " before checking for 11 digits.
        PhoneInputFormatter.setupPhoneInput(findViewById<EditText>(R.id.tvMobilePhone))
        findViewById<EditText>(R.id.tvMobilePhone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // 每次输入变化，都更新 sendVerificationButton 状态
                val sendBtn = findViewById<TextView>(R.id.sendVerificationCode)
                // A value of 60 means no countdown is running. The send button is enabled only for
                // an 11-digit number (spaces of the grouping dropped) while idle, so typing cannot re-enable it
                // mid-countdown.
                sendBtn.isEnabled = (findViewById<EditText>(R.id.tvMobilePhone).text.toString()
                    .replace(" ", "").length == 11) && countdownSeconds == 60
            }
        })
        findViewById<EditText>(R.id.tvVerificationCode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Spaces are removed so a formatted number such as "138 0013 8000" counts as 11
                // digits.
                val phone = findViewById<EditText>(R.id.tvMobilePhone).text.toString().replace(" ", "")

                // Login is enabled only with an 11-digit phone and a non-empty code.
                // This is rechecked only when the code field changes.
                if (phone.length == 11 &&
                    findViewById<EditText>(R.id.tvVerificationCode).text.toString().trim { it <= ' ' }.isNotEmpty()
                ) {
                    // The enabled state is also shown through the text color and background.
                    findViewById<TextView>(R.id.tvLoginSub).apply {
                        isEnabled = true
                        setTextColor(ContextCompat.getColor(this@LoginActivity,R.color.bg_color_ff1a1a1a))
                        setBackgroundResource(R.drawable.but_shape_color_ffe0ad_ffcf88_corner_360)
                    }
                } else {
                    findViewById<TextView>(R.id.tvLoginSub).apply {
                        isEnabled = false
                        setTextColor(ContextCompat.getColor(this@LoginActivity,R.color.bg_color_FF656262))
                        setBackgroundResource(R.drawable.bg_ff444444_radius360)
                    }
                }
            }
        })

        // Touches on the agreement text are forced to its parent, so tapping outside a policy link
        // still reaches the llAgreement click that toggles the checkbox.
        findViewById<QMUISpanTouchFixTextView>(R.id.tvAgreement)?.apply {
            setMovementMethodDefault()
            setNeedForceEventToParent(true)
            text = PolicyLinkHelper.linkifyPolicyText(
                StringResUtils.getResString(R.string.login_agreement),
                Color.parseColor("#191919")
            )
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            // Toggling the box from the whole row gives a larger tap target than the checkbox
            // alone.
            R.id.llAgreement -> {
                findViewById<CheckBox>(R.id.loginCheckBox).apply {
                    isChecked = !isChecked
                }
            }

            R.id.sendVerificationCode -> {
                val mobilePhone = findViewById<EditText>(R.id.tvMobilePhone).text.toString().replace(" ", "")
                LogUtils.log(this, "tvVerificationCode  mobilePhone  $mobilePhone")
                // The countdown starts before the request returns, so the button is locked even if
                // the request fails; the failure only shows as a toast through
                // showVerificationResult.
                if (mobilePhone.length == 11) {
                    countdownHandler.sendEmptyMessage(0)
                    mViewModel.sendVerificationCode(mobilePhone)
                }
            }

            // The submit button only gets enabled for 11 digits plus a code, but the agreement
            // checkbox is checked only here, on click.
            R.id.tvLoginSub -> {
                if (!findViewById<CheckBox>(R.id.loginCheckBox).isChecked) {
                    ToastUtils.postToast("请阅读并同意《用户协议》与《隐私协议》")
                    return
                }
                val mobilePhone = findViewById<EditText>(R.id.tvMobilePhone).text.toString().replace(" ", "")
                val code =
                    findViewById<EditText>(R.id.tvVerificationCode).text.toString().trim()
                // "1001" and the loaded Oaid value are passed through as given; the string
                // template turns a null Oaid into the text "null".
                mViewModel.login(
                    mobilePhone, code, "1001", "${
                        DataStoreManager.loadOaid()
                    }"
                )
            }
        }
        super.onClick(v)
    }

    /**
     * Both observers are tied to this activity's lifecycle, so results that arrive after it is
     * destroyed are not delivered.
     */
    override fun bindData() {
        mViewModel.sendVeriCode.observe(this) { result ->
            showVerificationResult(result)
        }
        mViewModel.loginBean.observe(this) { result ->
            handleLoginResult(result)
        }
    }

    private fun showVerificationResult(result: BaseData<String>) {
        // The server message is shown once, whatever the code.
        ToastUtils.postToast(result.msg)
    }

    /**
     * Only code 1 counts as success. Any other code leaves the user on the screen with just the
     * server message.
     */
    private fun handleLoginResult(result: BaseData<LoginBean>) {
        when (result.code) {
            1 -> {
                // A null data gives the text "null" through the template, and that text is what
                // gets saved.
                UserSession.saveUserId("${result.data?.id}") // Save user ID
                UserSession.saveToken("${result.data?.token}") // Save token
                // The phone is read back from the field at the time the result arrives, not from
                // the value that was sent.
                val mobilePhone = findViewById<EditText>(R.id.tvMobilePhone).text.toString().replace(" ", "")
                UserSession.saveUserInfo(result.data?.user)
                UserSession.savePhone(mobilePhone)
                finish()
            }
        }
        // The message is shown on every result, success included, after finish() has been called.
        ToastUtils.postToast(result.msg)
        LogUtils.log(this, "")
    }

    // Ticks the resend countdown on the send button once per second
    private var countdownHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Clearing any queued tick first keeps one chain of delayed messages, so an extra
            // sendEmptyMessage cannot make the countdown run twice as fast.
            removeMessages(0)
            findViewById<TextView>(R.id.sendVerificationCode).apply {
                text = "(" + countdownSeconds + ")后重新发送"
                setTextColor(
                    ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.bg_color_BBBBBB
                    )
                )


                // Keeps the button disabled while a countdown is in progress, from the first tick.
                if (countdownSeconds in 0..60) {
                    isEnabled = false
                    setTextColor(
                        ContextCompat.getColor(
                            this@LoginActivity,
                            R.color.bg_color_BBBBBB
                        )
                    )
                }
            }

            // Example: the first tick shows (60) and leaves 59. The tick that shows (0) takes the
            // value to -1, and the reset branch then runs in that same call, about 60 seconds
            // after the start.
            countdownSeconds--
            if (countdownSeconds < 0) {
                removeMessages(0)
                findViewById<TextView>(R.id.sendVerificationCode).apply {
                    text = "获取验证码"
                    setTextColor(
                        ContextCompat.getColor(
                            this@LoginActivity,
                            R.color.bg_color_fff4d199
                        )
                    )
                    isEnabled = true
                }

                // Going back to 60 lets the phone watcher enable the send button again.
                countdownSeconds = 60
            } else {
                // Each tick schedules the next only after updating the view, about one second
                // later on the main looper.
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    override fun onDestroy() {
        // Dropping queued ticks stops the handler from touching this activity's views after it is
        // destroyed.
        countdownHandler.removeMessages(0)
        super.onDestroy()
    }

}
