/*
 * Turns GiveAwayBean records into rows of the owned list. It works the same way as the donated
 * list, but shows the sender id and received time instead of the recipient and donated time. Taps
 * from both lists go through openGiveAwayDetails, which packs the record into a Bundle and starts
 * the collection details screen.
 */
package com.brilalio.android.giveaway.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.giveaway.beans.GiveAwayBean
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.CoilUtils
import com.taolianlian.android.R
import adapter.BaseAdapter

class MyOwnedAdapter : BaseAdapter<GiveAwayBean, MyOwnedAdapter.OwnedHolder>(R.layout.adapter_my_owned) {

    fun replaceDatas(datas: List<GiveAwayBean>?) {
        setList(datas)
    }

    fun appendDatas(datas: List<GiveAwayBean>?) {
        // A null page is skipped, because addData only runs when there is a list.
        datas?.let { addData(it) }
    }

    override fun convert(holder: OwnedHolder, item: GiveAwayBean) {
        holder.bindData(item)
    }

    inner class OwnedHolder(itemView: View) : BaseViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.collectionImage)
        val nameText: TextView = itemView.findViewById(R.id.collectionNameText)

        fun bindData(data: GiveAwayBean?) {
            // qyaddress fills both this name and the hash line below.
            nameText.text = data?.qyaddress
            val url = "https://gimg2.baidu.com/image_search/src=http%3A%2F%2Fimg.jj20.com%2Fup%2Fallimg%2Ftp01%2F1ZZP044191A4-0-lp.jpg&refer=http%3A%2F%2Fimg.jj20.com&app=2002&size=f9999,10000&q=a80&n=0&g=0n&fmt=auto?sec=1654656805&t=bcddeaaa22b105a82309c44f60ac4229"
            CoilUtils.loadRoundImage(imageView, url, 10f)
            setText(R.id.collectionSerialText, data?.address)
            setText(R.id.hashValueText, itemView.context.getString(R.string.collection_hashcode_text, data?.qyaddress))
            setText(R.id.userNameText, itemView.context.getString(R.string.collection_create_name_text, data?.address))
            // A null record gives the text "null" here, because toString is called on a nullable
            // Long.
            setText(R.id.sendNameText, itemView.context.getString(R.string.collection_send_name_text, data?.fromid.toString()))
            // This shows totime, where the donated list shows fromtime.
            setText(R.id.giveawayTimeText, itemView.context.getString(R.string.collection_owned_time_text, data?.totime))

            itemView.setOnClickListener { openDetails(data) }
        }

        private fun openDetails(data: GiveAwayBean?) = openGiveAwayDetails(itemView.context, data)

    }

}

/**
 * Opens a give-away row's collection. It travels as the fields the row holds (goods id, serial code,
 * hash, token id), as other lists pass it under CollectBean.collectKey(), with the token id also under
 * its own key: the details screen loads the collection by it.
 */
internal fun openGiveAwayDetails(context: Context, data: GiveAwayBean?) {
    // Both keys go into one Bundle, so the details screen gets the Parcelable and the separate
    // token id together.
    val bundle = Bundle().apply {
        putParcelable(CollectBean.collectKey(), CollectBean(
            collection_id = data?.gooid ?: 0,
            collection_code = data?.address,
            hash_code = data?.qyaddress,
            token_id = data?.token_id
        ))
        putString("collect_token_id", data?.token_id)
    }
    CollectionDetailsActivity.startCollectionSelf(context, bundle)
}
