/*
 * Binds each order to a list row: number, state label, name, price, creation time and a rounded
 * goods image, plus a countdown area that is visible only for unpaid orders. Taps on the cancel
 * text and on the row go to the lambdas set through the two setters; while a lambda is unset, that
 * tap does nothing.
 */
package adapters

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brilalio.android.order.bean.OrderPayBean
import com.brilalio.android.util.TimeUtils
import com.brilalio.android.util.loadRoundImage
import com.taolianlian.android.R

/**
 * Rows of the order list with load-more. An unpaid order (status 0) shows the seconds left to pay
 * (OrderFragment counts them down) and a cancel button; a tap on the row opens the order.
 */
class OrderListAdapter : BaseQuickAdapter<OrderPayBean, BaseViewHolder>(R.layout.adapter_order_list),
    LoadMoreModule {

    private var onCancelClick: ((OrderPayBean?) -> Unit)? = null
    private var onOrderClick: ((OrderPayBean) -> Unit)? = null

    fun setOnCancelClickListener(listener: (OrderPayBean?) -> Unit) {
        onCancelClick = listener
    }

    fun setOnOrderClickListener(listener: (OrderPayBean) -> Unit) {
        onOrderClick = listener
    }

    override fun convert(holder: BaseViewHolder, item: OrderPayBean) {
        holder.setText(R.id.orderNoText, "订单号：${item.orderNo}")
            .setText(R.id.orderStateText, stateText(item.orderStatus))
            .setText(R.id.orderNameText, item.goodName)
            .setText(R.id.orderPriceText, "￥${item.payPrice}")
            .setText(R.id.orderTimeText, item.createdTime)
        item.goodUrl?.let { holder.getView<ImageView>(R.id.orderImage).loadRoundImage(it, 10f) }

        val pending = item.orderStatus == 0
        // Set on every bind, because a recycled row may move between a pending order and any
        // other.
        holder.setGone(R.id.orderPendingLayout, !pending)
        if (pending) {
            // countdown is in seconds and is scaled to milliseconds for formatDuration, e.g. 90
            // becomes 90000.
            holder.setText(
                R.id.orderCountdownText,
                "剩余支付时间 ${TimeUtils.formatDuration(item.countdown * 1000L)}"
            )
        }
        // Both click listeners are set again on each bind, so a recycled row reports the item it
        // now shows.
        holder.getView<View>(R.id.orderCancelText).setOnClickListener { onCancelClick?.invoke(item) }
        holder.itemView.setOnClickListener { onOrderClick?.invoke(item) }
    }

    /**
     * Maps a status code to its label. Codes 2, 4 and 5 share one label, and any code not listed
     * gets an empty label.
     */
    private fun stateText(orderStatus: Int): String = when (orderStatus) {
        0 -> "待支付"
        2, 4, 5 -> "发放中"
        3 -> "已完成"
        10 -> "已取消"
        else -> ""
    }
}
