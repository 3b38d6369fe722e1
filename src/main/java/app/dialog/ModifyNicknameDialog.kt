/*
 * Edits a nickname in a modal dialog and hands the non-empty result back to the caller.
 * newInstance keeps the two callbacks in fields and the current nickname in the arguments bundle,
 * and initViews copies that argument into the input. On OK, onClick reads the input, rejects an
 * empty value with a toast while keeping the dialog open, otherwise passes the text to the
 * complete callback and dismisses. Cancel runs its callback and dismisses, and dismissal clears
 * both callbacks. The back key and outside taps are swallowed, so only the two buttons close it.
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
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.taolianlian.android.R

class ModifyNicknameDialog : DialogFragment(), View.OnClickListener {

    companion object {
        private val TAG = ModifyNicknameDialog::class.java.simpleName


        /**
         * The nickname goes into the arguments bundle, which the fragment framework restores on
         * recreation; the callbacks are plain fields and come back null.
         */
        fun newInstance(
            complete: (newName: String) -> Unit,
            cancel: () -> Unit,
            nickname: String
        ): ModifyNicknameDialog {
            val contentDialog = ModifyNicknameDialog()
            contentDialog.completeCallback = complete
            contentDialog.cancelCallback = cancel

            val args = Bundle()
            // This key must match the one read in initViews.
            args.putString("TAO_LIAN_LIAN_DIALOG_NICKNAME", nickname)
            contentDialog.arguments = args

            return contentDialog
        }
    }

    private var nicknameInput: EditText? = null

    private var completeCallback: ((String) -> Unit)? = null

    private var cancelCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_modify_nickname_view, container, false)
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
        this.dialog?.setCanceledOnTouchOutside(false)
        window?.let {
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = resources.displayMetrics.widthPixels
            val margin = resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            // Same sizing as the other dialogs: full screen width minus the doubled dimension on
            // each side, content height.
            window.setLayout(width - margin, WindowManager.LayoutParams.WRAP_CONTENT)

        }
    }


    private fun initViews(view: View) {
        nicknameInput = view.findViewById<EditText>(R.id.dialogNicknameET)
        view.findViewById<TextView>(R.id.dialogOK).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogCancel).setOnClickListener(this)

        // With no arguments the input stays empty; a bundle without the key yields an empty
        // string.
        arguments?.let {
            nicknameInput?.setText(
                it.getString(
                    "TAO_LIAN_LIAN_DIALOG_NICKNAME",
                    ""
                )
            )
        }

    }

    /**
     * Allows showing after the host saved its state; transaction failures are logged instead of
     * crashing the caller.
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

                // When no complete callback is set, as after recreation, validation is skipped and
                // OK only dismisses.
                completeCallback?.let {

                    val newName = nicknameInput?.text.toString()

                    // The return exits onClick entirely, skipping dismissal: a user who clears the
                    // field and taps OK sees the toast and can keep typing.
                    if (StringUtils.isEmpty(newName)) {
                        ToastUtils.postToast("昵称不可为空")
                        return
                    }

                    // Invoked before dismissal, since dismissAllowingStateLoss nulls the callback
                    // fields.
                    it(newName)
                }

                dismissAllowingStateLoss()
            }
            R.id.dialogCancel -> {
                cancelCallback?.invoke()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Clearing both lambdas releases what they capture and stops later clicks from reaching the
     * caller.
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
