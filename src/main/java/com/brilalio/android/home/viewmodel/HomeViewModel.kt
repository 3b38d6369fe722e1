/*
 * Backs the home screen with three observable results. Banner responses land in baseBanner, and
 * bannerList mirrors only the successful ones, so the screen observes bannerList alone.
 * loadBannerData first posts the cached copy and then requests fresh banners; a successful
 * response rewrites the cache. The config and unread-count requests post their BaseData straight
 * to their own LiveData.
 */
package com.brilalio.android.home.viewmodel

import android.app.Application

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.home.beans.ConFigBean
import com.brilalio.android.home.beans.HomeBannerBean
import com.brilalio.android.home.repo.HomeRepo
import com.brilalio.android.my.bean.MesageNumBean
import com.brilalio.android.my.repo.MyRepo
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.UserSession

/**
 * Home screen: the banner list (first from the cache, then from the network), the system
 * config and the unread message count.
 */
class HomeViewModel(application: Application) : BaseViewModel(application) {

    /**
     * 首页banner
     */
    val bannerList = MediatorLiveData<List<HomeBannerBean>>()
    /**
     * Raw banner responses, whether success or failure; init feeds bannerList from it.
     */
    private val baseBanner = MutableLiveData<BaseData<List<HomeBannerBean>>>()

    /**
     * 系统配置
     */
    val sysconFig = MutableLiveData<BaseData<ConFigBean?>>()

    /**
     * 未读消息数
     */
    val mesageNumBean = MutableLiveData<BaseData<MesageNumBean?>>()

    private val repo by lazy { HomeRepo() }

    /**
     * A failed request shows the error toast and keeps the banners shown so far.
     */
    init {
        bannerList.addSource(baseBanner) {
            if (it.state == State.Success) {
                // A successful response with no data clears the list, whereas a failure leaves the
                // list as it was.
                bannerList.postValue(it.data ?: emptyList())
            } else {
                HttpCodeUtils.errorCode(context, it.code, it.msg)
            }
        }
    }

    /**
     * Cached banners are shown first, then the network result replaces them.
     */
    fun loadBannerData() {
        // Only a non-empty parsed list is posted, so when nothing is cached the screen waits for
        // the network result.
        val banners = HomeBannerBean.parseBanners(AppSettings.instance.getStringOrEmpty(KEY_HOME_BANNER))
        if (!banners.isNullOrEmpty()) {
            bannerList.postValue(banners)
        }
        reqHomeBanner()
    }

    fun reqHomeBanner() {
        launchRequest(false, baseBanner, {
            // The success lambda stores the received list as the cache that the next
            // loadBannerData reads first.
            AppSettings.instance.putString(KEY_HOME_BANNER, HomeBannerBean.toBannerJson(it) ?: "")
        }) {
            repo.requestHomeBanner(UserSession.getToken())
        }
    }

    /**
     * Contact and update info are saved here on success, so a refresh through any HomeViewModel
     * updates them; a failure shows the error toast.
     */
    fun requestSysConfig() {
        launchRequest(false, sysconFig, {
            UserSession.saveContact(it?.contact)
            UserSession.saveUpdate(it?.update)
        }, {
            HttpCodeUtils.errorCode(context, it.code, it.msg)
            // The failure is posted as well, so observers of sysconFig also learn of it, after the
            // toast.
            sysconFig.postValue(it)
        }) {
            repo.requestSysConfig(APP_ID)
        }
    }

    fun unMessageCount() {
        launchRequest(false, mesageNumBean) {
            // The repository result is cast to the nullable BaseData type that mesageNumBean
            // holds.
            @Suppress("UNCHECKED_CAST")
            (MyRepo().getUnMessageCount(UserSession.getToken()) as BaseData<MesageNumBean?>)
        }
    }

    companion object {
        private const val KEY_HOME_BANNER = "key_home_banner"
        private const val APP_ID = "1001"
    }
}
