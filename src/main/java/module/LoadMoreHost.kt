package module

import adapter.BaseAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * Implemented by an adapter that pages: BRVAH then builds its loadMoreModule (once, while the adapter
 * is constructed) through [getLoadMoreModule].
 */
interface LoadMoreHost : LoadMoreModule {
    fun getLoadMoreModule(baseQuickAdapter: BaseAdapter<*, *>): BaseLoadMoreModule =
        BaseLoadMoreModule(baseQuickAdapter)

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule =
        getLoadMoreModule(baseQuickAdapter as BaseAdapter<*, *>)
}
