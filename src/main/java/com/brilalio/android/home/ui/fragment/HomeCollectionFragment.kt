/*
 * Shows the home collection list and pages it as the user scrolls. Batches arrive through the view
 * model's collectionList. The view model's loadType at delivery decides whether a batch replaces
 * the list and toggles the empty view (Init or Refresh) or is appended (LoadMore). Scrolling down
 * near the end requests more while hasMore is true; an empty batch clears hasMore until refresh
 * sets it again. Subscribe results become toasts, and a finished refresh stops the parent
 * HomeFragment's indicator.
 */
package com.brilalio.android.home.ui.fragment

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brilalio.android.R
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.home.ui.HomeFragment
import com.brilalio.android.home.ui.adapter.HomeCollectionAdapter
import com.brilalio.android.home.ui.view.TllListEmptyView
import com.brilalio.android.home.viewmodel.HomeCollectionViewModel
import com.brilalio.android.home.viewmodel.LoadType
import com.brilalio.android.util.ToastUtils

/**
 * 首页藏品列表
 */
@SuppressLint("NotifyDataSetChanged")
class HomeCollectionFragment : BaseMvvmFragment<HomeCollectionViewModel>() {
    /**
     * Holds the direction of the last onScrolled call, so the idle callback loads only when the
     * last movement was downward.
     */
    private var scrollDown: Boolean = false
    /**
     * Becomes false after any null or empty batch, including an empty Init or Refresh; only
     * refresh sets it back to true.
     */
    private var hasMore: Boolean = true

    /**
     * Created on first use in initViews and given the same view model this fragment observes.
     */
    private val collectionAdapter: HomeCollectionAdapter by lazy {
        HomeCollectionAdapter(activity, mViewModel)
    }
    private val scrollListener: RecyclerView.OnScrollListener by lazy {
        object : RecyclerView.OnScrollListener() {
            /**
             * Checks again when scrolling settles, using the direction of the last scroll.
             */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (hasMore && scrollDown && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDown = dy > 0
                if (hasMore && scrollDown) {
                    checkLoadMore(recyclerView)
                }
            }
        }
    }

    companion object {
        private val TAG = HomeCollectionFragment::class.java.simpleName

        fun newInstance(): HomeCollectionFragment {
            return HomeCollectionFragment()
        }
    }

    override fun getLayoutId(): Int {
        return com.taolianlian.android.R.layout.fragment_home_collection
    }

    override fun initViews(view: View) {
        Log.d(TAG, "initView")
        // checkLoadMore casts to LinearLayoutManager; with any other manager the cast gives null
        // and paging stops.
        requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView)
            .layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView)
            .addOnScrollListener(scrollListener)
        requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView).adapter =
            collectionAdapter

    }

    override fun bindData() {
        Log.d(TAG, "bindData")
        mViewModel.collectionList.observe(this) {
            if (mViewModel.loadType == LoadType.Refresh || mViewModel.loadType == LoadType.Init) {
                collectionAdapter.setDatas(it)

                // The empty view replaces the list whenever the adapter reports zero items after
                // the replacement.
                if (collectionAdapter.itemCount > 0) {
                    requireView().findViewById<TllListEmptyView>(R.id.emptyListView).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TllListEmptyView>(R.id.emptyListView).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView).visibility =
                        View.GONE
                }
            } else if (mViewModel.loadType == LoadType.LoadMore) {
                collectionAdapter.addDatas(it)
            }

            // Worked out for every batch type, so an empty load-more batch also ends paging.
            hasMore = !(it.isNullOrEmpty())
        }

        // The first load is requested only after the observer above is registered.
        mViewModel.loadCollectionData()

        // 加入在售提示
        mViewModel.collectionSubscribe.observe(this) {
            // Unlike the adapter header, this does not check the state: code 0 and code 1 each
            // show a toast, and every other code goes to errorCode.
            when (it.code) {
                //亟待加入提醒列表(code=0)/您已加入(code=1)
                0 -> {
                    ToastUtils.show(this, com.taolianlian.android.R.string.collection_subscribe_suc_text)
                }
                1 -> {
                    ToastUtils.show(this, com.taolianlian.android.R.string.collection_subscribe_exist_text)
                }
                else -> {
                    HttpCodeUtils.errorCode(context, it.code, it.msg)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is held by the fragment and outlives its view, so its countdowns are stopped
        // here.
        collectionAdapter.stopCountdowns()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refresh() {
        // Reset before the request, so batches from the refresh can page again.
        hasMore = true
        mViewModel.refreshCollectionData()
    }

    /**
     * Loads more when the last fully visible row is within the final two items. For example, with
     * itemCount 20 the threshold is 18, so a last visible position of 18 or 19 triggers a load.
     * With 2 or fewer items, nothing loads.
     */
    fun checkLoadMore(recyclerView: RecyclerView?) {
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            val itemCount = collectionAdapter.itemCount
            if (itemCount - 2 > 0) {
                val lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                if (lastItemPosition >= itemCount - 2) {
                    mViewModel.loadMoreCollectionData()
                }
            }
        }
    }

    override fun onLoadingState(loading: Boolean) {
        // Only a Refresh that has finished loading stops the parent's indicator; Init and LoadMore
        // leave it alone.
        if (mViewModel.loadType == LoadType.Refresh && !loading) {
            (parentFragment as? HomeFragment)?.stopRefreshing()
        }
    }

}
