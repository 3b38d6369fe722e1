/*
 * Shows a paged, pull-to-refresh list of orders filtered by one order state, with a cancel dialog
 * and a once-per-second countdown on each order. newInstance stores the state in the arguments,
 * and bindData reads it and observes the view model's order and cancel results. Each request bumps
 * page and asks the view model for it, and onMyOrdersLoaded merges the answer into the shared
 * orders list and hands that list to the adapter. The timer is paused while a request is in flight
 * and resumed when the result arrives; its ticks edit the same orders list and can trigger a
 * first-page reload.
 */
package com.brilalio.android.order.ui.fragment

import adapters.OrderListAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.order.ui.activity.OrderStateActivity
import com.brilalio.android.order.viewmodel.OrderViewModel
import com.brilalio.android.util.AesUtils
import com.brilalio.android.util.StringResUtils
import com.brilalio.android.util.UiUtils
import com.taolianlian.android.R
import app.dialog.OkCancelDialog
import timer.CountDownTimer

class OrderFragment : BaseMvvmFragment<OrderViewModel>() {
    lateinit var recyclerView: RecyclerView
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Number of the last requested page: requestOrders increments it before asking, so the first
     * request after reloadFirstPage uses page 1.
     */
    private var page = 0
    private var orderState = 0
    private var countDownTimer: CountDownTimer? = null
    /**
     * Shared with CountdownTimer, which changes the countdown and status of these beans in place;
     * a first-page result replaces the list rather than clearing it.
     */
    private var orders: MutableList<OrderPayBean> = mutableListOf()

    private val adapter: OrderListAdapter by lazy {
        OrderListAdapter().apply {
            setHasStableIds(true)
            loadMoreModule.isEnableLoadMore = true
            // Load-more stops any pull-to-refresh spinner and requests the page after the current
            // one.
            loadMoreModule.setOnLoadMoreListener {
                swipeRefreshLayout?.isRefreshing = false
                loadMoreModule.isEnableLoadMore = true
                requestOrders()
            }
        }
    }

    override fun initViews(view: View) {
        view.run {
            recyclerView = findViewById(R.id.fragment_order_rv)
            swipeRefreshLayout = findViewById(R.id.swipeLayout)

            val layoutManager = LinearLayoutManager(activity)
            recyclerView.layoutManager = layoutManager

            recyclerView.adapter = adapter
            recyclerView.addItemDecoration(ItemOffsetDecoration())
            val defaultItemAnimator = recyclerView.itemAnimator
            if (defaultItemAnimator != null) {
                // A zero change duration keeps the per-second setData row updates from animating.
                defaultItemAnimator.changeDuration = 0
            }
            adapter.setNewInstance(null)
            adapter.setEmptyView(R.layout.layout_view_order_list_empty)

            initSwipeRefresh()

            adapter.setOnCancelClickListener {
                showCancelDialog(it)
            }

            adapter.setOnOrderClickListener {
                val intent = Intent(this@OrderFragment.context, OrderStateActivity::class.java)
                intent.putExtra("order_no", it.orderNo)
                intent.putExtra("state", it.orderStatus)
                intent.putExtra("from", 1)

                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity.
                if (this@OrderFragment.context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                if (activity != null) {
                    startActivity(intent)
                }
            }

            // Only states 0 and 1 get a timer; Long.MAX_VALUE means it keeps ticking every second
            // rather than running out.
            if (orderState == 0 || orderState == 1) {
                startCountDown(Long.MAX_VALUE)
            }


        }
    }

    fun startCountDown(value: Long) {
        // initViews runs again whenever the pager rebuilds this page's view: stop the old timer.
        countDownTimer?.cancel()
        countDownTimer = CountdownTimer(value, this).run {
            start()
            this
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(state: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putInt("order_state", state)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Cancelling here stops ticks from reaching this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    fun initSwipeRefresh() {
        swipeRefreshLayout?.run {
            setProgressBackgroundColorSchemeResource(R.color.bg_color_1a1a1a)
            setProgressViewOffset(true, -20, 100)
            setColorSchemeResources(
                R.color.purple_200,
                R.color.purple_500,
                R.color.purple_700,
                R.color.teal_700
            )
            setOnRefreshListener {
                //刷新的时候重置一下。
                onRefreshAction()
            }
        }
    }

    private fun onRefreshAction() {
        adapter.loadMoreModule.isEnableLoadMore = true
        reloadFirstPage()
    }

    fun reloadFirstPage() {
        page = 0
        requestOrders()
    }

    private fun requestOrders() {
        //请求的时候停止
        countDownTimer?.pause()
        page++
        mViewModel.myOrders(orderState, page)
    }

    override fun bindData() {
        super.bindData()

        arguments?.run {
            // Falls back to -1 when the fragment was built without newInstance.
            orderState = getInt("order_state", -1)
        }

        mViewModel.run {
            orderCancelState.observe(viewLifecycleOwner) {
                // A completed cancel reloads from page 1, so the cancelled order's new state is
                // fetched.
                onCancelStateChanged()
            }

            myOrders.observe(viewLifecycleOwner) { data ->
                onMyOrdersLoaded(data)
            }
        }
    }

    private fun onCancelStateChanged() {
        Log.e("orderPayCheckBean", "orderCancelState")
        reloadFirstPage()
    }

    private fun onMyOrdersLoaded(data: BaseData<List<OrderPayBean>>) {
        val myOrders = data.data
        adapter.loadMoreModule.isEnableLoadMore = true
        swipeRefreshLayout?.isRefreshing = false
        if (myOrders.isNullOrEmpty()) {
            // Only an empty first page clears the adapter and the counted-down orders; an empty
            // later page keeps the rows already shown.
            if (page == 1) {
                orders = mutableListOf()
                adapter.setNewInstance(null)
            }

            adapter.loadMoreModule.loadMoreEnd()
        } else {
            if (page == 1) {
                orders = mutableListOf()
            }
            orders.addAll(myOrders)
            // The adapter receives the whole accumulated list, so a second full page after a first
            // one shows 40 rows.
            adapter.setList(orders)
            // A page shorter than 20 is taken as the last one: 12 rows end load-more, while 20
            // rows leave it open for another request.
            if (myOrders.size < 20) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
        countDownTimer?.resume()
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground, such as after closing OrderStateActivity, reloads from
        // page 1.
        reloadFirstPage()
    }

    //倒计时
    private class CountdownTimer(
        millisInFuture: Long,
        private val fragment: OrderFragment
    ) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            if (millisUntilFinished < 0) return
            //倒计时
            if (fragment.orders.isEmpty()) return
            // Orders with status 1, 3 or 10 are left alone; every other order loses one from its
            // countdown on each tick.
            fragment.orders.forEachIndexed { index, orderPayBean ->
                if (orderPayBean.orderStatus != 1 &&
                    orderPayBean.orderStatus != 3 &&
                    orderPayBean.orderStatus != 10
                ) {
                    //每次减去1
                    orderPayBean.countdown = (orderPayBean.countdown - 1)
                    if (orderPayBean.countdown == 0) {
                        // Setting status 10 keeps this order from being decremented again before
                        // the reload replaces it; a countdown of 5 refreshes its row four more
                        // times, and on the fifth tick it reaches 0 and triggers the reload.
                        orderPayBean.orderStatus = 10
                        fragment.reloadFirstPage()
                    } else if (orderPayBean.countdown >= 1) {
                        fragment.adapter.setData(index, orderPayBean)
                    }
                }
            }
        }

        override fun onFinish() {
        }
    }


    private fun showCancelDialog(orderPayBean: OrderPayBean?) {
        val cancelOrder = {
            if (orderPayBean != null) {
                // The order number is passed to orderPayCancel only after AesUtils encryption, as
                // the sign.
                val sign = AesUtils.encrypt(orderPayBean.orderNo)
                mViewModel.run {
                    orderPayCancel(sign)
                }
            }
        }

        val noBlock = {

        }

        // The left button runs the cancel request; the right button only closes the dialog.
        val dialog = OkCancelDialog.create(
            leftEx = cancelOrder,
            rightEx = noBlock,
            StringResUtils.getResString(R.string.a_00022),
            StringResUtils.getResString(R.string.a_00018),
            StringResUtils.getResString(R.string.a_00021)
        )
        dialog.show(childFragmentManager, "DialogOkAndCancelFragment")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order
    }

    class ItemOffsetDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Five dp above and below each row puts 10 dp between neighbouring rows.
            outRect.top = UiUtils.dpToPx(5f)
            outRect.bottom = UiUtils.dpToPx(5f)
        }
    }

}
