/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and marks a
 * message read when it is tapped. Refresh and load-more both set pageNumber and ask the view model
 * for that page. handleMessageList observes myMessageList and uses the same pageNumber to decide
 * whether to replace rows, append them, show the empty view or end load-more. A tap on an unread
 * row keeps the row in clickedMessage and sends a read request, and a successful result later
 * updates that row's status. bindData uses titleBar with !!, so initViews must have run before it.
 */
package com.brilalio.android.my.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.my.bean.MesageBean
import com.brilalio.android.my.viewmodel.MessageViewModel
import com.brilalio.android.util.MainHandler
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R
import my.MyMessageAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import listener.MessageBackListener

class MessageActivity : BaseMvvmActivity<MessageViewModel>() {
    var titleBar: TitleBar? = null
    var refreshLayout: SwipeRefreshLayout? = null
    var messageList: RecyclerView? = null
    /**
     * Kept from the tap that sent the read request, so markItemRead marks that message when the
     * asynchronous read result arrives, whatever the list holds by then.
     */
    var clickedMessage: MesageBean? = null
    /**
     * Each returned page is compared against this size. A shorter page is taken as the last one:
     * 20 rows leave load-more open, while 7 rows end it.
     */
    private val pageSize = 20
    /**
     * Page most recently requested. The response handler reads this field instead of the page the
     * response answered, so it decides between replacing and appending rows.
     */
    var pageNumber = 1
    /**
     * Lazy, so initViews and the response handlers share the one adapter instance.
     */
    private val messageAdapter: MyMessageAdapter by lazy { MyMessageAdapter() }

    override fun getLayoutId(): Int = R.layout.activity_message

    override fun initViews() {
        super.initViews()
        titleBar = findViewById(R.id.titleContainer)
        refreshLayout = findViewById(R.id.msgRefreshLayout)
        messageList = findViewById(R.id.mMsgRecyclerView)
        refreshLayout?.run {
            setProgressBackgroundColorSchemeResource(R.color.bg_color_1a1a1a)
            setProgressViewOffset(true, -20, 100)
            setColorSchemeResources(R.color.purple_200, R.color.purple_500, R.color.purple_700, R.color.teal_700)
        }
        messageList?.setLayoutManager(LinearLayoutManager(this))
        messageList?.setAdapter(messageAdapter)
        // Both triggers only change pageNumber and issue a request. The list itself changes only
        // in handleMessageList.
        refreshLayout?.setOnRefreshListener { refreshMessages() }
        messageAdapter.loadMoreModule.setOnLoadMoreListener { loadMoreMessages() }
        messageAdapter.setOnItemClickListener { adapter, view, position ->
            onMessageItemClick(
                adapter,
                view,
                position
            )
        }
    }

    /**
     * Hides the spinner right away instead of on response. It turns off load-more so the footer
     * cannot request a later page while page 1 reloads, and it resets paging to 1.
     */
    private fun refreshMessages() {
        refreshLayout?.setRefreshing(false)
        messageAdapter.loadMoreModule.isEnableLoadMore = false
        pageNumber = 1
        mViewModel.myMessage(1)
    }

    private fun loadMoreMessages() {
        refreshLayout?.setRefreshing(false)
        messageAdapter.loadMoreModule.isEnableLoadMore = true
        // Advanced before the request. If this page fails, handleMessageList steps the number back
        // so the same page is asked for again.
        pageNumber++
        mViewModel.myMessage(pageNumber)
    }

    private fun onMessageItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast assumes every adapter item is a MesageBean.
        val mesageBean = adapter.data[position] as MesageBean
        val msgId = mesageBean.id
        val msgStatus = mesageBean.msg_status
        // Only status 0 sends a read request; for other statuses the tap does nothing.
        if (msgStatus == 0) {
            clickedMessage = mesageBean
            mViewModel.readMessage(msgId)
        }
    }

    public override fun bindData() {
        titleBar!!.setTitle("消息")

        titleBar!!.setUpLeftImage(MessageBackListener(this))

        mViewModel.myMessageList.observe(this) { this.handleMessageList(it) }
        mViewModel.readMsg.observe(this) { this.handleReadResult(it) }

        // On a fresh screen pageNumber is still 1, so this loads the first page.
        mViewModel.myMessage(pageNumber)
    }

    fun finishActivity(): Boolean {
        finish()
        return false
    }

    /**
     * Only code 1 counts as success. A failed first page leaves the list and load-more state
     * untouched.
     */
    private fun handleMessageList(it: BaseData<List<MesageBean>>) {
        val data: List<MesageBean>?
        if (it.code == 1) {
            data = it.data
            if (data != null && data.size > 0) {
                // Page 1 replaces all rows, so a refresh drops rows from later pages.
                if (pageNumber == 1) {
                    // 清空数据
                    messageAdapter.data.clear()
                    messageAdapter.setList(data)
                } else {
                    messageAdapter.addData(data)
                }
                // Both branches complete the current load. Only a short page also calls
                // loadMoreEnd(false), which stops further load-more requests.
                if (data.size < pageSize) {
                    messageAdapter.loadMoreModule.loadMoreComplete()
                    messageAdapter.loadMoreModule.loadMoreEnd(false)
                } else {
                    messageAdapter.loadMoreModule.loadMoreComplete()
                }
            } else {
                // An empty later page leaves the current rows alone and ends load-more; only an
                // empty first page shows the empty view.
                if (pageNumber == 1) {
                    messageAdapter.setEmptyView(R.layout.layout_view_msg_empty)
                } else {
                    messageAdapter.loadMoreModule.loadMoreEnd(false)
                }
            }
        } else if (pageNumber > 1) {
            // A failed later page is asked for again when the user taps the load-more footer.
            pageNumber--
            messageAdapter.loadMoreModule.loadMoreFail()
        }
    }

    private fun handleReadResult(it: BaseData<*>) {
        if (it.code == 1) {
            // Runs only when the read succeeded, posted to the main handler instead of being
            // called directly.
            MainHandler.mainHandler.post { this.markItemRead() }
        }
        // The toast appears for success and failure alike. msg must be non-null.
        ToastUtils.postToast(it.msg!!)
    }

    /**
     * 标记已读状态
     */
    private fun markItemRead() {
        val mMesageBean = clickedMessage
        if (mMesageBean != null) {
            mMesageBean.msg_status = 1
        }
        // Every row is redrawn, because the tapped row's position is not kept.
        messageAdapter.notifyDataSetChanged()
    }
}
