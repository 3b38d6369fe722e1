/*
 * Renders a list of CollectionBean items as a sale-date timeline, with a header holding an
 * all-subscribe button and a share button, and a plain footer. When the adapter is attached, the
 * header button takes its first look from the view model and then observes allSubscribe to switch
 * to the subscribed look. convert binds each row's name, image, stock, price and sale date and
 * time. It compares the row's formatted date with the previous item's, so only adjacent items on
 * the same day share one date label.
 */
package com.brilalio.android.home.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.taolianlian.android.R
import com.brilalio.android.base.State
import com.brilalio.android.base.http.HttpCodeUtils
import com.brilalio.android.details.view.CollectionMoneyView
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.viewmodel.HomeSaleDateViewModel
import com.brilalio.android.util.CalendarUtils
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.ToastUtils
import adapter.BaseAdapter
import java.text.SimpleDateFormat

class HomeSaleDateAdapter(
    val lifecycleOwner: LifecycleOwner,
    val viewModel: HomeSaleDateViewModel
) :
    BaseAdapter<CollectionBean, HomeSaleDateAdapter.SaleDateHolder>(R.layout.adapter_home_saledate) {

    /**
     * Rows compare dates as strings in this month-and-day pattern, so two items on the same month
     * and day of different years are treated as the same day.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM月dd日")
    private val timeFormat = SimpleDateFormat("HH:mm")

    /**
     * Header, footer and the header's LiveData observer, which is tied to lifecycleOwner, are all
     * set up each time the adapter is attached.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        initHeaderView()
        initFooterView()
    }

    @SuppressLint("ResourceAsColor")
    private fun initHeaderView() {
        val context = context
        val headerView =
            LayoutInflater.from(context).inflate(R.layout.adapter_home_saledate_header, null)
        val btnSale: TextView = headerView.findViewById(R.id.saledateSubBtn)
        // The first look comes from the view model's stored answer, so a user who already
        // subscribed sees the disabled button before any request is made.
        if (viewModel.isAllSubscribe()) {
            btnSale.isEnabled = false
            btnSale.setTextColor(ContextCompat.getColor(context, R.color.bg_color_777777))
            btnSale.setText(R.string.home_collection_subed_text)
            btnSale.setBackgroundResource(R.drawable.bg_collection_saledate_subed)
        } else {
            btnSale.isEnabled = true
            btnSale.setTextColor(ContextCompat.getColor(context, R.color.bg_color_f4d199))
            btnSale.setText(R.string.home_collection_sub_text)
            btnSale.setBackgroundResource(R.drawable.bg_f4d199_line_1_radius360)
        }
        // The click only sends the request; the button changes look only when the allSubscribe
        // observer below receives a result.
        btnSale.setOnClickListener {
            viewModel.reqAllSubscribe()
        }
        headerView.findViewById<TextView>(R.id.saledateShareBtn).setOnClickListener {
            ToastUtils.postToast("暂未开放，敬请期待")
        }
        addHeaderView(headerView)

        viewModel.allSubscribe.observe(lifecycleOwner) {
            // A result counts as done if its state is Success or its code is 0. For example, a
            // result with state not Success and code 1 goes to errorCode rather than to the
            // already-joined toast.
            if (it.state == State.Success || it.code == 0) {
                btnSale.isEnabled = false
                btnSale.setTextColor(ContextCompat.getColor(context, R.color.bg_color_777777))
                btnSale.setText(R.string.home_collection_subed_text)
                btnSale.setBackgroundResource(R.drawable.bg_collection_saledate_subed)
                //亟待加入提醒列表(code=0)/您已加入(code=1)
                when (it.code) {
                    0 -> {
                        // The key carries the current user id, so the stored flag applies to this
                        // user only.
                        AppSettings.instance.putBoolean(
                            "key_allsubscribe_${UserSession.getUserId()}",
                            true
                        )
                        ToastUtils.show(context, R.string.collection_subscribe_suc_text)
                    }
                    1 -> {
                        ToastUtils.show(context, R.string.collection_subscribe_exist_text)
                    }
                }
            } else {
                HttpCodeUtils.errorCode(context, it.code, it.msg)
            }
        }
    }

    private fun initFooterView() {
        val footerView =
            LayoutInflater.from(context).inflate(R.layout.adapter_home_saledate_footer, null)
        addFooterView(footerView)
    }

    /**
     * A null list is ignored instead of being passed to the base addData.
     */
    fun addData(newData: List<CollectionBean>?) {
        newData?.let {
            super.addData(it)
        }
    }

    fun replaceData(newData: List<CollectionBean>?) {
        // A null list stays null; a non-null list is copied into a new mutable list.
        setNewData(newData?.toMutableList())
    }

    override fun convert(holder: SaleDateHolder, item: CollectionBean) {
        // adapterPosition counts header rows, so subtracting them gives the data index. With one
        // header, adapter position 1 becomes index 0.
        val position: Int = holder.adapterPosition - headerLayoutCount
        holder.setText(R.id.collectionNameText, item.good_name)
        val imageView = holder.getView<ImageView>(R.id.collectionImage)
        item.good_url?.let {
            CoilUtils.loadRoundImage(imageView, it, 10f)
        }
        holder.setText(
            R.id.collectionTag1Text,
            context.getString(R.string.home_collection_amount_text, item.total_stock)
        )
        holder.getView<CollectionMoneyView>(R.id.collectionPriceText).setMoneyNum(item.sale_price)

        // The previous item goes through the same parse and format below, so the two date strings
        // are comparable.
        val saleTime = CalendarUtils.parseToMillis(item.sale_time)

        val saleDate: String? = CalendarUtils.formatTime(saleTime, dateFormat)
        val saleTimeText: String? = CalendarUtils.formatTime(saleTime, timeFormat)

        holder.setText(R.id.collectionSaleDateText, saleDate)
        holder.setText(R.id.collectionSaleTimeText, saleTimeText)

        val tvTopLine = holder.getView<ImageView>(R.id.tvTopLine)
        val lineParams: ViewGroup.LayoutParams = tvTopLine.layoutParams

        // The first row always shows its date and gets the 17dp line, which is kept invisible so
        // that the spacing stays.
        if (position == 0) {
            tvTopLine.visibility = View.INVISIBLE
            holder.setGone(R.id.collectionSaleDateText, false)   //日期可见
            lineParams.height = DensityUtils.dp2px(tvTopLine.context, 17f)
        } else {
            tvTopLine.visibility = View.VISIBLE

            // For example, items at 10:00 and 15:00 on the same day give the second row a hidden
            // date and a 7dp line.
            val prevItem = getItem(position - 1)
            prevItem?.let {
                val prevSaleTime =
                    CalendarUtils.parseToMillis(it.sale_time)

                val prevSaleDate: String? = CalendarUtils.formatTime(prevSaleTime, dateFormat)
                // The empty check stops two rows whose dates both failed to format from being
                // merged.
                if (!saleDate.isNullOrEmpty() && saleDate == prevSaleDate) {
                    holder.setGone(R.id.collectionSaleDateText, true)   //日期不可见
                    lineParams.height = DensityUtils.dp2px(tvTopLine.context, 7f)
                } else {
                    holder.setGone(R.id.collectionSaleDateText, false)   //日期可见
                    lineParams.height = DensityUtils.dp2px(tvTopLine.context, 17f)
                }
            }
        }
        // Reassigning layoutParams makes the new height take effect; changing the height field
        // alone does not request a new layout.
        tvTopLine.layoutParams = lineParams
    }

    /**
     * The holder caches the name view, but convert sets the text through holder.setText by id.
     */
    inner class SaleDateHolder(itemView: View) : BaseViewHolder(itemView) {
        val collectionNameText: TextView = itemView.findViewById(R.id.collectionNameText)
    }
}
