/*
 * Fetches the user record, the unread message count and a page of saved collections. Each method
 * gives launchRequest a repository call carrying the session token, plus the LiveData that should
 * receive its BaseData result, which the screen observes.
 */
package com.brilalio.android.my.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.home.beans.ConFigBean
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.my.bean.MesageNumBean
import com.brilalio.android.my.bean.UserInfoBean
import com.brilalio.android.my.repo.MyRepo
import com.brilalio.android.util.UserSession

class MineViewModel(application: Application) : BaseViewModel(application) {


    val userInfoBean = MutableLiveData<BaseData<UserInfoBean>>()//用户信息
    val sysconFig = MutableLiveData<BaseData<ConFigBean>>()//系统配置


    val mesageNumBean = MutableLiveData<BaseData<MesageNumBean>>()//消息数量
    val mCollectBean = MutableLiveData<BaseData<List<CollectBean>>>()//我的收藏


    fun getUserInfo() {
        launchRequest(
            liveData = userInfoBean,
            request = { MyRepo().getUser(UserSession.getToken().toString()) }
        )
    }

    /**
     * page is a String and goes to loadCollects unchanged. The leading false fills launchRequest's
     * first parameter by position, while getUserInfo leaves that parameter at its default.
     */
    fun getMyCollect(page: String) {
        launchRequest(
            false,
            mCollectBean,
            request = { MyRepo().loadCollects(page, UserSession.getToken().toString()) })
    }


    //新消息数
    fun unMessageCount() {
        launchRequest(
            false,
            mesageNumBean,
            request = { MyRepo().getUnMessageCount(UserSession.getToken().toString()) }

        )
    }
}
