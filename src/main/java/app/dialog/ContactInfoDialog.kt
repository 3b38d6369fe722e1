/*
 * Shows a modal card with two contact values, each with a copy button that puts it on the system
 * clipboard. onCreateView inflates the layout and calls initViews, which routes all three buttons
 * to the shared onClick, resolves the two values from AppSettings and then the UserSession
 * contact, and fetches the ClipboardManager. onActivityCreated then sizes and frames the window.
 * show adds the fragment through its own transaction, and onClick either copies a value and posts
 * a toast, or dismisses. The back key and outside taps are both swallowed, so OK is the only
 * control in the card that closes it.
 */
package app.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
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
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R

class ContactInfoDialog : DialogFragment(), View.OnClickListener {

    companion object {
        /**
         * Used only as the log tag when show catches an IllegalStateException.
         */
        private val TAG = ContactInfoDialog::class.java.simpleName

        /**
         * Takes no arguments: everything shown is read in initViews when the view is created, so
         * it reflects the settings and session at that moment.
         */
        fun newInstance(): ContactInfoDialog {
            return ContactInfoDialog()
        }
    }

    private var qqInfoView: TextView? = null
    private var gzhInfoView: TextView? = null
    /**
     * The values the copy buttons place on the clipboard; they stay null until initViews has run.
     */
    private var qqNumber: String? = null
    private var gzhNumber: String? = null


    /**
     * Stays null when no activity is attached during initViews; the copy branches in onClick reach
     * it only through a safe call.
     */
    private var clipboardManager: ClipboardManager? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because DialogFragment attaches the returned view to its dialog
        // itself.
        val view = inflater.inflate(R.layout.dialog_contact_information_view, container, false)
        initViews(view)
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does only after onCreateView returns.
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
        // Together with the back-key listener, this leaves the OK button as the only way out.
        this.dialog?.setCanceledOnTouchOutside(false)
        window?.let {
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = resources.displayMetrics.widthPixels
            // The dimension is doubled for equal margins on both sides; if it resolves to 90 px on
            // a 1080 px screen, the window is 1080 - 180 = 900 px wide.
            val margin = resources.getDimensionPixelOffset(R.dimen.dp_30) * 2
            window.setLayout(width - margin, WindowManager.LayoutParams.WRAP_CONTENT)

        }
    }


    private fun initViews(view: View) {

        // All three buttons share this fragment as listener; onClick tells them apart by view id.
        view.findViewById<TextView>(R.id.dialogOK).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogQQContactInfoCopy).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialogGZHContactInfoCopy).setOnClickListener(this)


        qqInfoView = view.findViewById<TextView>(R.id.dialogQQContactInfo)
        gzhInfoView = view.findViewById<TextView>(R.id.dialogGZHContactInfo)

        // The copy buttons put the session contact's numbers on the clipboard, the same ones the
        // labels below show; these stored values stand in only while no contact is stored.
        qqNumber = AppSettings.instance.getString(
            "tiao_lian_lian_qq",
            "123456"
        )
        gzhNumber = AppSettings.instance.getString(
            "tao_lian_lian_gzh",
            "暂无"
        )
         val contactBean =  UserSession.getContact()
        // A stored contact overrides both settings values, so the copy buttons follow the session
        // whenever it has one.
        contactBean?.let { qqNumber = it.qq; gzhNumber = it.gzh }


        qqInfoView?.text = String.format(
            StringResUtils.getResString(R.string.a_00027),
            contactBean?.qq
        )

        gzhInfoView?.text = String.format(
            StringResUtils.getResString(R.string.a_00028),
            contactBean?.gzh
        )

        // The service is fetched once here and reused for every copy click.
        activity?.let {
            clipboardManager = it.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
    }

    /**
     * Adds the fragment with commitAllowingStateLoss so showing it after the host saved its state
     * does not throw; any other IllegalStateException from the transaction is logged instead of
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

    /**
     * Clicks on any id other than the three wired buttons fall through and do nothing.
     */
    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.dialogOK -> {
                dismissAllowingStateLoss()
            }
            R.id.dialogQQContactInfoCopy -> {

                // The copied text is the value resolved in initViews, not the label's formatted
                // text.
                val mClipData = ClipData.newPlainText("Label", qqNumber)

                clipboardManager?.setPrimaryClip(mClipData)

                ToastUtils.postToast("复制成功!")
            }
            R.id.dialogGZHContactInfoCopy -> {

                val mClipData = ClipData.newPlainText("Label", gzhNumber)

                clipboardManager?.setPrimaryClip(mClipData)

                ToastUtils.postToast("复制成功!")
            }
        }
    }

    /**
     * Only delegates to super; this dialog holds no callbacks to release.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
