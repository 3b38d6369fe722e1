/*
 * Shows a full-screen share dialog for an H5ShareBean passed in through newInstance. initViews
 * reads the bean and builds a share link from its content plus an encrypted invite code. It then
 * loads the top image and draws a QR code for that link on an IO coroutine, and sets both views on
 * Main. Taps either close the dialog, copy the same link to the clipboard, or capture the content
 * layout into a saved image and report the result by toast. The back key and outside taps are
 * swallowed, so only the cancel and copy actions close it.
 */
package com.brilalio.android.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope

import com.taolianlian.android.R
import com.brilalio.android.library.webview.router.bean.H5ShareBean
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.QrCodeUtils
import com.brilalio.android.util.ScreenCapture
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UiUtils
import com.brilalio.android.util.UserSession

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import app.AppManager

class DialogShareFragment : DialogFragment(), View.OnClickListener {

    /**
     * The view captured by the download action; it is null until initViews has run.
     */
    private var contentLayout: LinearLayout? = null

    private var topImage: ImageView? = null

    private var qrImage: ImageView? = null

    /**
     * Stays null when there are no arguments or no parcelable under the key; then no QR is drawn
     * and the copy action only dismisses.
     */
    private var shareBean: H5ShareBean? = null

    /**
     * Taken from AppManager's current activity, not this fragment's context; if there is none it
     * stays null, and copy skips the clipboard but still shows its toast.
     */
    private var clipboardManager: ClipboardManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_share_view, container, false)
        initViews(view)
        // Requested here because a window feature must be set before the dialog's content view is
        // installed, which happens after onCreateView returns.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The listener fires for both key down and key up, and isBackKey consumes both for the
        // back key.
        dialog?.setOnKeyListener { _, keyCode: Int, _: KeyEvent? ->
            isBackKey(keyCode)
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window: Window? = dialog?.window
        // Together with the back-key listener, this leaves the cancel and copy actions as the only
        // ways to close the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // With zero decor padding and a transparent background, the window fills the screen,
            // and the inflated layout alone decides what is visible.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun initViews(view: View) {
        AppManager.getInstance().currentActivity()?.let {
            clipboardManager = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        contentLayout = view.findViewById(R.id.share_content_layout)
        view.findViewById<TextView>(R.id.share_cancel).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.share_url_ll).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.share_download_ll).setOnClickListener(this)
        topImage = view.findViewById(R.id.share_top_iv)
        qrImage = view.findViewById(R.id.share_zxing_iv)

        arguments?.let { bundle ->
            shareBean = bundle.getParcelable("TAO_LIAN_LIAN_DIALOG_H5SHARE")
            //生成二维码
            val logoBitmap =
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
            shareBean?.let {
                // For content a/b the link becomes a/b?invite_code= followed by the encrypted
                // code; onClick builds the same string again for copying.
                val url =
                    it.content + "?invite_code=${AesUtils.encrypt(UserSession.getInviteCode())}"
                // The image load and QR generation run off the main thread, and the views are only
                // touched on Main below; the work ends with this dialog.
                lifecycleScope.launch(Dispatchers.IO) {
                    // A missing image URL is passed as an empty string.
                    val drawable = CoilUtils.loadDrawable(it.image ?: "")
                    // The code is rendered as a 60 dp by 60 dp bitmap, black on white.
                    val qrCodeBitmap = QrCodeUtils.createQrCode(
                        url,
                        UiUtils.dpToPx(60f),
                        UiUtils.dpToPx(60f),
                        "UTF-8",
                        "H",
                        "1",
                        Color.BLACK,
                        Color.WHITE,
                        logoBitmap,
                        0.2f
                    )
                    withContext(Dispatchers.Main) {
                        // Set as a background rather than a source, so the drawable stretches to
                        // the view's bounds.
                        topImage?.background = drawable
                        qrImage?.setImageBitmap(qrCodeBitmap)
                    }
                }
            }
        }
    }

    /**
     * 加了一个判断，所以需要重写一下show方法
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            // Allowing state loss lets show run after onSaveInstanceState without throwing, at the
            // cost that the dialog may not be restored.
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            LogUtils.e(TAG, e)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.share_cancel -> dismissAllowingStateLoss()
            R.id.share_url_ll -> {
                shareBean?.let {
                    val url =
                        it.content + "?invite_code=${AesUtils.encrypt(UserSession.getInviteCode())}"
                    val mClipData = ClipData.newPlainText("Label", url)
                    clipboardManager?.setPrimaryClip(mClipData)
                    ToastUtils.postToast("\u590d\u5236\u6210\u529f!")
                }
                // Dismisses whether or not a bean was present.
                dismissAllowingStateLoss()
            }
            R.id.share_download_ll -> {
                // The dialog stays open while this runs, and the coroutine ends with the
                // fragment's lifecycle.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        var isSuc = false
                        // With no window, isSuc stays false and the failure toast is shown.
                        dialog?.window?.let { window ->
                            // The capture may answer later on the main thread (or never, when
                            // the copy fails), so its result is awaited for up to 5 s.
                            val saved = CompletableDeferred<Boolean>()
                            // If contentLayout is null, the !! throws, and the catch below turns
                            // that into the failure toast.
                            ScreenCapture.captureView(contentLayout!!, window) {
                                val fileSave =
                                    ScreenCapture.saveBitmapToCache(activity, it)
                                // Success depends only on the media-store insert of the cached
                                // file that saveBitmapToCache returns as first.
                                saved.complete(ScreenCapture
                                    .insertImageToMediaStore(activity, fileSave.first))
                            }
                            // A timeout yields null, which counts as failure.
                            isSuc = withTimeoutOrNull(5000) { saved.await() } ?: false
                        }
                        withContext(Dispatchers.Main) {
                            if (isSuc) {
                                ToastUtils.postToast("\u4fdd\u5b58\u6210\u529f")
                            } else {
                                ToastUtils.postToast("\u4fdd\u5b58\u5931\u8d25")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        withContext(Dispatchers.Main) {
                            ToastUtils.postToast("\u4fdd\u5b58\u5931\u8d25")
                        }
                    }
                }
            }
        }
    }

    /**
     * Only defers to the base class; cancel and copy both close through this state-loss-tolerant
     * path.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = DialogShareFragment::class.java.simpleName

        /**
         * The argument key here must match the one initViews reads, or shareBean stays null.
         */
        fun newInstance(h5ShareBean: H5ShareBean): DialogShareFragment {
            val fragment = DialogShareFragment()
            val args = Bundle()
            args.putParcelable("TAO_LIAN_LIAN_DIALOG_H5SHARE", h5ShareBean)

            fragment.arguments = args
            return fragment
        }

        /**
         * 消息是否可以拦截(点击back键不让其消失)
         */
        fun isBackKey(keyCode: Int): Boolean {
            // KEYCODE_BACK returns true, so the key is consumed and the dialog stays; any other
            // key returns false and gets default handling.
            return if (keyCode == KeyEvent.KEYCODE_BACK) {
                true
            } else {
                false
            }
        }
    }
}
