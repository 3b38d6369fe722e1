/*
 * Runs suspend requests in viewModelScope and reports their progress and results through LiveData.
 * Both launchers first check connectivity. When offline, they post a code_network_error result and
 * a finished LoadingState without running the request. When online, they post a started
 * LoadingState to loadingLiveData and run the request. Success results go to liveData, plus a true
 * on normalLiveData. Error results and thrown exceptions go to the error handler. The showLoading
 * and hideLoading methods feed a separate stream, mLoadingChange, that the launchers never touch.
 */
package com.brilalio.android.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.brilalio.android.base.singleEvent.SingleLiveData
import com.kunminx.architecture.ui.callback.UnPeekLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import network.NetworkStatus

/**
 * Both codes are negative, so neither matches the success codes 200 and 1 that BaseRepository
 * accepts; HttpCodeUtils maps each to its own toast text.
 */
const val code_network_error = -1001 //network error
const val code_catch_error = -1002 //catch error

 open class BaseViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Only showLoading and hideLoading post here; the request launchers report through
     * loadingLiveData instead.
     */
    private val mLoadingChange by lazy { UnPeekLiveData<LoadingState>() }

    /**
     *获取loading相关数据
     */
    fun getLoadingChange() : LiveData<LoadingState>{
        return mLoadingChange
    }

    /**
     * 显示Loading
     */
    fun showLoading(isShowLoading: Boolean = true) {
        // postValue lets this be called from any thread; if several posts happen before the main
        // thread runs, observers see only the last one.
        mLoadingChange.postValue(LoadingState(true,isShowLoading))
    }

    /**
     * 隐藏Loading
     */
    fun hideLoading() {
        // isShowLoading stays true here, so observers can tell a hide apart only by isLoading
        // being false.
        mLoadingChange.postValue(LoadingState(false,true))
    }

    fun <T> BaseData<T>?.error() {
        this ?: let {
            return
        }
    }


    fun Throwable?.error() {
        this ?: let {
            return
        }
    }

    /**
     * Fed only by loadStart and loadFinish, one started and at least one finished state per
     * launched request.
     */
    val loadingLiveData = SingleLiveData<LoadingState>()
    open fun init(arguments: Bundle?) {

    }

    /**
     * Holding the application context, not an Activity, keeps this field from pinning a screen in
     * memory.
     */
    val context: Context = app.applicationContext
    fun isNetworkConnected(): Boolean {
        return NetworkStatus.isConnected()
    }

    /**
     * Receives true after each successful request from either launcher and is never posted false
     * here.
     */
    val normalLiveData: SingleLiveData<Boolean> = SingleLiveData()
    /**
     * Server Error results are thrown as IllegalArgumentException with result.msg, so handleEx
     * sees them with code_catch_error and the server's own code is lost. For example, a response
     * with code 500 and msg "x" arrives as code -1002 and msg "x".
     */
    fun <T> launchRequestWithFlow(
        showLoading: Boolean = true,
        liveData: MutableLiveData<BaseData<T>>? = null,
        handleEx: suspend (BaseData<T>) -> Unit = { liveData?.postValue(it) },
        request: suspend () -> BaseData<T>
    ) {
        // When offline, handleEx is not called; the liveData alone gets code -1001.
        if (!isNetworkConnected()) {
            liveData?.postValue(
                BaseData<T>().apply {
                    code = code_network_error
                    msg = "网络未连接"
                }
            )
            loadFinish(showLoading)
            return
        }
        viewModelScope.launch {
            // Because of flowOn below, this block and the request run on Dispatchers.IO, while
            // collect runs in viewModelScope.
            flow {
                val result = request()
                when (result.state) {
                    State.Success -> {
                        emit(result)
                    }

                    State.Error -> {
                        // Thrown so that the catch operator below turns it into a code_catch_error
                        // result.
                        throw IllegalArgumentException(result.msg)
                    }

                    else -> {}
                }

            }
                .flowOn(Dispatchers.IO)
                .onStart {
                    // Posted before the request starts.
                    loadStart(showLoading)
                }
                .onEmpty {
                    // This is reached when the state is neither Success nor Error, so nothing was
                    // emitted; the catch below then reports the generic message.
                    throw  IllegalArgumentException("出错了")
                }
                .onCompletion {
                    // Runs whether the flow finished normally or with an exception.
                    loadFinish(showLoading)
                }
                .catch {
                    // catch only sees upstream failures, meaning a thrown request, an Error state
                    // or the onEmpty throw; a null message becomes an empty string.
                    it.printStackTrace()
                    handleEx.invoke(BaseData<T>().apply {
                        code = code_catch_error
                        msg = it.message ?: ""
                    })
                    loadFinish(showLoading)
                }
                .collect {
                    // Reached only for Success results.
                    liveData?.postValue(it)
                    normalLiveData.postValue(true)
                }
        }
    }


    /**
     * Unlike launchRequestWithFlow, Error results reach the error callback unchanged, keeping the
     * server's code and msg. success receives result.data before liveData is posted.
     */
    fun <T> launchRequest(
        showLoading: Boolean = true,
        liveData: MutableLiveData<BaseData<T>>? = null,
        success: ((T?) -> Unit)? = null,
        error: suspend (BaseData<T>) -> Unit = { liveData?.postValue(it) },
        request: suspend () -> BaseData<T>
    ) {
        if (!isNetworkConnected()) {
            liveData?.postValue(
                BaseData<T>().apply {
                    code = code_network_error
                    msg = "网络未连接"
                }
            )
            loadFinish(showLoading)
            return
        }

        // Posted on the calling thread before the coroutine starts.
        loadStart(showLoading)
        viewModelScope.launch {
            try {
                // The request is not moved to another dispatcher here, so a blocking request must
                // switch threads itself.
                val result = request()
                loadFinish(showLoading)
                when (result.state) {
                    State.Success -> {
                        success?.invoke(result.data)
                        liveData?.postValue(result)
                        normalLiveData.postValue(true)
                    }
                    State.Error -> {
                        error.invoke(result)
                    }

                    else -> {}
                }
            } catch (ex: Exception) {
                // Any Exception from the request or from the success callback is reported as code
                // -1002, with an empty msg when the exception has none.
                ex.printStackTrace()
                error.invoke(BaseData<T>().apply {
                    code = code_catch_error
                    msg = ex.message ?: ""
                })
            } finally {
                // Runs on every path, whether the result was success, error or exception.
                loadFinish(showLoading)
            }
        }
    }

    private fun loadStart(showLoading: Boolean) {
        loadingLiveData.postValue(LoadingState(true, showLoading))
    }

    private fun loadFinish(showLoading: Boolean) {
        loadingLiveData.postValue(LoadingState(false, showLoading))
    }
}
