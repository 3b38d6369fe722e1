/*
 * Shows one collectible's name, serial code and rounded image, and offers two actions: saving the
 * image to device storage and opening the avatar-generation screen. newInstance puts the
 * collectible into the arguments bundle. The display observer and both click handlers read it from
 * the view model's collectBean LiveData. bindData subscribes to that LiveData and requests storage
 * permissions. The save handler loads, converts and writes the image in a background coroutine,
 * then reports the result on the main thread, and navigation is handed to the hosting
 * CollectionDetailsActivity.
 */
package com.brilalio.android.details.ui

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.details.viewmodel.CollectionUseViewModel
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.DrawableUtils
import com.brilalio.android.util.UiUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.taolianlian.android.R
import com.brilalio.android.util.BitmapSaver
import com.brilalio.android.util.ToastUtils
import kotlinx.android.synthetic.main.fragment_collection_use.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 功能说明：藏品使用界面
 */
class CollectionUseFragment : BaseMvvmFragment<CollectionUseViewModel>() {
    companion object {
        private val TAG: String = CollectionUseFragment::class.java.simpleName
        fun getTag(): String {
            return TAG
        }

        /**
         * A null bean leaves the bundle empty, so nothing is stored under
         * CollectBean.collectKey(), but the bundle is still attached, so arguments is never null.
         */
        fun newInstance(collectionBean: CollectBean?): CollectionUseFragment {
            val newFragment = CollectionUseFragment()
            val bundle = Bundle()
            if (collectionBean != null) {
                bundle.putParcelable(CollectBean.collectKey(), collectionBean)
            }
            newFragment.arguments = bundle
            return newFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_collection_use
    }

    override fun initViews(view: View) {
        collectionUseTitle.run {
            // The cast yields null when the title's params carry no margins, and then the
            // status-bar top margin is simply not applied.
            val params = layoutParams as? ViewGroup.MarginLayoutParams
            params?.topMargin = QMUIStatusBarHelper.getStatusbarHeight(context)
            setTitle(getString(R.string.collection_use_text))
            setLeftOnClickListener { onLeftClick() }
        }
        saveHDAvatarBtn.setOnClickListener { onSaveHdAvatarClick() }
        generateAvatarBtn.setOnClickListener { onGenerateAvatarClick() }
    }

    /**
     * Only acts when the host is a CollectionDetailsActivity; under any other host the back click
     * does nothing.
     */
    private fun onLeftClick() {
        (activity as? CollectionDetailsActivity)?.onBackPressed()
    }

    /**
     * 保存HD高清头像
     */
    private fun onSaveHdAvatarClick() {
        // The loading view is shown before the coroutine starts and is hidden on both the result
        // path and the exception path.
        showLoadingView(true)
        // Loading and writing the image run on the IO dispatcher to keep them off the main thread;
        // the work ends with this fragment's view.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // 保存头像图片
            try {
                // 藏品图片路径
                val url = mViewModel.collectBean.value?.collect_url
                // 加载Drawable
                val drawable = CoilUtils.loadDrawable(url)
                // 将Drawable转换成Bitmap
                var bitmap = DrawableUtils.toBitmap(drawable)
                if (bitmap == null) {
                    // 转换失败，使用备用转换
                    bitmap = DrawableUtils.toBitmapFallback(drawable)
                }
                // 使用BitmapSaver保存图片
                val context = saveHDAvatarBtn.context
                // The file name embeds the current time in milliseconds, so each save gets a new
                // name; a null Uri is treated as failure below.
                val uri: Uri? = BitmapSaver.saveBitmap(
                    bitmap, context, "tll-${System.currentTimeMillis()}.jpeg", "TLL", 90
                )
                // Toasts and loading-view changes touch the UI, so they switch back to the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    if (uri != null) {
                        ToastUtils.postToast("保存成功")
                    } else {
                        ToastUtils.postToast("保存失败")
                    }
                    showLoadingView(false)
                }
            } catch (e: Exception) {
                // Any exception from loading, conversion or saving ends here and shows the same
                // failure toast as a null Uri.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    ToastUtils.postToast("保存失败")
                    showLoadingView(false)
                }
            }
        }
    }

    /**
     * The current collectBean value is passed as is and may be null if the LiveData holds nothing
     * yet; nothing happens when the host is not a CollectionDetailsActivity.
     */
    private fun onGenerateAvatarClick() {
        val collectionDetailsActivity = activity as? CollectionDetailsActivity
        if (collectionDetailsActivity != null) {
            val avatarFragment = CollectionAvatarFragment.newInstance(mViewModel.collectBean.value)
            val tag = CollectionAvatarFragment.getTag()
            collectionDetailsActivity.showSecondFragment(avatarFragment, tag)
        }
    }

    override fun bindData() {
        Log.d(TAG, "bindData")
        // The observer is bound to viewLifecycleOwner, so updates stop once the view is destroyed.
        mViewModel.collectBean.observe(viewLifecycleOwner, Observer { showCollectBean(it) })

        // 动态申请SD卡读写权限
        val mPermissionList = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // The permission request runs on every bindData call, right after the observer is
        // registered; its outcome is not consulted by the save handler.
        UiUtils.requestPermissions(context, mPermissionList, 126)
    }

    private fun showCollectBean(bean: CollectBean) {
        collectionNameText.text = bean.collect_name
        collectionSerialText.text = bean.collection_code
        // With a null image URL the name and serial still update, but the image view keeps
        // whatever it showed before.
        bean.collect_url?.run {
            CoilUtils.loadRoundImage(collectionAvatarView, this, 10f)
        }
    }
}
