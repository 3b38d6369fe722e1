/*
 * Keeps a list of CollectionBean items for a screen by first showing a copy cached in AppSettings
 * and then requesting pages from HomeRepo. Request results arrive in baseSaleDate, and the
 * mediator set up in init passes successful data on to saleDateList or hands error codes to
 * HttpCodeUtils. The success callback records currentPage, and it re-caches page one for the next
 * start. A separate per-user flag records a subscribe-all request.
 */
package com.brilalio.android.home.viewmodel

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.repo.HomeRepo
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.UserSession

import kotlinx.coroutines.launch

class HomeSaleDateViewModel(application: Application): BaseViewModel(application) {

    /**
     * Fed both by the local cache and by successful responses; each posted page replaces the whole
     * list rather than appending to it.
     */
    val saleDateList = MediatorLiveData<List<CollectionBean>?>()

    val baseSaleDate = MutableLiveData<BaseData<List<CollectionBean>>>()

    val allSubscribe = MutableLiveData<BaseData<String>>()

    private val repo by lazy { HomeRepo() }

    private val currentPage = MutableLiveData<Int>()

    /**
     * Set before every request so observers can tell an initial load, a refresh and a load-more
     * apart.
     */
    var loadType = LoadType.Init

    init {
        saleDateList.addSource(baseSaleDate) {
            when(it.state) {
                State.Success -> {
                    saleDateList.postValue(it.data)
                }
                else -> {
                    HttpCodeUtils.errorCode(context, it.code, it.msg)
                }
            }
        }
    }

    fun loadSaleDatas() {
        loadType = LoadType.Init
        // Any cached list is posted so the screen has data while page one is requested.
        loadLocalSaleDatas()
        reqSaleDatas(showLoading = true)
    }

    private fun loadLocalSaleDatas() {
        viewModelScope.launch {
            val dataStr = AppSettings.instance
                .getStringOrEmpty("key_home_saledate")
            val saleDates = CollectionBean.fromJson(dataStr)
            // A null or empty parse result posts nothing.
            if (!saleDates.isNullOrEmpty()) {
                saleDateList.postValue(saleDates)
            }
        }
    }

    fun refreshSaleDatas() {
        loadType = LoadType.Refresh
        reqSaleDatas(1)
    }

    fun loadMoreSaleDatas() {
        loadType = LoadType.LoadMore
        // With no page recorded yet this asks for page 1; after page 3 it asks for page 4.
        reqSaleDatas((currentPage.value?: 0) + 1)
    }

    private fun reqSaleDatas(pageNum: Int = 1, showLoading: Boolean = false) {
        // A call made while loadingLiveData reports loading is dropped, not queued.
        if (loadingLiveData.value?.isLoading == true) return

        launchRequest(showLoading, baseSaleDate, {
            currentPage.postValue(pageNum)
            // Only page one is cached, since that is the key loadLocalSaleDatas reads.
            if (pageNum == 1) {
                // Cache the first page for the next local load
                viewModelScope.launch {
                    val saleDateStr = CollectionBean.toJson(it)
                    if (saleDateStr != null) {
                        AppSettings.instance
                            .putString("key_home_saledate", saleDateStr)
                    }
                }
            }
        }, request = {
            repo.requestCollectionList(2, pageNum)
        })
    }

    fun reqAllSubscribe() {
        // The stored flag is keyed by user id, so each user's subscription state is separate;
        // isAllSubscribe reads the same key with a default of false.
        launchRequest(liveData = allSubscribe, success = {
            AppSettings.instance.putBoolean(
                "key_allsubscribe_${UserSession.getUserId()}", true)
        }, request = {
            repo.subscribeAll(UserSession.getToken())
        })
    }

    fun isAllSubscribe() = AppSettings.instance.getBoolean("key_allsubscribe_${UserSession.getUserId()}", false)
}
