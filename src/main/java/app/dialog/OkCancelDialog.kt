/*
 * Shows a confirmation dialog with two labelled buttons. create puts the title and labels in the
 * arguments and the callbacks in fields, initViews copies the labels into the inflated layout, and
 * onActivityCreated sizes the window. The back key and outside touches can't close it, so a button
 * click, which runs that button's callback and then dismisses, is how the user leaves it.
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brilalio.android.util.LogUtils
import com.taolianlian.android.R

class OkCancelDialog : DialogFragment(), View.OnClickListener {

    companion object Factory {

        private val TAG = OkCancelDialog::class.java.simpleName

        /**
         * Returning true from the key listener consumes the event, so matching KEYCODE_BACK keeps
         * the back key from cancelling the dialog.
         */
        fun isBackKey(keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        fun create(
            leftEx: () -> Unit,
            rightEx: () -> Unit,
            title: String,
            ok: String,
            cancelStr: String
        ): OkCancelDialog {
            val dialog = OkCancelDialog()
            dialog.leftCallback = leftEx
            dialog.rightCallback = rightEx
            // Texts go in the arguments bundle, which is kept with the fragment; the callbacks are
            // plain fields and come back null if the fragment is recreated, so a click then only
            // dismisses.
            dialog.arguments = Bundle().apply {
                putString("TAO_LIAN_LIAN_DIALOG_TITLE", title)
                putString("TAO_LIAN_LIAN_DIALOG_OK", ok)
                putString("TAO_LIAN_LIAN_DIALOG_CANCEL", cancelStr)
            }
            return dialog
        }

    }

    private var leftCallback: (() -> Unit)? = null
    private var rightCallback: (() -> Unit)? = null
    private var title: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_ok_cancel_view, container, false).also {
            initViews(it)
            // Requested here, before the returned view becomes the dialog's content, because a
            // window feature can't be requested once content is set.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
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
        dialog?.setCanceledOnTouchOutside(false)
        window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The window spans the screen less one dp_30 margin per side; with a 1080 px screen
            // and dp_30 at 90 px this gives 1080 - 180 = 900 px.
            val width = resources.displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun initViews(view: View) {
        title = view.findViewById(R.id.dialogOkCancelContext)
        arguments?.let {
            view.findViewById<TextView>(R.id.dialogLeftBtn).apply {
                setOnClickListener(this@OkCancelDialog)
                // The fallback label applies only when the key is missing from the arguments; the
                // left button shows the ok text and the right one the cancelStr text.
                text = it.getString("TAO_LIAN_LIAN_DIALOG_OK", "确定")
            }
            view.findViewById<TextView>(R.id.dialogRightBtn).apply {
                setOnClickListener(this@OkCancelDialog)
                text = it.getString("TAO_LIAN_LIAN_DIALOG_CANCEL", "取消")
            }
            title?.text = it.getString("TAO_LIAN_LIAN_DIALOG_TITLE")
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Committing with state loss allowed lets this run after the host saved its state; any
        // IllegalStateException is only logged and the dialog isn't shown.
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
            R.id.dialogLeftBtn -> {
                leftCallback?.invoke()
                dismissAllowingStateLoss()
            }
            R.id.dialogRightBtn -> {
                rightCallback?.invoke()
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    /**
     * Callbacks are cleared after dismissing, so a second tap before removal invokes nothing;
     * dismiss() isn't overridden and leaves them set.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        leftCallback = null
        rightCallback = null
    }

}
