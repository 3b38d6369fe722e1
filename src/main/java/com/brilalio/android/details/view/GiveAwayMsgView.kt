/*
 * Inflates the giveaway message-bar layout into this RelativeLayout and then calls initViews,
 * whose body is empty, so all content comes from the layout file.
 */
package com.brilalio.android.details.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.taolianlian.android.R

/**
 * 转赠几页 - 消息栏
 */
class GiveAwayMsgView @JvmOverloads constructor(
    context: Context, 
    attrs: AttributeSet? = null, 
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_collection_giveaway_msg, this, true)
        initViews()
    }

    /**
     * Called once from init after inflation, so views looked up here already exist.
     */
    fun initViews() {
    }

}
