/*
 * Shows collection goods in a RecyclerView and, for rows whose good is about to go on sale, runs a
 * countdown for each good on the main looper. The adapter owns the item list and a map from good
 * code to a softly held Handler. Each ItemViewHolder fills its views on bind and uses three view
 * tags to tell whether a recycled row still shows the same countdown: the good code on saleLayout,
 * the countdown on saleSubText and the start millis on saleTimeText. bindSaleCountdown posts a
 * CountdownTask that reposts itself every 500 ms and calls updateCountdown. The task runs until
 * its time is out or the row is bound to another good, unless stopCountdowns clears the handlers
 * first.
 */
package com.brilalio.android.home.ui.adapter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.transform.RoundedCornersTransformation
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.details.view.CollectionMoneyView
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.ui.view.CollectionTagView
import com.brilalio.android.home.viewmodel.HomeCollectionViewModel
import com.brilalio.android.util.CalendarUtils
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.UiUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.loadCircleImage
import com.taolianlian.android.R
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Both constructor arguments may be null: context only feeds the lazy corner radius, and a null
 * viewModel makes the subscribe and calendar clicks do nothing.
 */
class HomeCollectionAdapter(context: Context?, val viewModel: HomeCollectionViewModel?) :
    RecyclerView.Adapter<HomeCollectionAdapter.ItemViewHolder>() {
    private val collectionList = mutableListOf<CollectionBean>()
    /**
     * Corner radius in pixels for the cover image, 7 dp converted on first use; it is applied to
     * the top two corners only.
     */
    val round by lazy {
        DensityUtils.dp2px(context, 7f).toFloat()
    }

    //key:goodCode,value:handler
    private val saleHandlers: MutableMap<String?, SoftReference<Handler?>> = Collections.synchronizedMap(
        LinkedHashMap()
    )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(collectionList[position],position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_home_collection, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Replaces the whole list; a null argument leaves it empty, and the full refresh makes every
     * visible row bind again.
     */
    fun setDatas(datas: List<CollectionBean>?) {
        collectionList.clear()
        if (datas != null) {
            collectionList.addAll(datas)
        }
        notifyDataSetChanged()
    }

    fun addDatas(datas: List<CollectionBean>?) {
        datas?.apply {
            collectionList.addAll(this)
            // The new rows start at the old size: with 10 items and 5 added, positions 10 to 14
            // are announced.
            notifyItemRangeInserted(collectionList.size - this.size, this.size)
            // When the list was empty before the append, the sizes match and a full refresh
            // follows the range notification.
            if (collectionList.size == this.size) {
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = collectionList.size

    /** Stops every row's sale countdown (the list's screen is gone); binding a row starts it again. */
    fun stopCountdowns() {
        // A handler whose soft reference has been cleared yields null and is skipped.
        saleHandlers.values.forEach { it.get()?.removeCallbacksAndMessages(null) }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val collectionName: TextView = itemView.findViewById(R.id.collectionNameText)
        private val collectionImage: ImageView = itemView.findViewById(R.id.collectionImage)
        private val userName: TextView = itemView.findViewById(R.id.userNameText)
        private val userAvatar: ImageView = itemView.findViewById(R.id.userAvatarImage)
        private val tag1Text: TextView = itemView.findViewById(R.id.collectionTag1Text)
        private val priceText: CollectionMoneyView = itemView.findViewById(R.id.collectionPriceText)
        val saleLayout: FrameLayout = itemView.findViewById(R.id.collectionSaleLayout)
        private val finishLayout: FrameLayout = itemView.findViewById(R.id.collectionFinishLayout)
        val saleTimeText: TextView = itemView.findViewById(R.id.collectionSaleTimeText)
        private val saleSubText: TextView = itemView.findViewById(R.id.collectionSaleSubText)
        private val tagView: CollectionTagView = itemView.findViewById(R.id.collectionTag2View)

        /**
         * A null bean leaves the row as it was. Before the sale section is drawn, the tag checks
         * decide whether a running countdown belongs to this bean: a different good stops the old
         * good's handler and clears all three tags, the same good with a changed countdown stops
         * it and drops the start time, and an untagged row only clears the sub and time tags.
         */
        fun bind(data: CollectionBean?, position: Int) {
            data?.apply {
                collectionName.text = this.good_name
                tag1Text.text =
                    itemView.context.getString(R.string.home_collection_amount_text, this.total_stock)
                priceText.setMoneyNum(this.sale_price)
                userName.text = this.good_author
                // The cover is loaded only when a URL exists; with null the view keeps whatever
                // image an earlier bind left.
                this.good_url?.apply {
                    CoilUtils.loadRoundImage(
                        collectionImage,
                        this,
                        RoundedCornersTransformation(round, round, 0f, 0f)
                    )
                }

                userAvatar.loadCircleImage(this.good_author_avatar, R.mipmap.icon_trans_user, R.mipmap.icon_trans_user)
                //如果复用的时候记录不是当前这个
                if (saleLayout.tag != null) {
                    if (saleLayout.tag != this.good_code) {
                        LogUtils.i(
                            "HomeCollectionAdapter",
                            "3 collectionSaleLayout position:$position, startCountDown:${this.startCountDown},curtime:${System.currentTimeMillis()}"
                        )
                        // The handler of the good the row showed until now.
                        val saleHandler = getSaleHandler(saleLayout.tag as? String,position)
                        // The handler is looked up by the old good code, so the previous good's
                        // task stops before this row is tagged for the new one.
                        saleHandler.removeCallbacksAndMessages(null)
                        saleLayout.tag = null
                        saleSubText.tag = null
                        saleTimeText.tag = null
                    }else {
                        //撤销上一次的，如果不一样
                        LogUtils.d(
                            "HomeCollectionAdapter",
                            "4 collectionSaleLayout position:$position, startCountDown:${this.startCountDown},curtime:${System.currentTimeMillis()}"
                        )
                        // A different countdown value for the same good means the stored start no
                        // longer fits; clearing startCountDown makes the later branch take the
                        // current time as a fresh start.
                        if (saleSubText.tag != null && saleSubText.tag != this.countdown) {
                            val saleHandler = getSaleHandler(this.good_code,position)
                            saleHandler.removeCallbacksAndMessages(null)
                            this.startCountDown = null
                            saleSubText.tag = null
                            saleTimeText.tag = null
                        }
                    }
                } else {
                    saleSubText.tag = null
                    saleTimeText.tag = null
                }
                //标签
                val tags: List<String>? = this.good_tags?.split(",")
                // A null tag string hides the tag view; otherwise the comma-separated parts go to
                // setTags with 1 as its second argument.
                if (tags == null || tags.isEmpty()) {
                    tagView.visibility = View.GONE
                } else {
                    tagView.visibility = View.VISIBLE
                    tagView.setTags(tags,1)
                }
                //时间
                if (this.good_status == 1) {
                    // Only good_status 1 reaches these cases: isstart 2 shows the sale layout and
                    // countdown, 3 shows the finish layout, and 1 or any other value hides both.
                    if (this.isstart == 1) {
                        finishLayout.visibility = View.GONE
                        saleLayout.visibility = View.GONE
                    } else if (this.isstart == 2) {
                        finishLayout.visibility = View.GONE
                        saleLayout.visibility = View.VISIBLE
                        // Same good and same countdown: the stored start time is kept, and the old
                        // task is removed so that bindSaleCountdown does not leave two tasks
                        // posting on one handler.
                        if (saleLayout.tag != null && saleLayout.tag == this.good_code && saleSubText.tag != null && saleSubText.tag == this.countdown) {
                            LogUtils.i(
                                "HomeCollectionAdapter",
                                "2 collectionSaleLayout position:$position, startCountDown:${this.startCountDown},curtime:${System.currentTimeMillis()}"
                            )
                            val saleHandler = getSaleHandler(this.good_code,position)
                            saleHandler.removeCallbacksAndMessages(null)
                        } else {
                            //起个计时
                            LogUtils.d(
                                "HomeCollectionAdapter",
                                "1 collectionSaleLayout position:$position, startCountDown:${this.startCountDown},curtime:${System.currentTimeMillis()}"
                            )
                            // Reuses the bean's recorded start if it is positive, otherwise starts
                            // now; writing it back into the bean lets a later bind of the same
                            // bean, even in another row, continue from the same moment. For
                            // example, a startCountDown of null or 0 gives the current millis.
                            val curTime = if ((this.startCountDown ?: 0) > 0) this.startCountDown else System.currentTimeMillis()
                            saleTimeText.tag = curTime
                            saleLayout.tag = this.good_code
                            saleSubText.tag = this.countdown
                            this.startCountDown = curTime
                        }
                        bindSaleCountdown(this,position)
                        // Subscribing is guarded by the login check, but the calendar permission
                        // request runs on every click, and the event is added only when both
                        // permissions are granted.
                        saleSubText.setOnClickListener {
                            if (UserSession.checkLogin(it.context, isJump = false, isVerifyAuth = false)) {
                                viewModel?.reqCollectionSubscribe(this.good_code)
                            }
                            val calendarPermissions=arrayOf("android.permission.READ_CALENDAR","android.permission.WRITE_CALENDAR")
                            val granted=UiUtils.requestPermissions(tagView.context,calendarPermissions)
                            if (granted) {
                                //添加日历
                                viewModel?.addSystimeCalendar(this)
                            }
                        }
                    } else if (this.isstart == 3) {
                        finishLayout.visibility = View.VISIBLE
                        saleLayout.visibility = View.GONE
                    } else {
                        finishLayout.visibility = View.GONE
                        saleLayout.visibility = View.GONE
                    }
                } else {
                    finishLayout.visibility = View.GONE
                    saleLayout.visibility = View.GONE
                }
                // The whole bean travels as a Parcelable under CollectionBean.collectionKey() to
                // the details screen.
                itemView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putParcelable(CollectionBean.collectionKey(), this)
                    CollectionDetailsActivity.startProductSelf(itemView.context, bundle)
                }
            }
        }

        /**
         * 隐藏倒计时
         */
        private fun hideSaleLayoutIfEnded(data: CollectionBean) {
            // Hides only while the row still shows this good with status 1 and isstart 2; a row
            // already bound to another good keeps its layout.
            if (data.good_code != null && data.good_code == saleLayout.tag && data.good_status == 1 && data.isstart == 2) {
                finishLayout.visibility = View.GONE
                saleLayout.visibility = View.GONE
            }
        }

        /**
         * 两位的数字，不足前面补0，为空或不大于0时返回"00"
         * @param num 要格式的数字
         * @param validLength 有效长度，默认是2
         */
        private fun formatNumber(num: Long?, validLength: Int = 2): String {
            // Zero, negatives and null all give "00"; otherwise a single 0 is prepended when the
            // digits are shorter than validLength, so 7 gives "07" and, with validLength 1, stays
            // "7".
            return num?.takeIf {
                it > 0
            }?.toString()?.let {
                if (it.length < validLength) "0$it" else it
            } ?: "00"
        }

        /**
         * 更新倒计时数据
         * @param countdown 倒计时一共的time
         * @param position 位置
         * @return 如果返回是false,代表不能倒计时了，要隐藏倒计时的UI
         */
        private fun updateCountdown(startTime: Long?, countdown: Long, position: Int): Boolean {
            val curTime = System.currentTimeMillis()
            // A null start counts as no time elapsed. For example, a countdown of 3600 started
            // 1000 ms ago leaves 3,599,000 ms, shown as "00:59:59", since zero hours also format
            // as "00".
            val timeDifference = curTime - (startTime ?: curTime)
            val timeLeft = countdown * 1000L - timeDifference
            if (timeLeft <= 0L) {
                LogUtils.w(
                    "HomeCollectionAdapter",
                    "8 showSaleCountdown position:$position, startTime:${startTime}, countdown:$countdown,curTime:${curTime}, timeDifference:$timeDifference, timeLeft:${timeLeft}"
                )
                return false
            }
            // bindSaleCountdown only ticks countdowns of at most 86400 s, so hours stay at 24 or
            // below and the % 60 never changes them.
            val hh = (timeLeft / 1000L / 60L / 60L) % 60L
            val mm = (timeLeft / 1000L / 60L) % 60L
            val ss = (timeLeft / 1000L) % 60L
            saleTimeText.text =
                "${formatNumber(hh, 1)}:${formatNumber(mm)}:${formatNumber(ss)}"
            return true
        }

        /**
         * 获取倒计时的handler
         * @param goodCode 商品code
         */
        private fun getSaleHandler(goodCode:String?,position: Int):Handler {
            // A cached handler is reused only while its soft reference still holds it; otherwise a
            // new main-looper handler replaces the entry. Looking up an unknown code therefore
            // creates and caches a handler even when the caller only clears it, and a null code is
            // a valid key of its own.
            val cachedHandler=if (saleHandlers.containsKey(goodCode)) saleHandlers[goodCode]?.get() else null
            if (cachedHandler != null) {
                LogUtils.i(
                    "HomeCollectionAdapter",
                    "0 getSaleHandler position:$position goodCode:$goodCode, handler:${cachedHandler}"
                )
                return cachedHandler
            }
            //handler中会管理一个Message,当Handler不再Active状态下会因为影响垃圾回收，导致内容泄露
            //所以在不用的时候需要调用handler.removeCallbacksAndMessages(null);
            // Each good gets a handler of its own: clearing it must not touch the window's handler,
            // which other rows and views post to.
            val handler=Handler(Looper.getMainLooper()).also {
                LogUtils.w(
                    "HomeCollectionAdapter",
                    "1 getSaleHandler position:$position goodCode:$goodCode, handler:${it}"
                )
            }
            saleHandlers[goodCode] = SoftReference(handler)
            return handler
        }


        /**
         * 开售倒计时任务，每500毫秒刷新一次，倒计时结束或已复用为其他商品时停止
         */
        inner class CountdownTask(
            private val handler: Handler?,
            private val data: CollectionBean,
            private val holder: ItemViewHolder,
            private val position: Int
        ) : Runnable {
            /**
             * Reposting comes first so the task keeps ticking; when the check below fails,
             * removeCallbacksAndMessages drops that fresh post and the loop ends.
             */
            override fun run() {
                //先循环，空了就不循环
                handler?.postDelayed(this, 500)
                val countdown = data.countdown
                // The start is read from the row's tag, falling back to the bean's own record when
                // the tag was cleared or holds no Long.
                val startTime = holder.saleTimeText.tag as? Long
                //更新时间的,判定完成在更新
                val showSaleCountdowns =
                    holder.updateCountdown(startTime ?: data.startCountDown, countdown, position)
                //判定条件是否一致
                if (showSaleCountdowns && data.good_code != null && data.good_code == holder.saleLayout.tag) {
                    //一致不需要隐藏了
                } else {
                    // Reached when the time has run out or the row now shows a different good;
                    // either way this good's handler is emptied.
                    handler?.removeCallbacksAndMessages(null)
                    holder.hideSaleLayoutIfEnded(data)
                }
            }
        }

        /**
         * Ticks only a countdown above 0 and at most 86400 seconds; any other value shows the sale
         * time as text instead.
         */
        private fun bindSaleCountdown(data: CollectionBean, position: Int) {
            //判定开始
            if (data.countdown <= 0 || data.countdown > 86400) {
                LogUtils.i(
                    "HomeCollectionAdapter",
                    "5 collectionSaleLayout position:$position,countdown:${data.countdown} startCountDown:${data.startCountDown},curtime:${System.currentTimeMillis()}"
                )
                // Stops a task left from an earlier bind of this good, without creating a handler
                // when none is cached.
                saleHandlers[data.good_code]?.get()?.removeCallbacksAndMessages(null) //做个保护
                val saleTime = CalendarUtils.parseToMillis(data.sale_time)
                val curTime = System.currentTimeMillis()
                // A future sale on today's date shows just the time, and on a later date the date.
                // A sale time already past also shows the date and leaves saleLayout's visibility
                // as bind set it.
                val saleTimeString = if (saleTime > curTime) { //同一天只显示时间，否则显示日期
                    saleLayout.visibility = View.VISIBLE
                    val saleTimeDateString = CalendarUtils.formatTime(saleTime, CalendarUtils.DATE_FORMAT)
                    val timeDateString = CalendarUtils.formatTime(curTime, CalendarUtils.DATE_FORMAT)
                    if (timeDateString.equals(saleTimeDateString)) {
                        CalendarUtils.formatTime(saleTime, CalendarUtils.TIME_FORMAT)
                    } else {
                        CalendarUtils.formatTime(saleTime, CalendarUtils.DATE_FORMAT)
                    }
                } else {
                    CalendarUtils.formatTime(saleTime, CalendarUtils.DATE_FORMAT)
                }
                saleTimeText.text = itemView.context.getString(
                    R.string.home_collection_saletime_text, saleTimeString
                )
                return
            }
            val handler = getSaleHandler(data.good_code,position)
            val nextTask = CountdownTask(handler, data, this, position)
            // The first tick comes 500 ms later, so the direct updateCountdown call below fills
            // the text at once; its false result is ignored here and left for the task to act on.
            handler.postDelayed(nextTask, 500)
            val startTime = saleTimeText.tag as? Long
            updateCountdown(startTime ?: data.startCountDown, data.countdown, position) //第一次启动，需要立马进行更新一次
        }
    }
}
