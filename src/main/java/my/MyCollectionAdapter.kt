/*
 * Binds each CollectBean into a collection card in a load-more list, and opens the collection
 * details screen when the card is tapped. convert fills the text views, shows the clState block
 * only while meta_status is 0, and loads the item's collect_url into both image views. The click
 * listener is set again on every bind and captures that bind's item, so a reused holder acts on
 * the item it now shows. addLoadMoreModule gives the BaseQuickAdapter load-more support with
 * DefaultLoadMoreView as its footer.
 */
package my

import adapter.BaseAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.CoilUtils
import com.brilalio.android.util.ToastUtils
import com.taolianlian.android.R
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import loadmore.DefaultLoadMoreView

class MyCollectionAdapter : BaseAdapter<CollectBean, BaseViewHolder>(R.layout.adapter_my_collection), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: CollectBean) {
        val ivPhoto: ImageView = holder.getView(R.id.ivPhoto)
        val ivUserPhoto: ImageView = holder.getView(R.id.ivUserPhoto)
        val tvTitle: TextView = holder.getView(R.id.tvTitle)
        val tvSerialText: TextView = holder.getView(R.id.collectionSerialText)
        val tvName: TextView = holder.getView(R.id.tvName)
        val clState: ConstraintLayout = holder.getView(R.id.clState)
        tvName.text = item.collect_name
        tvTitle.text = item.collect_name
        tvName.text = item.author_name
        tvSerialText.text = item.collection_code
        // A meta_status of 0 shows clState, and any other value hides it; the same value decides
        // what a tap does below.
        if (item.meta_status == 0) {
            clState.visibility = View.VISIBLE
        } else {
            clState.visibility = View.GONE
        }
        // A null collect_url clears the images, so a reused holder does not keep the last item's.
        CoilUtils.loadRoundImageHalf(ivPhoto, item.collect_url, 7f)
        CoilUtils.loadRoundImage(ivUserPhoto, item.collect_url, 360f)
        holder.itemView.setOnClickListener {
            // While meta_status is 0, a tap only shows a toast and no screen opens.
            if (item.meta_status == 0) {
                ToastUtils.postToast("藏品正在发放中")
            } else {
                // The whole bean goes under CollectBean.collectKey(), with token_id also under its own
                // key.
                Bundle().apply {
                    putParcelable(CollectBean.collectKey(), item)
                    putString("collect_token_id", item.token_id)
                }.apply {
                    // Inside this second apply, this is the Bundle and it is the tapped itemView,
                    // whose context starts the activity.
                    CollectionDetailsActivity.startCollectionSelf(it.context, this)
                }
            }
        }
    }

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        // Each call builds a new module bound to the given adapter, using DefaultLoadMoreView.
        val loadMoreModuleImp = BaseLoadMoreModule(baseQuickAdapter)
        loadMoreModuleImp.loadMoreView = DefaultLoadMoreView()
        return loadMoreModuleImp
    }

}
