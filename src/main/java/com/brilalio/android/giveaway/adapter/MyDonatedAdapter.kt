/*
 * Turns GiveAwayBean records into rows of the donated list. convert hands each record to its
 * holder, which fills the name, hash, serial, creator, recipient and donated-time texts and loads
 * a rounded picture. A tap opens the record's collection through openGiveAwayDetails. replaceDatas
 * swaps in a whole new list, while appendDatas adds a page at the end.
 */
package com.brilalio.android.giveaway.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.giveaway.beans.GiveAwayBean
import com.brilalio.android.util.CoilUtils
import com.taolianlian.android.R
import adapter.BaseAdapter

class MyDonatedAdapter : BaseAdapter<GiveAwayBean, MyDonatedAdapter.DonatedHolder>(R.layout.adapter_my_donated) {

    fun replaceDatas(datas: List<GiveAwayBean>?) {
        setList(datas)
    }

    fun appendDatas(datas: List<GiveAwayBean>?) {
        // A null page leaves the current rows as they are.
        datas?.let { addData(it) }
    }

    override fun convert(holder: DonatedHolder, item: GiveAwayBean) {
        holder.bindData(item)
    }

    inner class DonatedHolder(itemView: View) : BaseViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.collectionImage)
        val nameText: TextView = itemView.findViewById(R.id.collectionNameText)

        fun bindData(data: GiveAwayBean?) {
            nameText.text = data?.qyaddress
            // The picture address is fixed, so each row shows the same image.
            val url = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.jj20.com%2Fup%2Fallimg%2F1113%2F052420110515%2F200524110515-2-1200.jpg&refer=http%3A%2F%2Fimg.jj20.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1654656805&t=1560841a7cc9ca001bcbf93f77c986de"
            CoilUtils.loadRoundImage(imageView, url, 10f)
            setText(R.id.collectionSerialText, data?.address)
            setText(R.id.hashValueText, itemView.context.getString(R.string.collection_hashcode_text, data?.qyaddress))
            setText(R.id.userNameText, itemView.context.getString(R.string.collection_create_name_text, data?.address))
            // With a null record this formats the text "null", since toString works on a nullable
            // Long.
            setText(R.id.recipientNameText, itemView.context.getString(R.string.collection_recipient_name_text, data?.toid.toString()))
            setText(R.id.giveawayTimeText, itemView.context.getString(R.string.collection_donated_time_text, data?.fromtime))

            // This is set on every bind and replaces the older listener, so a recycled row opens
            // its current record.
            itemView.setOnClickListener { openDetails(data) }
        }

        private fun openDetails(data: GiveAwayBean?) = openGiveAwayDetails(itemView.context, data)

    }

}
