/*
 * Runs the account settings screen: it binds its views, shows the signed-in user's nickname and
 * masked address from UserSession, and routes each tapped row to a page, web view or dialog.
 * initViews must assign titleBar before bindData runs, because bindData dereferences it with !!.
 * Logging out takes two steps: the confirmation dialog calls the view model's logout, and the
 * logOut observer registered in bindData then acts on the result.
 */
package com.brilalio.android.my.ui.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taolianlian.android.R
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.bean.UserInfoBean
import com.brilalio.android.my.viewmodel.SettingViewModel
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.PolicyLinkHelper
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.RefreshCollectionKt.setRefreshFlag
import com.brilalio.android.widget.TitleBar
import app.dialog.ContactInfoDialog
import app.dialog.ImportantTipsDialog
import app.dialog.OkCancelDialog
import kotlinx.android.synthetic.main.activity_setting.compalaint

class SettingActivity : BaseMvvmActivity<SettingViewModel>() {
    private var titleBar: TitleBar? = null
    private var nameView: TextView? = null
    private var addressView: TextView? = null
    private var checkUpdateView: TextView? = null
    private var userAgreementView: TextView? = null
    private var privacyAgreementView: TextView? = null
    private var aboutUsView: TextView? = null
    private var callView: TextView? = null
    private var cancellationView: TextView? = null
    private var logOutView: TextView? = null



    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    /**
     * Looks up the views, registers this activity as their click listener and fills in the user
     * details.
     */
    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        checkUpdateView = findViewById(R.id.tvUpData)
        val photoView = findViewById<ImageView>(R.id.ivPhoto)
        nameView = findViewById(R.id.tvName)
        addressView = findViewById(R.id.tvAddress)
        userAgreementView = findViewById(R.id.tvUserAgreement)
        privacyAgreementView = findViewById(R.id.tvPrivacyAgreement)
        aboutUsView = findViewById(R.id.tvAboutUs)
        callView = findViewById(R.id.tvCall)
        cancellationView = findViewById(R.id.tvAccountCancellation)
        logOutView = findViewById(R.id.tvLogOut)

        // Every row shares this one listener, so onClick has to tell them apart by view id.
        checkUpdateView?.setOnClickListener(this)
        addressView?.setOnClickListener(this)
        userAgreementView?.setOnClickListener(this)
        privacyAgreementView?.setOnClickListener(this)
        aboutUsView?.setOnClickListener(this)
        callView?.setOnClickListener(this)
        cancellationView?.setOnClickListener(this)
        logOutView?.setOnClickListener(this)

        // If the session holds no user, the safe calls below pass null, so the name gets null text
        // and maskMiddle receives a null address.
        val userInfo: UserInfoBean? = UserSession.getUserInfo()

        nameView?.text = userInfo?.nick_name
        addressView?.text = "区域链地址：${StringUtils.maskMiddle(userInfo?.user_address)}"
        // The complaint entry uses its own lambda rather than the shared onClick dispatch.
        compalaint.setOnClickListener {
            AppRouter.openComplaintPage(this)
        }

    }

    /**
     * Fails with a NullPointerException if it runs before initViews has set titleBar.
     */
    override fun bindData() {
        titleBar!!.setTitle("设置")
        titleBar!!.setUpLeftImage {
            finish()
            return@setUpLeftImage false
        }
        // Reacts to each logout result; only code 1 ends the session.
        mViewModel.logOut.observe(this) {
            if (it.code==1){
                // On success the screen finishes, the refresh flag is set to 1, the stored session
                // is cleared and the login page opens, in that order.
                finish()
                setRefreshFlag(1)
                UserSession.clearSession()
                AppRouter.startLogin(this)
            }
            // The server message is shown whether or not the logout succeeded.
            ToastUtils.postToast(it.msg)
        }
    }

    /**
     * A null view or an id with no branch falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAddress -> AppRouter.startAddress(this)
            R.id.tvUpData -> AppRouter.openAboutUs(this)
            R.id.tvUserAgreement -> AppRouter.openWebView(
                this, PolicyLinkHelper.USER_AGREEMENT_URL
            )
            R.id.tvPrivacyAgreement -> AppRouter.openWebView(
                this, PolicyLinkHelper.PRIVACY_POLICY_URL
            )
            R.id.tvAboutUs -> AppRouter.openAboutUs(this)
            R.id.tvCall -> showContactDialog()
            R.id.tvAccountCancellation -> showCancellationDialog()
            R.id.tvLogOut -> showLogOutDialog()
        }
    }

    private fun showContactDialog() {
        ContactInfoDialog.newInstance(
        ).show(supportFragmentManager, "DialogContactInfoFragment")
    }

    private fun showCancellationDialog() {

        // Confirming calls delUser; cancelling runs an empty lambda.
        ImportantTipsDialog.Companion.newInstance(complete = {
            mViewModel.delUser()
        }, cancel = {}).show(supportFragmentManager, "DialogImportantTipsFragment")
    }

    private fun showLogOutDialog() {

        // The left button triggers logout and the right one does nothing; all three labels come
        // from string resources.
        OkCancelDialog.create(leftEx = {
            mViewModel.logout()
        }, rightEx = {},
            title = StringResUtils.getResString(R.string.a_00017),
            ok = StringResUtils.getResString(R.string.a_00018),
            cancelStr = StringResUtils.getResString(R.string.a_00016)
        ).show(supportFragmentManager, "DialogOkAndCancelFragment")


    }
}
