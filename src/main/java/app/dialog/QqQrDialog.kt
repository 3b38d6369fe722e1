/*
 * Shows the QR image held by the session's contact in a dialog that an outside touch can cancel
 * but the back key can't. initViews reads the contact from UserSession, loads contact.qqGroupQr
 * into the image and attaches a long-click listener that passes contact.qqGroupKey to
 * ClipboardUtils.joinGroup through the companion helpers. With no contact, the image stays empty
 * and long presses do nothing here.
 */
package app.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brilalio.android.home.beans.Contact
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.ClipboardUtils
import com.brilalio.android.util.loadRoundImage
import com.taolianlian.android.R

class QqQrDialog : DialogFragment(), View.OnClickListener {

    companion object Factory {

        private val TAG = QqQrDialog::class.java.simpleName

        fun isBackKey(keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        fun create(): QqQrDialog {
            return QqQrDialog()
        }

        /**
         * Always returns true, so the long press is consumed whether or not a key was passed on.
         */
        fun onQrLongClick(contact: Contact, dialog: QqQrDialog, view: View): Boolean {
            copyQqGroupKey(contact, dialog)
            return true;
        }

        private fun copyQqGroupKey(contact: Contact, dialog: QqQrDialog) {
            // A null qqGroupKey skips the call; otherwise the dialog's activity, which is null
            // once the fragment is detached, is passed along as is.
            contact.qqGroupKey?.let {
                ClipboardUtils.joinGroup(dialog.activity, it)
            }
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_qq_qr_code_view, container, false).also {
            initViews(it)
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            // Consuming KEYCODE_BACK here keeps the back key from dismissing the dialog.
            dialog?.setOnKeyListener { _, keyCode: Int, _ ->
                isBackKey(
                    keyCode
                )
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        // Unlike the back key, which the key listener consumes, a touch outside the window cancels
        // this dialog.
        dialog?.setCanceledOnTouchOutside(true)
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Same sizing as the other dialogs: screen width less two dp_30 margins, e.g. 1080 - 2
            // × 90 = 900 px.
            val width = resources.displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private var qrImage: ImageView? = null

    private fun initViews(view: View) {
        qrImage = view.findViewById<ImageView>(R.id.qq_qr_code_img)
        // The contact is read once per inflation, so a contact stored in the session later only
        // shows when the view is created again.
        UserSession.getContact()?.let { contact ->
            contact.qqGroupQr?.let {
                // A null qqGroupQr leaves the image unloaded, yet the long-click listener below is
                // still attached.
                qrImage?.loadRoundImage(it, 5F)
            }
            qrImage?.setOnLongClickListener { onQrLongClick(contact, this, it) }
        }
    }

    /**
     * commitAllowingStateLoss avoids the exception for a host that has saved its state; any
     * IllegalStateException still raised is logged and the dialog isn't shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            LogUtils.e(TAG, e)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            else -> {
            }
        }
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

}
