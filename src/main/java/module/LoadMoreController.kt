package module

import com.chad.library.adapter.base.module.BaseLoadMoreModule

/** The load-more module of an adapter: BRVAH's BaseLoadMoreModule. */
typealias LoadMoreController = BaseLoadMoreModule
