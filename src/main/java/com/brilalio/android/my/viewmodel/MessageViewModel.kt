/*
 * Loads the user's messages a page at a time and marks one message as read. Both methods give
 * launchRequest a repository call carrying the session token, plus the LiveData meant for its
 * BaseData result. The screen observes myMessageList and readMsg rather than return values.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.bean.MesageBean
import com.brilalio.android.my.repo.MesageRepo
import com.brilalio.android.my.repo.MyRepo
import com.brilalio.android.util.UserSession

class MessageViewModel(application: Application) : BaseViewModel(application) {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Setting "
    }

    val myMessageList = MutableLiveData<BaseData<List<MesageBean>>>()

    val readMsg = MutableLiveData<BaseData<String>>()


    /**
     * No pages are merged in this class, so each page arrives on its own.
     */
    fun myMessage(page: Int) {
        launchRequest(
            liveData = myMessageList,
            request = { MesageRepo().loadMessages(UserSession.getToken().toString(), page) }
        )

    }
    fun readMessage(msgId:Int) {
        launchRequest(
            liveData = readMsg,
            request = { MyRepo().readMessage(msgId,UserSession.getToken().toString()) }
        )

    }

}
