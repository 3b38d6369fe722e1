/*
 * Shows an app update prompt for an UpdateBean: the title carries its new version and the update
 * log scrolls in the body. newInstance keeps both callbacks in fields and passes the bean through
 * fragment arguments, which bindViews reads back while the view is built. Tapping update calls the
 * complete callback, then installs a cached APK, or downloads it on the IO dispatcher and installs
 * it on the main thread. On a failed download it shows a toast and opens the APK URL instead. The
 * downloading flag stops repeated taps from starting a second download, and dismissing clears both
 * callbacks.
 */
package app.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.AppContextHolder
import com.taolianlian.android.R
import com.brilalio.android.home.beans.UpdateBean
import com.brilalio.android.util.ApkInstaller
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import web.UrlOpener

class AppUpdateDialog : DialogFragment(), View.OnClickListener {
    private var closeButton: ImageView? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var updateBean: UpdateBean? = null
    private var completeCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null
    /**
     * Set true before the download starts and reset on the main thread once it ends, so taps in
     * between skip starting another download.
     */
    private var downloading = false

    companion object {
        private val TAG = AppUpdateDialog::class.java.simpleName

        /**
         * The callbacks live only in this instance's fields, while the bean goes into the
         * arguments Bundle that bindViews reads.
         */
        fun newInstance(
            complete: () -> Unit,
            cancel: () -> Unit,
            appUpdateBean: UpdateBean
        ): AppUpdateDialog {
            val dialog = AppUpdateDialog()
            dialog.completeCallback = complete
            dialog.cancelCallback = cancel
            val bundle = Bundle()
            bundle.putParcelable("TAO_LIAN_LIAN_DIALOG_FORCE_UPDATE", appUpdateBean)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_app_update_view, container, false)
        bindViews(view)
        //去掉标题栏
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        //监听返回按钮
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        dialog?.setCanceledOnTouchOutside(false)
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            //设置窗口背景为透明色
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val screenWidth = resources.displayMetrics.widthPixels
            val margin = resources.getDimensionPixelOffset(R.dimen.dp_30)
            //dialog宽=屏幕宽-2*margin
            val width = screenWidth - 2 * margin
            setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun bindViews(view: View) {
        titleView = view.findViewById(R.id.app_update_title)
        contentView = view.findViewById(R.id.app_update_content)
        //设置消息体的移动方式
        contentView?.movementMethod = ScrollingMovementMethod.getInstance()

        //立即更新按钮
        val updateButton: TextView = view.findViewById(R.id.app_update_btn)
        updateButton.setOnClickListener(this)
        //关闭按钮
        val close: ImageView = view.findViewById(R.id.app_update_close)
        close.setOnClickListener(this)
        closeButton = close
        // updateBean stays null until the view is created, and onClick and startUpdate both read
        // it.
        updateBean = arguments?.getParcelable("TAO_LIAN_LIAN_DIALOG_FORCE_UPDATE")
        updateBean?.apply {
            //强制更新时隐藏关闭按钮
            if (forceUpdate == 1) {
                closeButton?.visibility = View.GONE
            }
            titleView?.text = "APP新版本(V${newVersion})"
            contentView?.text = updateLog
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // The commit allows state loss, so showing after state is saved still adds the dialog;
            // an IllegalStateException from the transaction is only logged and the dialog is not
            // shown.
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            LogUtils.e(TAG, e)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.app_update_btn -> {
                // In forced mode the dialog stays open and the callbacks stay set, so every tap
                // calls complete again and retries the update.
                completeCallback?.invoke()
                startUpdate()

                //非强制更新时可关闭弹窗
                val forceUpdate = updateBean?.forceUpdate == 1
                if (!forceUpdate) {
                    dismissAllowingStateLoss()
                }
            }
            R.id.app_update_close -> {
                cancelCallback?.invoke()
                dismissAllowingStateLoss()
            }
        }
    }

    private fun startUpdate() {
        // With no apkUrl nothing is installed, but the complete callback has already run and a
        // non-forced dialog still closes.
        updateBean?.apkUrl?.let { apkUrl ->
            //安装包已缓存则直接安装，否则下载到缓存后安装；下载失败时提示并打开下载链接
            if (ApkInstaller.isApkCached(apkUrl)) {
                ApkInstaller.installApk(
                    AppContextHolder.getInstance().mainAppContext,
                    apkUrl
                )
            } else if (!downloading) {
                downloading = true
                // This scope is not tied to the fragment, so the download keeps running after a
                // non-forced dialog is dismissed right after this call.
                CoroutineScope(Dispatchers.IO).launch {
                    val downloaded = ApkInstaller.downloadApk(apkUrl)
                    // The flag reset and the install or fallback run on the main thread, so the
                    // flag is changed only on that thread.
                    withContext(Dispatchers.Main) {
                        downloading = false
                        if (downloaded) {
                            ApkInstaller.installApk(AppContextHolder.getInstance().mainAppContext, apkUrl)
                        } else {
                            ToastUtils.postToast("下载失败")
                            UrlOpener.get().openUrl(apkUrl)
                        }
                    }
                }
            }
        }
    }

    /**
     * Clearing after dismissal means any late click finds null callbacks and invokes nothing.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        completeCallback = null
        cancelCallback = null
    }
}
