package com.brilalio.android.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.kunminx.architecture.ui.callback.UnPeekLiveData

/**
 * Local codes are negative, apart from the success codes 200 and 1.
 */
const val code_network_error = -1001 //network error
const val code_catch_error = -1002 //catch error

 open class BaseViewModel(app: Application) : AndroidViewModel(app) {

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
        // postValue allows calls from background threads; observers get the value on the main
        // thread.
        mLoadingChange.postValue(LoadingState(true,isShowLoading))
    }

    /**
     * 隐藏Loading
     */
    fun hideLoading() {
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
}
