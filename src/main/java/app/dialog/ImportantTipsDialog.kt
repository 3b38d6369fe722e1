/*
 * Shows a modal notice whose text carries policy links and reports the user's choice through two
 * lambdas. newInstance stores the confirm and cancel callbacks on the instance; initViews makes
 * the text view respond to link taps and fills it; onClick runs the matching callback and then
 * dismisses. dismissAllowingStateLoss drops both references afterwards, so once the dialog is
 * dismissed neither callback can run again. The back key and outside taps are swallowed, so the
 * two buttons are the ways out.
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
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.PolicyLinkHelper
import com.brilalio.android.util.StringResUtils
import com.taolianlian.android.R

class ImportantTipsDialog : DialogFragment(), View.OnClickListener {

    companion object {
        private val TAG = ImportantTipsDialog::class.java.simpleName


        /**
         * The callbacks live in plain fields, not the arguments bundle, so an instance the system
         * recreates through the no-arg constructor has null callbacks and its buttons only
         * dismiss.
         */
        fun newInstance(
            complete: () -> Unit,
            cancel: () -> Unit
        ): ImportantTipsDialog {
            val contentDialog = ImportantTipsDialog()
            contentDialog.completeCallback = complete
            contentDialog.cancelCallback = cancel
            return contentDialog
        }
    }

    private var importantTipsView: QMUISpanTouchFixTextView? = null

    private var completeCallback: (() -> Unit)? = null

    private var cancelCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_important_tips_view, container, false)
        initViews(view)
        // Requested before DialogFragment sets the dialog's content view, which happens after
        // onCreateView returns.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Consume the back key so it does not close the dialog
        dialog?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = this.dialog?.window
        // With the back-key listener above, only the two buttons can close the dialog.
        this.dialog?.setCanceledOnTouchOutside(false)
        window?.let {
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = resources.displayMetrics.widthPixels
            // Doubled for equal side margins; the window spans the screen width minus both margins
            // and wraps its content vertically.
            val margin = resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            window.setLayout(width - margin, WindowManager.LayoutParams.WRAP_CONTENT)

        }
    }


    private fun initViews(view: View) {
        importantTipsView = view.findViewById(R.id.dialogImportantTips)
        view.findViewById<TextView>(R.id.dialogOK).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogCancel).setOnClickListener(this)

        importantTipsView?.apply {
            // The default movement method lets the text's link spans receive taps, and forcing
            // events to the parent keeps touches outside the links going to the enclosing views.
            setMovementMethodDefault()
            setNeedForceEventToParent(true)
            val content = StringResUtils.getResString(R.string.a_00024)
            // The resource text is passed through the helper along with a dark grey color, and its
            // result replaces the plain text.
            text = PolicyLinkHelper.linkifyPolicyText(
                content,
                Color.parseColor("#333333")
            )
        }

    }

    /**
     * commitAllowingStateLoss lets the dialog be shown after the host saved its state; an
     * IllegalStateException from the transaction is logged rather than thrown.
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

            R.id.dialogOK -> {
                // The callback runs before dismissal because dismissAllowingStateLoss nulls both
                // fields; reversing the order would make this call a no-op.
                completeCallback?.invoke()
                dismissAllowingStateLoss()
            }
            R.id.dialogCancel -> {
                cancelCallback?.invoke()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Clearing the lambdas releases whatever they capture from the caller and keeps a late second
     * click from invoking them again.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        this.completeCallback = null
        this.cancelCallback = null
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
