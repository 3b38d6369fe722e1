/*
 * Shows a vertical list of sale-date collections backed by HomeSaleDateViewModel. bindData
 * observes saleDateList and starts the first load, and each emission either replaces or appends
 * the adapter's data depending on the view model's loadType. Scrolling down near the end of the
 * list asks the view model for the next page while hasMore is true. An empty or null page clears
 * hasMore until refreshData sets it again. Tapping a row opens CollectionDetailsActivity with that
 * item, and when a refresh load finishes the parent HomeFragment is told to stop its refresh
 * indicator.
 */
package com.brilalio.android.home.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.ui.HomeFragment
import com.brilalio.android.home.ui.adapter.HomeSaleDateAdapter
import com.brilalio.android.home.ui.view.TllListEmptyView
import com.brilalio.android.home.viewmodel.HomeSaleDateViewModel
import com.brilalio.android.home.viewmodel.LoadType
import com.taolianlian.android.R
import kotlinx.android.synthetic.main.fragment_home_saledate.*

class HomeSaleDateFragment : BaseMvvmFragment<HomeSaleDateViewModel>() {

    companion object {
        private const val TAG = "HomeSaleDateFragment"

        fun create(): HomeSaleDateFragment {
            return HomeSaleDateFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_saledate
    }

    // The lazy delegate creates the adapter on first access here. The empty view is attached only
    // when the fragment currently has a context.
    override fun initViews(view: View) {
        Log.d(TAG, "initView")
        saledateRecyclerView.layoutManager = LinearLayoutManager(context)
        saledateRecyclerView.addOnScrollListener(mOnScrollListener)
        saledateRecyclerView.adapter = saleDateAdapter
        saleDateAdapter.setOnItemClickListener(this::onItemClick)
        context?.let {
            saleDateAdapter.setEmptyView(TllListEmptyView(it).apply {
                setEmptyMarginBottm()
                setEmptyText(R.string.tll_empty_list_text)
            })
        }
    }

    // Direction of the most recent scroll delta; onScrollStateChanged reuses it so that reaching
    // the idle state only loads more after a downward scroll.
    private var isScrollingDown: Boolean = false

    // Cleared whenever the view model emits an empty or null page, which stops further load-more
    // requests.
    private var hasMore: Boolean = true

    private val saleDateAdapter: HomeSaleDateAdapter by lazy {
        HomeSaleDateAdapter(this, mViewModel)
    }

    // Passes the tapped CollectionBean as a Parcelable under CollectionBean.collectionKey() to the
    // details screen.
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bundle = Bundle()
        bundle.putParcelable(CollectionBean.collectionKey(), saleDateAdapter.getItem(position))
        CollectionDetailsActivity.startProductSelf(view.context, bundle)
    }

    // Observes with the fragment as lifecycle owner, then starts the initial load, whose results
    // arrive through onSaleDateListChanged.
    override fun bindData() {
        mViewModel.saleDateList.observe(this) {
            onSaleDateListChanged(it)
        }
        mViewModel.loadSaleDatas()
    }

    // Init and Refresh replace the whole list and LoadMore appends to it. Any other load type
    // leaves the adapter unchanged but still updates hasMore.
    private fun onSaleDateListChanged(list: List<CollectionBean>?) {
        if (mViewModel.loadType == LoadType.Refresh || mViewModel.loadType == LoadType.Init) {
            saleDateAdapter.replaceData(list)
        } else if (mViewModel.loadType == LoadType.LoadMore) {
            saleDateAdapter.addData(list)
        }
        hasMore = !list.isNullOrEmpty()
    }

    // Re-enables paging before refreshing, so a list that earlier ran out of pages can page again.
    fun refreshData() {
        hasMore = true
        mViewModel.refreshSaleDatas()
    }

    private fun loadMoreIfNeeded(recyclerView: RecyclerView?) {
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val itemCount = saleDateAdapter.itemCount
            // For example, with 10 items the threshold is 6, so the check proceeds, and loading
            // fires once item 7 or later is fully visible. Lists of 4 or fewer items never request
            // more.
            val loadMoreThreshold = itemCount - 4
            if (loadMoreThreshold > 0) {
                val completelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // 最后一个完整可见的条目接近列表末尾时加载更多
                if (completelyVisibleItemPosition >= itemCount - 3) {
                    mViewModel.loadMoreSaleDatas()
                }
            }
        }
    }

    private val mOnScrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (hasMore && isScrollingDown) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        loadMoreIfNeeded(recyclerView)
                    }
                }
            }

            /**
             * Every scroll event updates the direction and, when scrolling down, checks whether
             * the end of the list is near.
             */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isScrollingDown = dy > 0
                if (hasMore && isScrollingDown) {
                    loadMoreIfNeeded(recyclerView)
                }
            }
        }
    }

    // Only the end of a Refresh load stops the parent's refresh indicator; if the parent is not a
    // HomeFragment, nothing happens.
    override fun onLoadingState(loading: Boolean) {
        if (mViewModel.loadType == LoadType.Refresh && !loading) {
            (parentFragment as? HomeFragment)?.stopRefreshing()
        }
    }
}
