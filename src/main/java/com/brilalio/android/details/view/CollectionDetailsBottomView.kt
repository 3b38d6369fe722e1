/*
 * Builds a bottom action bar with four tappable areas (certificate, giveaway, use, share) and
 * forwards each tap to detailsBottomListener. Construction inflates the layout into this view,
 * sets the background, and only then wires the listeners, so the layout must hold all four
 * FrameLayout ids or findViewById fails during construction. collectionBean is only stored through
 * setCollectionData, and no code in this class reads it.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.callback.ActionCallbacks
import com.brilalio.android.my.bean.CollectBean
import com.taolianlian.android.R
import com.brilalio.android.R as AppR

/**
 * 藏品详情底部操作栏
 */
class CollectionDetailsBottomView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Written by setCollectionData and held for callers; no code in this class reads it.
     */
    var collectionBean: CollectBean? = null
    /**
     * Receives the four button events; while it is null, every tap is ignored by the safe calls.
     */
    var detailsBottomListener: ActionCallbacks? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_collection_details_bottom, this, true)
        // 设置背景色 272727
        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_color_272727))
        // Must run after inflate so the ids exist; calling it again replaces the listeners instead
        // of adding more.
        initClickListeners()
    }

    /**
     * 初始化点击监听器
     */
    fun initClickListeners() {
        // 证书按钮 - 独立点击区域
        findViewById<FrameLayout>(AppR.id.certificateLayout).setOnClickListener {
            onCertificateClick()
        }
        
        // 转赠按钮 - 独立点击区域
        findViewById<FrameLayout>(AppR.id.giveawayLayout).setOnClickListener {
            onGiveawayClick()
        }
        
        // 使用按钮 - 独立点击区域
        findViewById<FrameLayout>(AppR.id.useLayout).setOnClickListener {
            onUseClick()
        }
        
        // 分享按钮 - 独立点击区域
        findViewById<FrameLayout>(AppR.id.shareLayout).setOnClickListener {
            onShareClick()
        }
    }

    /**
     * 证书按钮点击
     */
    private fun onCertificateClick() {
        detailsBottomListener?.onCertificateClick()
    }

    /**
     * 转赠按钮点击
     */
    private fun onGiveawayClick() {
        detailsBottomListener?.onGiveawayClick()
    }

    /**
     * 使用按钮点击
     */
    private fun onUseClick() {
        detailsBottomListener?.onUseClick()
    }

    /**
     * 分享按钮点击
     */
    private fun onShareClick() {
        detailsBottomListener?.onShareClick()
    }

    /**
     * 设置藏品数据
     */
    fun setCollectionData(data: CollectBean?) {
        collectionBean = data
    }

}
