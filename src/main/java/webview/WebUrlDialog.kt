/*
 * Shows a dialog where a URL is typed and, on submit, opened with AppRouter.openH5, after which
 * the dialog is dismissed. onCreateView inflates the layout, wires the submit button to the
 * companion's submitUrl, and makes a tap on the root view dismiss the dialog. onActivityCreated
 * then sizes the window.
 */
package webview

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.taolianlian.android.R

class WebUrlDialog : DialogFragment(), View.OnClickListener {
    private var urlEditText: EditText? = null
    private var submitView: TextView? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.frag_set_webview_url, container, false)
        urlEditText = view.findViewById(R.id.url_ed)
        submitView = view.findViewById<TextView>(R.id.url_ed_submit)?.apply {
            setOnClickListener {
                submitUrl(this@WebUrlDialog)
            }
        }
        view.setOnClickListener(this)
        val window = dialog?.window
        // The !! throws if the fragment has no dialog, for example when it is added as a plain
        // fragment.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width = resources.displayMetrics.widthPixels
            // The width is the screen width minus 160 pixels, so a 1080 px screen gives 920 px;
            // the height wraps the content.
            setLayout(width - 160, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onClick(v: View) {
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private fun submitUrl(dialog: WebUrlDialog) {
            val url = dialog.urlEditText?.text.toString()
            // Empty input shows a toast and leaves the dialog open.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.postToast("请输入url")
                return
            }
            AppRouter.openH5(dialog.requireContext(), url)
            dialog.dismissAllowingStateLoss()
        }
    }
}
