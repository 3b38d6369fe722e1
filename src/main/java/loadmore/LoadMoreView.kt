package loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** BRVAH's BaseLoadMoreView under the names the app's load-more views implement. */
abstract class LoadMoreView : BaseLoadMoreView() {
    abstract fun createView(parent: ViewGroup): View

    abstract fun getLoadCompleteView(holder: BaseViewHolder): View

    override fun getRootView(parent: ViewGroup): View = createView(parent)

    override fun getLoadComplete(holder: BaseViewHolder): View = getLoadCompleteView(holder)
}
