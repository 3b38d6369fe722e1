/*
 * Fragment base that, once its view exists, creates a loading dialog and a ViewModel, then runs
 * initViews, registerEvent and bindData in that order. ViewModel loading events drive the dialog,
 * and normal events call showMainView. The empty, main and error views do nothing here so that
 * subclasses can override them.
 */
package com.brilalio.android.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.brilalio.android.base.widget.IStatusView
import com.brilalio.android.base.widget.LoadingDialog
import java.lang.reflect.ParameterizedType

abstract class BaseMvvmFragment<VM : BaseViewModel> : BaseFragment(),IStatusView {
    lateinit var mViewModel:VM
    private lateinit var mLoadingDialog: LoadingDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLoadingDialog = LoadingDialog(requireContext(), false)
        mViewModel = getViewModel()!!
        // init runs before initViews, registerEvent and bindData, so all three see an initialized
        // ViewModel.
        mViewModel.init(arguments)
        initViews(view)
        registerEvent()
        bindData()
    }

    abstract fun initViews(view: View)
    open fun bindData() {
    }

    /**
     * Resolves the ViewModel class from the first type argument of the direct superclass, scoped
     * to this fragment. Otherwise it returns null, and onViewCreated throws.
     */
    open fun getViewModel(): VM? {
        val type = javaClass.genericSuperclass
        if (type != null && type is ParameterizedType) {
            val viewModelClass = type.actualTypeArguments[0]
            return ViewModelProvider(this).get(viewModelClass as Class<VM>)
        }
        return null
    }

    private fun registerEvent() {
        // The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again on the next onViewCreated.
        mViewModel.loadingLiveData.observe(viewLifecycleOwner, Observer { loadingState ->
            if (loadingState.isShowLoading)
                showLoadingView(loadingState.isLoading)

            onLoadingState(loadingState.isLoading)
        })

        mViewModel.normalLiveData.observe(viewLifecycleOwner, Observer { o -> showMainView() })
    }

    open fun onLoadingState(loading: Boolean) {

    }

    /**
     * 显示加载中view
     */
    override fun showLoadingView(isShow: Boolean) {
        // Shows the dialog only if it is not already showing, while hiding always calls
        // dismissDialog.
        if (isShow){
            if(!mLoadingDialog.isShowing){
                mLoadingDialog.showDialog()
            }
        }else{
            mLoadingDialog.dismissDialog()
        }
    }

    /**
     * 显示空数据UI
     */
    override fun showEmptyView() {
    }

    /**
     * 显示主UI内容
     */
    override fun showMainView() {
    }

    /**
     * 显示错误UI内容
     */
    override fun showErrorView(errMsg: String) {
    }

}
