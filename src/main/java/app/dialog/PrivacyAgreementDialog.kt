/*
 * Shows a privacy agreement prompt whose text comes from a string resource passed through
 * PolicyLinkHelper. The agree and disagree buttons each call their callback and then dismiss,
 * which clears both callbacks. Because the back key is consumed and outside touches do not cancel,
 * the dialog closes only through these two buttons.
 */
package app.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.taolianlian.android.R
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.PolicyLinkHelper
import com.brilalio.android.util.StringResUtils

class PrivacyAgreementDialog : DialogFragment(), View.OnClickListener {

    companion object {
        private val TAG = PrivacyAgreementDialog::class.java.simpleName

        /**
         * The callbacks are stored only in fields; no arguments Bundle is set for this dialog.
         */
        fun newInstance(
            complete: () -> Unit,
            cancel: () -> Unit
        ): PrivacyAgreementDialog {
            val privacyAgreement = PrivacyAgreementDialog()
            privacyAgreement.agreeCallback = complete
            privacyAgreement.cancelCallback = cancel
            return privacyAgreement
        }
    }

    private var agreementText: QMUISpanTouchFixTextView? = null
    private var agreeCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_user_privacy_agreement_view, container, false)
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
        // Together with the back key handling, this leaves the two buttons as the only way to
        // close the dialog.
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
        view.findViewById<TextView>(R.id.dialogNoAgreementLogin).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogAgreementLogin).setOnClickListener(this)
        agreementText = view.findViewById(R.id.dialogAgreement)
        agreementText?.let {
            it.setMovementMethodDefault()
            it.setNeedForceEventToParent(true)
            // The resource string and a dark text colour go to PolicyLinkHelper, and its result
            // replaces the view's text.
            it.text = PolicyLinkHelper.linkifyPolicyText(
                StringResUtils.getResString(R.string.a_0008),
                Color.parseColor("#333333")
            )
        }
    }

    /**
     * If the transaction throws IllegalStateException, it is logged and the dialog is not added.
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
            R.id.dialogAgreementLogin -> {
                // The callback is invoked before dismissal because dismissAllowingStateLoss nulls
                // it.
                agreeCallback?.invoke()
                dismissAllowingStateLoss()
            }
            R.id.dialogNoAgreementLogin -> {
                cancelCallback?.invoke()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Nulling both callbacks here stops a second click from invoking agree or cancel again.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        agreeCallback = null
        cancelCallback = null
    }
}
