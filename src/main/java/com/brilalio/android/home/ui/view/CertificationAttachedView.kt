/*
 * A banner that inflates its own layout and background and forwards taps on its verify button to
 * mLoginAuthListener.onCertifyClicked(). Taps do nothing until a listener is assigned.
 */
package com.brilalio.android.home.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import auth.AuthListener
import com.taolianlian.android.R
import kotlinx.android.synthetic.main.view_certification_attarched.*

class CertificationAttachedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_certification_attarched, this, true)
        setBackgroundResource(R.drawable.bg_attarched_certification)
        initListeners()
    }

    private fun initListeners() {
        toVerifyBtn.setOnClickListener {
            onVerifyClick(this)
        }
    }

    // Set by the host and kept nullable, so clicks before assignment are ignored.
    var mLoginAuthListener: AuthListener? = null

    private fun onVerifyClick(view: CertificationAttachedView) {
        mLoginAuthListener?.onCertifyClicked()
    }

}
