/*
 * Lists GiveAwayBean rows from MyOwnedViewModel, with pull-to-refresh and loading of more rows
 * when scrolling near the end. initViews sets up the SwipeRefreshLayout, the RecyclerView with its
 * adapter and scroll listener, and an empty-list view. bindData observes updateData and then
 * starts the first load. Each update is applied according to the view model's loadType: Init and
 * Refresh replace the list, and LoadMore appends only rows not already shown. canLoadMore is set
 * again on every replace and controls whether the scroll listener asks for more, and
 * onLoadingState stops the refresh spinner.
 */
package com.brilalio.android.giveaway.ui

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilalio.android.R
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.giveaway.adapter.MyOwnedAdapter
import com.brilalio.android.giveaway.beans.GiveAwayBean
import com.brilalio.android.giveaway.viewmodel.MyOwnedViewModel
import com.brilalio.android.home.ui.view.TllListEmptyView
import com.brilalio.android.home.viewmodel.LoadType
import com.brilalio.android.util.DensityUtils

class MyOwnedFragment : BaseMvvmFragment<MyOwnedViewModel>() {
    companion object {
        fun newInstance() = MyOwnedFragment()
    }

    override fun getLayoutId(): Int {
        return com.taolianlian.android.R.layout.fragment_my_owned
    }
    private val adapter by lazy { MyOwnedAdapter() }
    /**
     * Set on every onScrolled call, and true only when the last delta moved the content down (dy >
     * 0), so scrolling up or a zero delta never starts a load.
     */
    private var scrollingDown = false
    /**
     * Cleared when a LoadMore answer adds no new rows and set again by Init or Refresh; while it
     * is false, neither listener callback asks for more.
     */
    private var canLoadMore = true
    private val scrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checking again when scrolling settles catches a fling that reached the end after
                // the last onScrolled check, provided the last movement was downward.
                if (canLoadMore && scrollingDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreIfAtEnd(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollingDown = dy > 0
                if (canLoadMore && scrollingDown) {
                    loadMoreIfAtEnd(recyclerView)
                }
            }

        }
    }

    override fun initViews(view: View) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.ownerRefreshLayout)
            .setProgressBackgroundColorSchemeResource(com.taolianlian.android.R.color.bg_color_1a1a1a)
        requireView().findViewById<SwipeRefreshLayout>(R.id.ownerRefreshLayout)
            .setProgressViewOffset(true, -20, 100)
        requireView().findViewById<SwipeRefreshLayout>(R.id.ownerRefreshLayout)
            .setColorSchemeResources(
                com.taolianlian.android.R.color.purple_200, com.taolianlian.android.R.color.purple_500,
                com.taolianlian.android.R.color.purple_700, com.taolianlian.android.R.color.teal_700
            )
        requireView().findViewById<RecyclerView>(R.id.myOwnedRecyclerView).run {
            layoutManager = LinearLayoutManager(this@MyOwnedFragment.context)
            addOnScrollListener(scrollListener)
            adapter = this@MyOwnedFragment.adapter
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.ownerRefreshLayout)
            .setOnRefreshListener {
                // The view model sets loadType to Refresh and reloads from page 1, so the answer
                // replaces the whole list.
                this.onRefresh()
            }
        // Empty-list placeholder shown by the adapter
        context?.let { adapter.setEmptyView(TllListEmptyView(it).apply {
            // Raises the placeholder 40 dp above the bottom, converted to pixels for the screen
            // density.
            setEmptyMarginBottm(DensityUtils.dp2px(context, 40f))
            setEmptyText(com.taolianlian.android.R.string.tll_empty_list_text)
        }) }
    }

    private fun onRefresh() {
        mViewModel.refreshCollections()
    }

    override fun bindData() {
        Log.d("MyOwnedFragment", "bindData")
        // The observer is registered before the first request so that the initial answer reaches
        // onOwnedDataChanged.
        mViewModel.updateData.observe(this) { onOwnedDataChanged(it) }
        mViewModel.firstCollections()
    }

    private fun onOwnedDataChanged(datas: List<GiveAwayBean>?) {
        // loadType is read when data arrives, so the most recent request call decides whether the
        // adapter replaces or appends the rows.
        when (mViewModel.loadType) {
            LoadType.Refresh, LoadType.Init -> {
                adapter.setList(datas)
                canLoadMore = true
            }
            LoadType.LoadMore -> {
                // formto has no page parameter and answers the whole list again: only rows not
                // shown yet are added, and an answer without new rows ends load-more until the
                // next refresh.
                val newRows = datas.orEmpty().filter { row -> adapter.data.none { it.id == row.id } }
                // Example: the shown ids are 1..3 and the answer holds ids 1..5, so rows 4 and 5
                // are appended and loading more stays on. If the next answer is again 1..5,
                // nothing is added and canLoadMore becomes false.
                adapter.addData(newRows)
                canLoadMore = newRows.isNotEmpty()
            }
        }
    }

    // Loads the next page once the last two items are fully visible
    private fun loadMoreIfAtEnd(recyclerView: RecyclerView?) {
        val layoutManager =
            (recyclerView?.layoutManager as? LinearLayoutManager) ?: return
        val total = adapter.itemCount
        // Example: with 10 items, a load is requested once position 8 or later is fully visible.
        // With 2 or fewer items, total + back is at most 0 and nothing loads.
        val back = -2
        if (total + back <= 0) {
            return
        }
        val position = layoutManager.findLastCompletelyVisibleItemPosition()
        if (position >= total + back) {
            // This can fire many times during one scroll; the view model ignores calls while a
            // request is still loading.
            mViewModel.loadMoreCollections()
        }
    }

    override fun onLoadingState(loading: Boolean) {
        // Only a Refresh turns the spinner off when loading ends; Init and LoadMore leave the
        // SwipeRefreshLayout untouched.
        when (mViewModel.loadType) {
            LoadType.Refresh -> {
                if (!loading) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.ownerRefreshLayout)
                        .isRefreshing = false
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
