/*
 * Inflates the giveaway input area and turns its get-code button into a 60-second countdown. A tap
 * disables the button, resets countdownTime, and posts a Runnable on the button that decrements
 * the count once per second and shows it as text such as "59s". When the count reaches zero, the
 * Runnable restores the string-resource label and enables the button again.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.taolianlian.android.R
import com.brilalio.android.R as AppR

/**
 * 转赠几页 - 对方信息和验证码输入区域
 */
class GiveAwayInputView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Seconds left; reset to 60 on each tap and decremented by the running countdown.
     */
    var countdownTime = 60 // 60秒倒计时

    init {
        LayoutInflater.from(context).inflate(R.layout.view_collection_giveaway_input, this, true)
        initClickListeners()
    }

    fun initClickListeners() {
        // 获取验证码按钮点击事件
        findViewById<TextView>(AppR.id.getCodeBtn).setOnClickListener {
            onGetCodeClick()
        }
    }

    private fun onGetCodeClick() {
        val getCodeBtn = findViewById<TextView>(AppR.id.getCodeBtn)
        // Disabling blocks further taps, so a click starts only one countdown chain.
        getCodeBtn.isEnabled = false
        countdownTime = 60
        startCountdown()
    }

    /**
     * 开始倒计时
     */
    fun startCountdown() {
        findViewById<TextView>(AppR.id.getCodeBtn).postDelayed(object : Runnable {
            override fun run() {
                val getCodeBtn = findViewById<TextView>(AppR.id.getCodeBtn)
                // Example: starting from 60, the first tick after 1s shows 59s, and the tick 60s
                // after the start reaches 0 and restores the label.
                countdownTime--
                if (countdownTime <= 0) {
                    getCodeBtn.text = context.getString(R.string.collection_giveaway_getcode_text)
                    getCodeBtn.isEnabled = true
                } else {
                    getCodeBtn.text = "${countdownTime}s"
                    // Reposts itself, so the ticks continue every second until the count reaches
                    // zero.
                    getCodeBtn.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

}
