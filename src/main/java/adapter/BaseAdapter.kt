package adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The app's list adapter base: BRVAH's BaseQuickAdapter. An adapter that also implements BRVAH's
 * LoadMoreModule gets its loadMoreModule.
 */
abstract class BaseAdapter<T, VH : BaseViewHolder>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId)
