/*
 * Shows the user's blockchain address from UserSession and copies it to the clipboard on request.
 * initViews gets the clipboard service, binds the views, fills in the address and wires the copy
 * tap. bindData sets the title and the back action. Companion helpers receive the activity and use
 * its fields.
 */
package com.brilalio.android.my.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.viewmodel.SettingViewModel
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

/*
 * 区块链地址ui
 */
class BlockchainAddressActivity : BaseMvvmActivity<SettingViewModel>() {

    private var titleBar: TitleBar? = null
    
    private var addressView: TextView? = null

    private var copyView: TextView? = null

    private var clipboardManager: ClipboardManager? = null

    override fun getLayoutId(): Int = R.layout.activity_blockchain_address

    override fun initViews() {
        super.initViews()
        clipboardManager =  (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager)
        titleBar = findViewById(R.id.titleContainer)
        addressView = findViewById(R.id.tvUserAdress)
        copyView = findViewById(R.id.tvCopy)

        // The address is read only once, here. Later changes to UserSession.getUserInfo() show only
        // when the activity is created again.
        val mineBean = UserSession.getUserInfo()
        // If there is no user info, the safe call yields null and the view shows no text.
        addressView?.text = mineBean?.user_address

        copyView?.setOnClickListener(View.OnClickListener {
            copyAddress(this)
        })
    }

    override fun bindData() {
        titleBar!!.setTitle("区块链地址")
        titleBar!!.setUpLeftImage { finishActivityCallback() }
    }

    private fun finishActivityCallback(): Boolean {
        return finishActivity(this)
    }

    companion object {
        private fun copyAddress(activity: BlockchainAddressActivity) {
            // Copies the text currently shown, trimmed, rather than reading UserSession again.
            val mClipData = ClipData.newPlainText("Label", activity.addressView?.text.toString().trim())
            activity.clipboardManager?.setPrimaryClip(mClipData)
            ToastUtils.postToast("复制成功！")
        }

        /**
         * Returns false to TitleBar after closing, like the other screens' back actions.
         */
        private fun finishActivity(activity: BlockchainAddressActivity): Boolean {
            activity.finish()
            return false
        }
    }
}
