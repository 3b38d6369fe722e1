/*
 * Renames the user: modifyName sends the session token and the new name through launchRequest, and
 * the BaseData reply lands in the LiveData that shares the method's name.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.repo.PersonalInfoRepo
import com.brilalio.android.util.UserSession

class PersonalInfoViewModel (application: Application) : BaseViewModel(application){

    val modifyName = MutableLiveData<BaseData<String>>()

    fun modifyName(name:String) {
        launchRequest(
            liveData = modifyName,
            request = { PersonalInfoRepo().modifyName(UserSession.getToken().toString(),name) }
        )
    }
}
