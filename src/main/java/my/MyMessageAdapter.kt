/*
 * Binds each MesageBean into a message row, filling in its title, date and content. A msg_status
 * of 1 greys the title and hides the red dot vRed, and any other status shows the dot with a white
 * title. Both branches set the colour and the visibility, so a reused holder drops the previous
 * row's state.
 */
package my

import adapter.BaseAdapter
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brilalio.android.my.bean.MesageBean
import com.taolianlian.android.R
import com.chad.library.adapter.base.module.LoadMoreModule

class MyMessageAdapter : BaseAdapter<MesageBean, BaseViewHolder>(R.layout.adapter_my_message), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: MesageBean) {
        val tvTitle: TextView = holder.getView(R.id.tvTitle)
        val tvDate: TextView = holder.getView(R.id.tvDate)
        val tvInfo: TextView = holder.getView(R.id.tvInfo)
        val vRed: View = holder.getView(R.id.vRed)
        tvTitle.text = item.title
        if (item.msg_status == 1) {
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.bg_color_ff999999))
            vRed.visibility = View.GONE
        } else {
            vRed.visibility = View.VISIBLE
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context, R.color.white))
        }
        tvDate.text = item.datetime
        tvInfo.text = item.content
    }
}
