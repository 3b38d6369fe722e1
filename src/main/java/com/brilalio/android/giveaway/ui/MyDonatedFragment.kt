/*
 * Shows rows from MyDonatedViewModel in a RecyclerView inside a SwipeRefreshLayout. bindData
 * observes updateData and then calls firstCollections. The view model's loadType decides whether a
 * batch replaces the list (Init, Refresh) or is appended (LoadMore) after rows whose ids are
 * already shown are dropped. Pull-to-refresh resets hasMore and calls refreshCollections, and
 * scrolling down near the end calls loadMoreCollections until a batch brings nothing new.
 * onLoadingState stops the refresh spinner when a refresh finishes.
 */
package com.brilalio.android.giveaway.ui

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.giveaway.adapter.MyDonatedAdapter
import com.brilalio.android.giveaway.viewmodel.MyDonatedViewModel
import com.brilalio.android.home.ui.view.TllListEmptyView
import com.brilalio.android.home.viewmodel.LoadType
import com.taolianlian.android.R

class MyDonatedFragment : BaseMvvmFragment<MyDonatedViewModel>() {
    
    private val myDonatedAdapter by lazy { MyDonatedAdapter() }

    override fun getLayoutId():Int = R.layout.fragment_my_donated

    companion object {
        fun newInstance(): MyDonatedFragment = MyDonatedFragment()
    }

    override fun initViews(view: View) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.donatedRefreshLayout)
            .setProgressBackgroundColorSchemeResource(R.color.bg_color_1a1a1a)
        requireView().findViewById<SwipeRefreshLayout>(R.id.donatedRefreshLayout)
            .setProgressViewOffset(true, -20, 100)
        requireView().findViewById<SwipeRefreshLayout>(R.id.donatedRefreshLayout).setColorSchemeResources(
            R.color.purple_200, R.color.purple_500, R.color.purple_700, R.color.teal_700
        )
        requireView().findViewById<RecyclerView>(R.id.myDonatedRecyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.myDonatedRecyclerView)
            .addOnScrollListener(mOnScrollListener)
        requireView().findViewById<RecyclerView>(R.id.myDonatedRecyclerView).adapter = myDonatedAdapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.donatedRefreshLayout).setOnRefreshListener {
            // Turns load-more back on after an earlier empty batch switched it off.
            hasMore = true
            mViewModel.refreshCollections()
        }

        context?.run {
            myDonatedAdapter.setEmptyView(TllListEmptyView(this).apply {
                setEmptyMarginBottm()
                setEmptyText(R.string.tll_empty_list_text)
            })
        }
    }

    /**
     * Set by onScrolled; true only when the last scroll step moved down (dy > 0).
     */
    private var isScrollingDown = false
    private var hasMore = true

    private val mOnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Checks again when scrolling stops after a downward move, so the final settled
                // position is tested too.
                if (hasMore && isScrollingDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isScrollingDown = dy > 0
                if (hasMore && isScrollingDown) {
                    checkLoadMore(recyclerView)
                }
            }
        }
    }

    override fun bindData() {
        Log.d("MyDonatedFragment", "bindData")
        mViewModel.updateData.observe(this) { rows ->
            var batch = rows
            if (mViewModel.loadType == LoadType.Refresh || mViewModel.loadType == LoadType.Init) {
                myDonatedAdapter.replaceDatas(rows)
            } else if (mViewModel.loadType == LoadType.LoadMore) {
                // formto has no page parameter and answers the whole list again: only rows not
                // shown yet are appended.
                batch = rows?.filter { row -> myDonatedAdapter.data.none { it.id == row.id } }
                myDonatedAdapter.appendDatas(batch)
            }
            // hasMore is true only when the batch has new items. A null or empty batch stops
            // load-more until the next refresh.
            hasMore = !batch.isNullOrEmpty()
        }
        // Starts the Init load once the observer is in place.
        mViewModel.firstCollections()
    }

    private fun checkLoadMore(recyclerView: RecyclerView?) {
        // Does nothing unless the list uses a LinearLayoutManager, which initViews sets.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.run {
            val itemCount = myDonatedAdapter.itemCount
            // Needs more than two rows. Load-more fires when the last fully visible position is
            // one of the last two: with 10 rows, position 8 or 9 triggers it, and with 2 rows
            // nothing happens.
            if (itemCount - 2 > 0) {
                val lastVisibleItemPosition = findLastCompletelyVisibleItemPosition()
                if (lastVisibleItemPosition >= itemCount - 2) {
                    mViewModel.loadMoreCollections()
                }
            }
        }
    }

    override fun onLoadingState(loading: Boolean) {
        // Only refresh loads change the spinner, and only to clear it when loading ends; the
        // spinner shown on loading=true comes from SwipeRefreshLayout's own pull gesture.
        if (mViewModel.loadType == LoadType.Refresh) {
            if (!loading) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.donatedRefreshLayout)
                    .isRefreshing = false
            }
        }
    }
}
