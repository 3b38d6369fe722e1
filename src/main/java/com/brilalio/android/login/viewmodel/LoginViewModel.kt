/*
 * Runs the verification-code and login requests through the base class's launchRequest helper,
 * which publishes each request's result into the matching LiveData for observers. Each call builds
 * a new LoginRepo. Login also passes its result on through a success callback.
 */
package com.brilalio.android.login.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.login.bean.LoginBean
import com.brilalio.android.login.repo.LoginRepo
import login.LoginCertLiveData

class LoginViewModel(application: Application) : BaseViewModel(application) {

    private val _text = MutableLiveData<String>().apply {
        value = "This is mine Fragment"
    }
    val text: LiveData<String> = _text

    /**
     * Each field holds the BaseData wrapper of its request's latest result, so a screen observes
     * sendVeriCode for sendVerificationCode and loginBean for login.
     */
    val sendVeriCode = MutableLiveData<BaseData<String>>()
    val loginBean = MutableLiveData<BaseData<LoginBean>>()

    fun sendVerificationCode(mobile: String) {
        launchRequest(liveData = sendVeriCode) {
            LoginRepo().sendVerificationCode(mobile)
        }
    }

    fun login(mobile: String, code: String, appId: String = "1001", dhId: String) {
        // The success lambda gives its value to LoginCertLiveData.updateFromBean, which loginBean by
        // itself would not update.
        launchRequest(liveData = loginBean, success = { LoginCertLiveData.updateFromBean(it) }) {
            LoginRepo().login(mobile, code, appId, dhId)
        }
    }
}
