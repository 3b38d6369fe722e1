/*
 * Supplies the home collection list and sale-subscription results to the UI through LiveData. A
 * full load first posts any cached copy of page 1 from AppSettings and then requests fresh data.
 * Raw responses land in baseCollection, and the mediator set up in init forwards successful data
 * to collectionList or passes error code and message to HttpCodeUtils. Refresh and load-more use
 * the same request path, with currentPage recording the last page a success callback stored; a
 * successful page 1 is written back to the cache.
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
import com.brilalio.android.util.CalendarUtils
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R

import kotlinx.coroutines.launch

class HomeCollectionViewModel(application: Application): BaseViewModel(application) {
    /**
     * 收藏品列表数据
     */
    val collectionList = MediatorLiveData<List<CollectionBean>>()
    /**
     * Raw response holder filled by launchRequest; the UI never observes it directly, only through
     * the mediator source below.
     */
    private val baseCollection = MutableLiveData<BaseData<List<CollectionBean>>>()

    /**
     * 抢拍订阅结果
     */
    val collectionSubscribe = MediatorLiveData<BaseData<String>>()

    private val repo by lazy { HomeRepo() }

    /**
     * 当前页码
     */
    private val currentPage = MutableLiveData<Int>()

    /**
     * 加载类型
     */
    var loadType = LoadType.Init

    /**
     * Each successful response replaces collectionList with that response's data alone, so a
     * load-more page is not merged with earlier pages here.
     */
    init {
        collectionList.addSource(baseCollection) {
                if (it.state == State.Success) {
                    collectionList.postValue(it.data)
                } else {
                    HttpCodeUtils.errorCode(context, it.code, it.msg)
                }
            }
    }

    /**
     * 加载收藏品数据
     */
    fun loadCollectionData() {
        loadType = LoadType.Init
        // The cached list is launched first so the screen can fill at once; the later network
        // result replaces it through the mediator.
        loadLocalCollectionData()
        reqCollectionData(showLoading = true)
    }

    /**
     * Nothing is posted when the cache yields a null or empty list, so a first load shows only the
     * network result.
     */
    private fun loadLocalCollectionData() {
        viewModelScope.launch {
            val dataStr =
                AppSettings.instance.getStringOrEmpty("key_home_collection")
            val collectionData = CollectionBean.fromJson(dataStr)
            if (!collectionData.isNullOrEmpty()) {
                collectionList.postValue(collectionData)
            }
        }
    }

    /**
     * 下拉刷新
     */
    fun refreshCollectionData() {
        loadType = LoadType.Refresh
        reqCollectionData()
    }

    /**
     * 加载更多数据
     */
    fun loadMoreCollectionData() {
        loadType = LoadType.LoadMore
        // The next page is one past the stored page: after page 2 it asks for 3, and with nothing
        // stored yet it asks for page 1.
        reqCollectionData((currentPage.value ?: 0) + 1)
    }

    /**
     * 请求收藏品数据
     * @param pageNum 页码
     * @param showLoading 是否显示加载进度条
     */
    private fun reqCollectionData(pageNum: Int = 1, showLoading: Boolean = false) {
        // Returns without requesting while loadingLiveData reports a load in progress, so refresh
        // and load-more calls made during a load are dropped.
        if (loadingLiveData.value?.isLoading == true) return
        launchRequest(
            showLoading, baseCollection, {
                currentPage.postValue(pageNum)

                // Only page 1 is cached, so the stored copy matches the top of the list that
                // loadLocalCollectionData posts on the next full load.
                if (pageNum == 1) {
                    viewModelScope.launch {
                        val dataStr = CollectionBean.toJson(it)
                        dataStr?.let {
                            AppSettings.instance
                                .putString("key_home_collection", it)
                        }
                    }
                }
            }
        ) {
            repo.requestCollectionList(1, pageNum)
        }
    }

    /**
     * 订阅抢拍收藏品
     */
    fun reqCollectionSubscribe(good_code: String?) {
        // No loading indicator is shown, and collectionSubscribe has no source added in this
        // class, so its errors do not go through HttpCodeUtils here.
        launchRequest(false, collectionSubscribe,
            request = {
                repo.subscribeCollection(UserSession.getToken(), good_code)
            }
        )
    }

    /**
     * 添加抢拍系统提醒
     */
    fun addSystimeCalendar(data: CollectionBean) {
        // The title and description built here must match those passed to addCalendarEvent,
        // because the duplicate check compares them along with the start time; changing one
        // without the other would allow repeat reminders.
        viewModelScope.launch {
            val startTimeMillis = CalendarUtils.parseToMillis(data.sale_time)
            //查找是否已提醒，避免重复
            val hasEvent = CalendarUtils.hasCalendarEvent(
                context,
                data.good_name + "-" + context.getString(R.string.app_name),
                context.getString(R.string.app_name) + "-" + context.getString(R.string.tll_collection_sale_remind_text),
                startTimeMillis,
                0L
            )
            if (!hasEvent) {
                //添加抢拍系统提醒
                CalendarUtils.addCalendarEvent(
                    context,
                    data.good_name + "-" + context.getString(R.string.app_name),
                    context.getString(R.string.app_name) + "-" + context.getString(R.string.tll_collection_sale_remind_text),
                    startTimeMillis,
                    1
                )
            }
        }
    }
}
