/*
 * Collects a name and an ID number for real-name verification, and shows the login phone and a
 * support contact. One TextWatcher on both inputs keeps the submit button enabled and styled only
 * while the inputs pass the length check. Submit sends the trimmed values to verifyRealName. When
 * verifyName reports code 1, the observer sets is_real to 1 in the saved user info and closes the
 * screen. The server message is toasted in either case.
 */
package com.brilalio.android.my.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.viewmodel.RealNameAuthViewModel
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R

class RealNameAuthActivity : BaseMvvmActivity<RealNameAuthViewModel>() {
    var backButton: ImageView? = null
    var nameInput: EditText? = null
    var cardIdInput: EditText? = null
    var submitButton: TextView? = null
    var phoneText: TextView? = null
    var contactText: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_realname_auth

    override fun initViews() {
        super.initViews()
        backButton = findViewById(R.id.ivBack)
        nameInput = findViewById(R.id.tvName)
        cardIdInput = findViewById(R.id.tvCardId)
        phoneText = findViewById(R.id.tvLoginPhone)
        contactText = findViewById(R.id.tvContact)
        submitButton = findViewById(R.id.tvLoginSub)
        backButton?.setOnClickListener(this)
        submitButton?.setOnClickListener(this)

        val userInfo = UserSession.getUserInfo()
        // The session phone is used when cell_phone is null or empty. For example, an empty
        // cell_phone shows the value from UserSession.getPhone().
        val phoneNumber = if (userInfo?.cell_phone.isNullOrEmpty()) UserSession.getPhone() else userInfo?.cell_phone
        phoneText?.text = "当前登录手机号：${phoneNumber}"

        val contactInfo = UserSession.getContact()
        contactText?.text = "实名验证遇到问题，可联系客服处理。\n客服QQ:${contactInfo?.qq}"

        // Only afterTextChanged does work. The button state is set on edits only, so before the
        // first edit it is whatever the layout gives.
        val inputWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Both fields have this watcher, so the button state is re-checked whenever either
            // text changes. Trimming drops characters up to ' ' at both ends; the
            // button is enabled only for exactly 18 remaining characters together with a non-empty
            // name.
            override fun afterTextChanged(s: Editable?) {
                val name = nameInput?.text.toString().trim { it <= ' ' }
                val cardId = cardIdInput?.text.toString().trim { it <= ' ' }
                // A 17-character card ID keeps the button disabled even with a name, and an
                // 18-character ID with an empty name does too.
                if (cardId.length == 18 && name.isNotEmpty()) {
                    submitButton?.isEnabled = true
                    submitButton?.setTextColor(ContextCompat.getColor(this@RealNameAuthActivity, R.color.bg_color_ff1a1a1a))   // 文字颜色黑色
                    submitButton?.setBackgroundResource(R.drawable.but_shape_color_ffe0ad_ffcf88_corner_360)  // 按钮背景色
                } else {
                    submitButton?.isEnabled = false
                    submitButton?.setTextColor(ContextCompat.getColor(this@RealNameAuthActivity, R.color.bg_color_FF656262))
                    submitButton?.setBackgroundResource(R.drawable.bg_ff444444_radius360)  // 按钮背景色
                }
            }
        }
        // Registering the same watcher instance on both fields makes any edit re-check both values
        // together.
        cardIdInput?.addTextChangedListener(inputWatcher)
        nameInput?.addTextChangedListener(inputWatcher)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            R.id.tvLoginSub -> {
                // The values are trimmed again with Kotlin's default whitespace test, and these
                // trimmed strings are what the request carries.
                val name = nameInput?.text.toString().trim()
                val cardId = cardIdInput?.text.toString().trim()
                mViewModel.verifyRealName(cardId, name)
            }
        }
        // The base handler is called for every click, after this screen's own handling, including
        // after finish().
        super.onClick(v)
    }

    /**
     * Only registers the observer. No request is made until the user submits.
     */
    override fun bindData() {
        mViewModel.verifyName.observe(this) { handleVerifyResult(it) }
    }

    private fun handleVerifyResult(it: BaseData<*>?) {
        // Success needs a non-null result with code 1. Only then is the saved user info updated
        // and the screen finished.
        if (it != null && it.code == 1) {
            val info = UserSession.getUserInfo()
            if (info != null) {
                info.is_real = 1
            }
            UserSession.saveUserInfo(info)
            finish()
        }
        ToastUtils.postToast(it!!.msg!!)
    }
}
