/*
 * Shows a collected item's code and rounded image, and saves a screenshot of the layout to the
 * gallery. Data arrives through the view model's collectBean LiveData, which bindData observes and
 * passes to bindCollect. The save button shows the loading view, captures and stores the image on
 * an IO coroutine tied to the view lifecycle, then switches to the main thread to toast the result
 * and hide loading. The title bar's back arrow calls the host CollectionDetailsActivity's
 * onBackPressed, which decides how much of the back stack to pop.
 */
package com.brilalio.android.details.ui

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView


import com.brilalio.android.R.id
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.details.viewmodel.CollectionAvatarViewModel
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.ScreenCapture
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.brilalio.android.util.UiUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.brilalio.android.util.ToastUtils

class CollectionAvatarFragment : BaseMvvmFragment<CollectionAvatarViewModel>() {

    companion object {
        private val TAG = CollectionAvatarFragment::class.java.simpleName

        /**
         * A null bean leaves the bundle empty, but the bundle is still set, so arguments is never
         * null; the bean is stored under CollectBean.collectKey().
         */
        fun newInstance(collectBean: CollectBean?): CollectionAvatarFragment {
            val fragment = CollectionAvatarFragment()
            val bundle = Bundle()
            collectBean?.let {
                bundle.putParcelable(CollectBean.collectKey(), it)
            }
            fragment.arguments = bundle
            return fragment
        }

        fun getTag(): String {
            return TAG
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_collection_avatar

    override fun initViews(view: View) {
        // The top margin is pushed down by the status bar height so the title sits below it; if
        // the params are not margin params, this step is skipped.
        val titleView = requireView().findViewById<TitleBar>(R.id.collectionAvatarTitle)
        val layoutParam = titleView.layoutParams
        (layoutParam as? ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = QMUIStatusBarHelper.getStatusbarHeight(titleView.context)
        }
        titleView.setTitle(getString(R.string.collection_avatar_title_text))
        titleView.setLeftOnClickListener {
            // The cast yields null under any other host, and then the click does nothing.
            val activity = activity as? CollectionDetailsActivity
            activity?.onBackPressed()
        }
        val saveAvatarBtn = requireView().findViewById<TextView>(R.id.saveAvatarBtn)
        saveAvatarBtn.setOnClickListener {
            // Loading is shown before the coroutine starts, and both the normal path and the catch
            // path hide it again on the main thread.
            showLoadingView(true)
            // 启动一个协程，在非主线程中执行保存操作（随本页视图结束）
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // This starts as false, so a missing activity or window is reported as a
                    // failed save.
                    var isSuc = false
                    activity?.window?.let { window ->
                        val rootView = requireView().findViewById<FrameLayout>(R.id.collectionAvatarLayout)!!
                        // The callback saves the bitmap to the cache, then inserts the first value
                        // of the returned pair into MediaStore; that boolean becomes the result.
                        ScreenCapture.captureView(rootView, window) {
                            val fileSave =  ScreenCapture.saveBitmapToCache(activity, it)
                            isSuc = ScreenCapture.insertImageToMediaStore(activity, fileSave.first)
                        }
                    }
                    // Toasts and the loading view are touched on the main thread, hence the switch
                    // back from IO.
                    withContext(Dispatchers.Main) {
                        if (isSuc) {
                            ToastUtils.postToast("保存成功")
                        } else {
                            ToastUtils.postToast("保存失败")
                        }
                        showLoadingView(false)
                    }
                } catch (e: Exception) {
                    // Any exception from capture or saving ends in the same failure toast as a
                    // false result.
                    e.printStackTrace()
                    // 在主线程中显示 Toast
                    withContext(Dispatchers.Main) {
                        ToastUtils.postToast("保存失败")
                        showLoadingView(false)
                    }
                }
            }
        }
    }

    override fun bindData() {
        Log.d(TAG, "bindData")
        // Each emission rebinds the text and image.
        mViewModel.collectBean.observe(this) {
            bindCollect(it)
        }
        val mPermissionList = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The storage permissions are requested on every bindData call, after the observer is
        // registered.
        UiUtils.requestPermissions(context, mPermissionList,125)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The code text is always set; the image loads only when collect_url is non-null, with a
     * corner radius of 15f.
     */
    private fun bindCollect(bean: CollectBean) {
        val codeText = requireView().findViewById<TextView>(R.id.collectionSerialText)
        codeText.text = bean.collection_code
        bean.collect_url?.let {
            val imageView = requireView().findViewById<ImageView>(R.id.collectionAvatarView)
            CoilUtils.loadRoundImage(imageView, it, 15f)
        }
    }
}
