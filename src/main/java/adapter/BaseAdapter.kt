package adapter

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The app's list adapter base: BRVAH's BaseQuickAdapter, plus the list names the give-away adapters
 * use. An adapter that also implements BRVAH's LoadMoreModule gets its loadMoreModule.
 */
abstract class BaseAdapter<T, VH : BaseViewHolder>(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId) {

    /** Replaces all items with [list] (null clears the list). */
    fun submitList(list: Collection<T>?) = setList(list)

    /** Appends [items] after the current ones. */
    fun addAll(items: Collection<T>) = addData(items)
}
