/*
 * Sends the settings screen's account-ending requests through launchRequest from BaseViewModel,
 * building a new SettingRepo inside each request lambda and sending the session token as a string.
 * Both logout and delUser post their BaseData result into the same logOut LiveData and clear
 * LoginCertLiveData in their success block.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.repo.SettingRepo
import com.brilalio.android.util.UserSession
import login.LoginCertLiveData

class SettingViewModel(application: Application) : BaseViewModel(application) {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Setting "
    }
    val text: LiveData<String> = _text

    val logOut=MutableLiveData<BaseData<String>>()

    /**
     * Clears LoginCertLiveData only in success, not before the request is made.
     */
    fun logout() {
        launchRequest(
            liveData = logOut,
            success = {
                LoginCertLiveData.clear()
            },
                    request ={
                        SettingRepo().logOut(UserSession.getToken().toString())
                    })
    }

    /**
     * Writes into logOut, as logout does, so an observer cannot tell from the value alone whether
     * a result came from deleting the user or from logging out.
     */
    fun delUser() {
        launchRequest(
                liveData = logOut,
                success = {
                    LoginCertLiveData.clear()
                },
                request ={
                    SettingRepo().delUser(UserSession.getToken().toString())
                })
    }
}
