/*
 * Fetches giveaways with status 2 through GiveAwayRepo and exposes them as updateData, which
 * MyOwnedFragment observes. firstCollections, refreshCollections and loadMoreCollections each set
 * loadType and then call loadMyOwnedData. The fragment reads loadType when data arrives to choose
 * between replacing and appending rows.
 */
package com.brilalio.android.giveaway.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.giveaway.beans.GiveAwayBean
import com.brilalio.android.giveaway.repo.GiveAwayRepo
import com.brilalio.android.home.viewmodel.LoadType
import com.brilalio.android.util.UserSession

class MyOwnedViewModel(application: Application) : BaseViewModel(application) {

    private val repo: GiveAwayRepo by lazy {
        GiveAwayRepo()
    }

    private val myOwneds = MutableLiveData<BaseData<List<GiveAwayBean>>>()
    val updateData = MediatorLiveData<List<GiveAwayBean>?>()

    private val currentPage = MutableLiveData<Int>()

    var loadType: LoadType = LoadType.Init;

    init {
        // Only a Success result reaches observers. Failures go to HttpCodeUtils.errorCode with
        // context, code and message, and no list is posted.
        updateData.addSource(myOwneds) {
            when (it.state) {
                State.Success -> updateData.postValue(it.data)
                else -> {
                    HttpCodeUtils.errorCode(context, it.code, it.msg)
                }
            }
        }
    }

    fun firstCollections() {
        loadType = LoadType.Init
        loadMyOwnedData(showLoading = true)
    }

    fun refreshCollections() {
        loadType = LoadType.Refresh
        loadMyOwnedData()
    }

    fun loadMoreCollections() {
        loadType = LoadType.LoadMore
        // This uses the page last posted by a finished request plus one, so a value posted moments
        // ago may not be visible yet.
        loadMyOwnedData((currentPage.value ?: 0) + 1)
    }

    fun loadMyOwnedData(pageNum: Int = 1, showLoading :Boolean = false) {
        // Returns at once while loadingLiveData reports a request in progress, so repeated scroll
        // triggers do not stack requests.
        if (loadingLiveData.value?.isLoading == true) {
            return
        }
        launchRequest(showLoading, myOwneds, {
            // Records the requested page, 1 unless load-more asked for a later one.
            currentPage.postValue(pageNum)
        }) {
            repo.reqGiveAway(token = UserSession.getToken(), status = 2)
        }
    }
}
