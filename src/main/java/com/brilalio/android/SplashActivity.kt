/*
 * Launch screen that opens the main page at once if the stored agreement flag is true, and
 * otherwise shows an agreement dialog first. It also saves the launch Intent's data URI in
 * settings. Accepting the dialog stores true, initializes the analytics SDK and opens the main
 * page. Declining stores false and closes the screen.
 */
package com.brilalio.android

import com.brilalio.android.app.MyApplication
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.base.NoViewModel
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.AppSettings
import com.taolianlian.android.R
import app.dialog.PrivacyAgreementDialog

class SplashActivity : BaseMvvmActivity<NoViewModel>() {
    companion object {
        private const val LAGREE_AGREEMENT = "LAGREE_AGREEMENT"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initViews() {
        super.initViews()
        // showAgreement may already have called finish(), but it still returns normally, so the
        // URL scheme is saved on every launch path.
        showAgreement()
        saveAppUrlScheme()
    }

    override fun bindData() {
    }

    private fun showAgreement() {
        val agree: Boolean =
            AppSettings.instance.getBoolean(LAGREE_AGREEMENT, false)
        if (agree) {
            goToMain()
            return
        }
        val dialog = PrivacyAgreementDialog.newInstance(
            {
                AppSettings.instance.putBoolean(LAGREE_AGREEMENT, true)
                initApplication()
                goToMain()
            },
            {
                AppSettings.instance.putBoolean(LAGREE_AGREEMENT, false)
                finish()
            })
        dialog.show(supportFragmentManager, "AgreementDialogFragment")
    }

    private fun goToMain() {
        AppRouter.openMainPage(this)
        finish()
    }

    private fun initApplication() {
        (this.application as MyApplication).initUmengSdk()
    }

    /**
     * 保存启动 Intent 中携带的 url scheme
     */
    private fun saveAppUrlScheme() {
        // The URI is stored as a string under APP_URL_SCHEME. A launch without data leaves any
        // earlier value in place.
        if (intent == null) return
        val intentData = intent.data
        if (intentData != null) {
            AppSettings.instance.putString("APP_URL_SCHEME", intentData.toString())
        }
    }


}
