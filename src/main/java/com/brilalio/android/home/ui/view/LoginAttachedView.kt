/*
 * A login prompt banner that inflates its own layout and background and routes two buttons to
 * mLoginAuthListener. The close button calls hideAuthView() and the login button calls
 * onLoginClicked(). Until a listener is set, both buttons do nothing.
 */
package com.brilalio.android.home.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import auth.AuthListener
import com.taolianlian.android.R
import kotlinx.android.synthetic.main.view_login_attarched.*

class LoginAttachedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_login_attarched, this, true)
        setBackgroundResource(R.drawable.bg_login_attarched)
        initListeners()
    }

    private fun initListeners() {
        toCloseBtn.setOnClickListener {
            onCloseClick(this)
        }
        toLoginBtn.setOnClickListener {
            onLoginClick(this)
        }
    }

    // Assigned by the host after construction. The click handlers read it at tap time, so it can
    // be set or replaced later.
    var mLoginAuthListener: AuthListener? = null

    private fun onCloseClick(view: LoginAttachedView) {
        mLoginAuthListener?.hideAuthView()
    }

    private fun onLoginClick(view: LoginAttachedView) {
        mLoginAuthListener?.onLoginClicked()
    }

}
