/*
 * Shows the installed version, whether a newer version is available, a policy agreement text with
 * links, and entry points to the update dialog, the app market page and a hidden web-address
 * dialog. initViews reads the cached update info from UserSession once to set the status label and
 * routes the version row and photo taps to onClick. bindData then sets the title bar, the
 * agreement text and the market tap. A tap on the version row repeats the version comparison and
 * opens AppUpdateDialog only when the installed code is lower. Three photo taps within one second
 * open WebUrlDialog.
 */
package com.brilalio.android.my.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.home.beans.UpdateBean
import com.brilalio.android.my.viewmodel.SettingViewModel
import com.brilalio.android.util.AppVersionUtils
import com.brilalio.android.util.MarketAppChecker
import com.brilalio.android.util.PolicyLinkHelper
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import app.dialog.AppUpdateDialog
import webview.WebUrlDialog

class AboutUsActivity : BaseMvvmActivity<SettingViewModel>() {

    /**
     * Assigned in initViews; bindData dereferences it with !!, so it depends on initViews having
     * run first.
     */
    private var titleBar: TitleBar? = null
    private var markLayout: ConstraintLayout? = null

    // 定义三个参数
    // 定义单击时间间隔（毫秒）
    private val clickIntervalMillis: Long = 1000
    // 定义需要触发的单击次数
    private val clickCountLimit = 3
    // 用于存储最近三次单击事件的时间戳
    private var clickTimes = LongArray(clickCountLimit)

    override fun getLayoutId(): Int = R.layout.activity_aboutus

    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        markLayout = findViewById(R.id.mark_layout)

        findViewById<TextView?>(R.id.tvVersionName)?.apply { text = "星汇" +AppVersionUtils.getVersionName(this@AboutUsActivity) }
        // With no cached update the status label keeps its layout text. newVersionCode must be
        // non-null because !! throws otherwise. Example: installed code 12 and newVersionCode 13
        // gives 12 < 13, so the update prompt is shown.
        UserSession.getUpdate()?.let { update ->
            if (AppVersionUtils.getVersionCode(this@AboutUsActivity) < (update.newVersionCode!!.toLong())) {
                findViewById<TextView?>(R.id.tvName)?.apply { text = "请更新新版本：${update.newVersion}" }
            } else {
                findViewById<TextView?>(R.id.tvName)?.apply { text = "已是最新版本" }
            }
        }
        // Passing this sends both taps to the activity's onClick override below.
        findViewById<ConstraintLayout?>(R.id.clName)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.ivPhoto)?.setOnClickListener(this)
    }

    override fun bindData() {
        titleBar!!.setTitle("关于我们")
        titleBar!!.setUpLeftImage {
            finish()
            false
        }
        // The movement method lets the linkified policy spans react to taps inside the text.
        findViewById<QMUISpanTouchFixTextView>(R.id.tvAgreement)?.apply {
            setMovementMethodDefault()
            this.setNeedForceEventToParent(true)
            text = PolicyLinkHelper.linkifyPolicyText(StringResUtils.getResString(R.string.a_0001), Color.parseColor("#191919"))
        }
        markLayout?.setOnClickListener { openMarket(this) }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.clName -> {
                UserSession.getUpdate()?.let { update ->
                    if (AppVersionUtils.getVersionCode(this) < (update.newVersionCode!!.toLong())) {
                        showDialogAPPUpdateFragment()
                    }
                }
            }

            R.id.ivPhoto -> {
                handleRapidClick("WEB_VIEW")
            }
        }
    }

    /**
     * clickTimes works as a sliding window: each tap shifts the timestamps left and stores the
     * newest at the end, so index 0 holds the tap two taps earlier. Example: taps at 5000, 5400
     * and 5800 give 5000 >= 5800 - 1000, so the dialog opens. Taps at 5000, 5400 and 6200 give
     * 5000 < 5200, so nothing happens. Resetting to zeros makes the next trigger need three fresh
     * taps.
     */
    private fun handleRapidClick(action: String) {
         // 更新单击时间
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()

        // 检查是否连续三次单击在时间间隔内触发了动作
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - clickIntervalMillis)) {
            // 连续三次单击触发了动作，执行相应操作
            // 重置计数器
            clickTimes = LongArray(clickCountLimit)
            showWebViewDialog(action)
        }
    }

    /**
     * Any other action string does nothing.
     */
    private fun showWebViewDialog(action : String) {
        if (action == "WEB_VIEW") {
            WebUrlDialog().show(supportFragmentManager,"SetWebViewFragment")
        }
    }

    // 显示APP更新弹窗
    private fun showDialogAPPUpdateFragment() {
        // Reached only from onClick after getUpdate() returned non-null. The non-null cast would
        // throw if it returned null.
        val update = UserSession.getUpdate() as UpdateBean
        AppUpdateDialog.newInstance({}, {}, update).show(supportFragmentManager, "DialogImportantTipsFragment")
    }

    /**
     * Either branch starts an ACTION_VIEW intent for this package's market details URI with
     * FLAG_ACTIVITY_NEW_TASK. Any exception, such as no app handling the market scheme, is turned
     * into a toast instead of a crash.
     */
    private fun openMarket(context: Context) {
        try {
            if (MarketAppChecker.hasMarketAppInstalled(context)) {
                val marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("market://details?id=${context.packageName}")
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            } else {
                val uri = Uri.parse("market://details?id=${context.packageName}")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(goToMarket)
            }
        } catch (e: Exception) {
            ToastUtils.postToast("无法启动应用市场")
        }
    }
}
