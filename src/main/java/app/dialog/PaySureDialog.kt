/*
 * Shows a two-button dialog in which dialogPayOk runs the complete callback and dialogPayAgain
 * runs the payAgain callback, each followed by a dismiss. create only stores the two callbacks,
 * initViews routes both buttons to onClick, and onActivityCreated sizes the window. With the back
 * key consumed and outside touches off, the buttons are the only way out.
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

class PaySureDialog : DialogFragment(), View.OnClickListener {

    companion object Factory {

        private val TAG = PaySureDialog::class.java.simpleName

        fun isBackKey(keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        /**
         * No arguments are set, so the layout's own texts are shown, and an instance recreated by
         * the fragment manager has null callbacks, leaving each button to only dismiss.
         */
        fun create(
            complete: () -> Unit,
            payAgain: () -> Unit
        ): PaySureDialog {
            val dialog = PaySureDialog()
            dialog.completeCallback = complete
            dialog.payAgainCallback = payAgain
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_sure_state_view, container, false).also {
            initViews(it)
            // Asked for before the returned view is set as the dialog content, the only point at
            // which a window feature can still be requested.
            dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
            // True for KEYCODE_BACK consumes the key, so back never cancels this dialog.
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
            // Width is the screen width minus two dp_30 margins, e.g. 1080 px minus 2 × 90 px
            // gives 900 px, with height wrapping the content.
            val width = resources.displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.dialogPayOk).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogPayAgain).setOnClickListener(this)
    }


    /**
     * Showing after the host saved its state doesn't throw because of commitAllowingStateLoss; any
     * IllegalStateException here is logged and nothing is shown.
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

    private var completeCallback: (() -> Unit)? = null
    private var payAgainCallback: (() -> Unit)? = null
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialogPayOk -> {
                completeCallback?.invoke()
                dismissAllowingStateLoss()
            }
            R.id.dialogPayAgain -> {
                payAgainCallback?.invoke()
                dismissAllowingStateLoss()
            }
            else -> {
            }
        }
    }

    /**
     * Both callbacks are nulled after super runs, so a tap arriving while removal is pending finds
     * nothing to invoke and the lambdas are no longer held.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        completeCallback = null
        payAgainCallback = null
    }

}
