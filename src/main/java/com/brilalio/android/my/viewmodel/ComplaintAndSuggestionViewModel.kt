/*
 * Submits a user's complaint or suggestion through the shared launchRequest helper. On success
 * comSug receives a fixed message, and on failure the error's msg is posted as a toast.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.repo.ComplaintRepo
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession

class ComplaintAndSuggestionViewModel(application: Application) : BaseViewModel(application) {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Setting "
    }
    val text: LiveData<String> = _text


    /**
     * Only the success callback writes this, so an error leaves its last value unchanged.
     */
    val comSug = MutableLiveData<String>()

    /**
     * 提交意见
     */
    fun complaint(content:String){
        launchRequest(success = {
            comSug.value = "\u63d0\u4ea4\u6210\u529f"//提交成功
        }, error = { e -> ToastUtils.postToast(e.msg) }, request = {
            ComplaintRepo().complaint(content, UserSession.getToken())
        })
    }
}
