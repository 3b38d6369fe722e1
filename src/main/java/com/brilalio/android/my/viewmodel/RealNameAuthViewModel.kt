/*
 * Backs the real-name screen by passing each request to launchRequest from BaseViewModel, with a
 * LiveData that receives its BaseData result. Each request lambda builds a new RealNameRepo and
 * sends the session token as a string.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.repo.RealNameRepo
import com.brilalio.android.util.UserSession
import login.LoginCertLiveData

class RealNameAuthViewModel(application: Application) : BaseViewModel(application) {

    private val _text = MutableLiveData<String>().apply {
        value = "This is RealNameAuth "
    }
    val text: LiveData<String> = _text

    /**
     * Receives the BaseData<String> that launchRequest takes from verifyRealName's request.
     */
    val verifyName=MutableLiveData<BaseData<String>>()

    /**
     * Receives the BaseData<String> that launchRequest takes from invite's request.
     */
    val inviteCode=MutableLiveData<BaseData<String>>()

    /**
     * Sets LoginCertLiveData verified only in success. The request lambda reads UserSession.getToken()
     * when it runs, not when this method is called.
     */
    fun verifyRealName(idCard:String,name:String) {
        launchRequest(
            liveData = verifyName,
            success = {
                LoginCertLiveData.updateAuth(true)
            },
                    request ={
                        RealNameRepo().verifyRealName(UserSession.getToken().toString(),idCard,name)
                    })
    }

    /**
     * Passes no success block, unlike verifyRealName, so a successful invite leaves
     * LoginCertLiveData unchanged.
     */
    fun invite(invite_code:String) {
        launchRequest(
                liveData = inviteCode,
                request ={
                    RealNameRepo().invite(UserSession.getToken().toString(), invite_code)
                })
    }
}
