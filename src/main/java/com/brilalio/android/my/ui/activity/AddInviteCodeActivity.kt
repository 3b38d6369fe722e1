/*
 * Lets the user enter an invite code and submit it. A TextWatcher enables the submit button and
 * gives it the active colours only while the trimmed input is longer than one character. Tapping
 * the button sends the trimmed text to RealNameAuthViewModel.invite. bindData observes
 * mViewModel.inviteCode; each result is shown as a toast, and the screen closes when its code is
 * 1. The companion helpers take the activity as a parameter and reach its views and view model
 * through it.
 */
package com.brilalio.android.my.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.viewmodel.RealNameAuthViewModel
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

/**
 * 填写邀请码页
 */
class AddInviteCodeActivity : BaseMvvmActivity<RealNameAuthViewModel>() {

    private var titleBar: TitleBar? = null

    override fun getLayoutId(): Int = R.layout.activity_add_invitecode

    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)

        // The button's state before the first edit comes from the layout, because the watcher runs
        // only on text changes.
        findViewById<EditText?>(R.id.tvInviteCode)?.apply {
            this.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Example: "  a " trims to "a" of length 1, so the button stays disabled; "ab"
                    // has length 2 and enables it. The field and button are looked up by id again
                    // on every change.
                    if (this@AddInviteCodeActivity.findViewById<EditText?>(R.id.tvInviteCode)?.text.toString().trim().length > 1) {
                        //按钮可点击状态
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply { this.isEnabled = true }
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply {
                            this.setTextColor(
                                ContextCompat.getColor(
                                    this@AddInviteCodeActivity,
                                    R.color.bg_color_ff1a1a1a
                                )
                            )
                        }
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply {
                            this.setBackgroundResource(
                                R.drawable.but_shape_color_ffe0ad_ffcf88_corner_360
                            )
                        }
                    } else {
                        //按钮不可点击状态
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply { this.isEnabled = false }
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply {
                            this.setTextColor(
                                ContextCompat.getColor(
                                    this@AddInviteCodeActivity,
                                    R.color.bg_color_FF656262
                                )
                            )
                        }
                        this@AddInviteCodeActivity.findViewById<TextView?>(R.id.tvSub)?.apply {
                            setBackgroundResource(R.drawable.bg_ff444444_radius360)
                        }
                    }
                }
            })
        }
        // The listener is attached whatever the enabled state; a disabled view does not deliver
        // clicks, so the length rule gates submission.
        findViewById<TextView>(R.id.tvSub).setOnClickListener { submitInviteCode(this@AddInviteCodeActivity) }
    }

    override fun bindData() {
        titleBar!!.setTitle("填写邀请码")
        titleBar!!.setUpLeftImage { finishActivityCallback() }

        // The observer is bound to this activity's lifecycle, so results arriving after
        // destruction are not delivered.
        mViewModel.inviteCode.observe(this) {
            showInviteResult(this,it)
        }
    }

    /**
     * Passed to TitleBar as the back action; it finishes the screen and returns false.
     */
    private fun finishActivityCallback(): Boolean {
        return finishActivity(this)
    }

    companion object {
        private fun submitInviteCode(activity: AddInviteCodeActivity) {
            // The text is read at tap time and only trimmed here; the length rule lives in the
            // TextWatcher.
            activity.mViewModel.invite(activity.findViewById<EditText>(R.id.tvInviteCode).text.toString().trim())
        }

        private fun showInviteResult(activity: AddInviteCodeActivity,data: BaseData<*>) {
            // A code other than 1 keeps the screen open so the user can correct the code; the
            // message is toasted in every case.
            if (data.code == 1){
                activity.finish()
            }
            ToastUtils.postToast(data.msg)
        }

        private fun finishActivity(activity: AddInviteCodeActivity): Boolean {
            activity.finish()
            return false
        }
    }
}
