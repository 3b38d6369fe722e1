/*
 * Activity base that wires a ViewModel to a status view. initViews creates both and passes the
 * launch extras to the ViewModel. registerEvent then turns the ViewModel's loading and normal
 * LiveData into the loading view and the main view.
 */
package com.brilalio.android.base

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brilalio.android.base.widget.StatusViewOwner
import java.lang.reflect.ParameterizedType

abstract class BaseMvvmActivity<VM : BaseViewModel> : BaseActivity() {
    lateinit var mViewModel:VM
    private lateinit var mStatusViewUtil: StatusViewOwner

    override fun initViews() {
        super.initViews()
        mStatusViewUtil = StatusViewOwner(this, getStatusOwnerView()) {
            retryRequest()
        }
        // getViewModel returns null unless the subclass names a concrete type argument on its
        // direct superclass, and in that case this line throws.
        mViewModel = getViewModel()!!
        mViewModel.init(if (intent != null) intent.extras else null)
    }

    open fun getViewModel(): VM? {
        val type = javaClass.genericSuperclass
        if (type != null && type is ParameterizedType) {
            val viewModelClass = type.actualTypeArguments[0]
            return ViewModelProvider(this).get(viewModelClass as Class<VM>)
        }
        return null
    }

    /**
     * Reads mViewModel, so it must run after initViews. isShowLoading decides whether the status
     * view changes, while onLoadingState receives isLoading either way.
     */
    override fun registerEvent() {
        mViewModel.loadingLiveData.observe(this, Observer { loadingState ->
            if (loadingState.isShowLoading)
                mStatusViewUtil.showLoadingView(loadingState.isLoading)

            onLoadingState(loadingState.isLoading)
        })

        mViewModel.normalLiveData.observe(this, Observer { o -> mStatusViewUtil.showMainView() })
    }

    open fun onLoadingState(loading: Boolean) {

    }

    open fun getStatusOwnerView(): View? {
        return null
    }

    open fun retryRequest() {
    }
}
