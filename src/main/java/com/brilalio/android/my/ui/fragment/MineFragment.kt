package com.brilalio.android.my.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.dialog.QqQrDialog

import com.brilalio.android.base.BaseMvvmFragment
import com.brilalio.android.giveaway.ui.GiveAwayActivity
import com.brilalio.android.my.bean.UserInfoBean
import com.brilalio.android.my.viewmodel.MineViewModel
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UserSession
import com.brilalio.android.util.RefreshCollectionKt.getRefreshFlag
import com.brilalio.android.util.RefreshCollectionKt.setRefreshFlag
import com.taolianlian.android.R

import com.brilalio.android.util.LogUtils

import my.MyCollectionAdapter

class MineFragment : BaseMvvmFragment<MineViewModel>(), View.OnClickListener {

    /**
     * These views stay null until initViews runs, hence the safe calls throughout.
     */
    var loginText: TextView? = null
    var orderText: TextView? = null
    var nameText: TextView? = null
    var redDot: View? = null
    var inviteCodeText: TextView? = null
    var giveAwayText: TextView? = null
    var msgText: TextView? = null
    var inviteManText: TextView? = null

    var addressText: TextView? = null

    var editImage: ImageView? = null
    var setUpText: TextView? = null
    var realNameAuthText: TextView? = null
    var noLoginLayout: RelativeLayout? = null
    var loginLayout: RelativeLayout? = null
    var refreshLayout: SwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var collectionText:TextView? = null

    /**
     * Requests send only the page number, so this must equal the server's page size. If it is
     * larger, paging stops after the first full page. If it is smaller, a short page is never
     * detected.
     */
    private val pageSize = 20

    private var pageNumber: Int = 1

    private val collectionAdapter by lazy {
        MyCollectionAdapter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initViews(view: View) {

        loginText = view.findViewById(R.id.tvLogin)
        noLoginLayout = view.findViewById(R.id.relNoLogin)
        loginLayout = view.findViewById(R.id.relLogin)
        val ivPhoto = view.findViewById<ImageView>(R.id.ivPhoto)
        nameText = view.findViewById(R.id.tvName)
        redDot = view.findViewById(R.id.vRed)
        inviteCodeText = view.findViewById(R.id.tvInviteCode)
        orderText = view.findViewById(R.id.tvOrder)

        val tvMore = view.findViewById<TextView>(R.id.tvMore)
        addressText = view.findViewById(R.id.tvAdress)
        giveAwayText = view.findViewById(R.id.tvExamplesOf)
        msgText = view.findViewById(R.id.tvMsg)
        inviteManText = view.findViewById(R.id.tvInviteMan)
        setUpText = view.findViewById(R.id.tvSetUp)
        realNameAuthText = view.findViewById(R.id.tvRealNameAuth)

        refreshLayout = view.findViewById(R.id.mRefreshLayout)
        recyclerView = view.findViewById(R.id.mRecyclerView)
        collectionText = view.findViewById(R.id.tvCollection)

        editImage = view.findViewById(R.id.ivEdit)

        nameText?.setOnClickListener(this)
        editImage?.setOnClickListener(this)
        addressText?.setOnClickListener(this)
        inviteManText?.setOnClickListener(this)
        loginText?.setOnClickListener(this)
        orderText?.setOnClickListener(this)
        giveAwayText?.setOnClickListener(this)
        msgText?.setOnClickListener(this)
        setUpText?.setOnClickListener(this)
        realNameAuthText?.setOnClickListener(this)

        refreshLayout?.setProgressBackgroundColorSchemeResource(R.color.bg_color_1a1a1a)
        // The spinner scales in and moves from -20 to 100 px.
        refreshLayout?.setProgressViewOffset(true, -20, 100)
        refreshLayout?.setColorSchemeResources(
            R.color.purple_200,
            R.color.purple_500,
            R.color.purple_700,
            R.color.teal_700
        )

        recyclerView?.adapter = collectionAdapter
        refreshLayout?.setOnRefreshListener {
            //下拉刷新
            refreshLayout?.isRefreshing = false
            // Load-more is switched off while page 1 reloads, so an in-flight load-more cannot
            // raise pageNumber and have its page treated as an append.
            collectionAdapter.loadMoreModule.isEnableLoadMore = false
            pageNumber = 1
            mViewModel.getMyCollect("$pageNumber")
        }

        collectionAdapter.loadMoreModule.setOnLoadMoreListener {
            //上拉加载

            refreshLayout?.isRefreshing = false
            collectionAdapter.loadMoreModule.isEnableLoadMore = true
            // pageNumber is raised before the request, so the observer sees the page being loaded
            // when it decides between append and replace.
            pageNumber += 1
            mViewModel.getMyCollect("$pageNumber")
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel.userInfoBean.observe(this, Observer {
            // A code of 1 marks success. Only then is the user info bound and stored in
            // UserSession.
            if (it.code == 1) {
                val userInfoBean = it.data
                bindUserInfo(userInfoBean)
                UserSession.saveUserInfo(userInfoBean)
                LogUtils.d("MineFragment", "userInfo  nick_name ${userInfoBean?.nick_name}")
            } else {
                ToastUtils.postToast("\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25")
            }
        })

        mViewModel.mesageNumBean.observe(this, Observer {
            if (it.code == 1) {
                val count = it.data?.count as Int
                // The red dot is shown only when the unread count is above zero.
                if (count > 0) {
                    redDot?.visibility = View.VISIBLE
                } else {
                    redDot?.visibility = View.GONE
                }

                val collectCount = it.data?.collectCount
                collectionText?.text = "\u6211\u7684\u85cf\u54c1\uff08${collectCount}\uff09"
            }


        })

        mViewModel.mCollectBean.observe(this, Observer {
            if (it.code == 1) {
                val list = it.data
                if ((list?.size ?: 0) < pageSize) {
                    collectionAdapter.loadMoreModule.loadMoreEnd(false)
                } else {
                    collectionAdapter.loadMoreModule.loadMoreComplete()
                }
                // Page 1 replaces the list, and later pages are appended. Both pull-to-refresh and
                // onResume reset pageNumber to 1 before asking, so their results land here as a
                // replacement.
                if (pageNumber == 1) {

                    if (list != null && list.size > 0) {
                        collectionAdapter.data.clear()
                        collectionAdapter.setList(list)
                    } else {
                        // An empty first page drops the old rows and shows a placeholder whose join
                        // button opens the QR dialog instead of a blank list.
                        val customView =
                            LayoutInflater.from(context).inflate(R.layout.layout_view_mine_empty, null)
                        val tvJoin = customView.findViewById<TextView>(R.id.tvJoin)
                        tvJoin.setOnClickListener {
                            val dialog = QqQrDialog.create()
                            dialog.show(childFragmentManager, "DialogQQQrCodeFragment")
                        }
                        collectionAdapter.setEmptyView(customView)
                        collectionAdapter.setList(list)

                    }
                } else {
                    if (list != null) {
                        collectionAdapter.addData(list)
                    }
                }
            } else if (pageNumber > 1) {
                // A failed later page is asked for again when the user taps the load-more footer.
                pageNumber -= 1
                collectionAdapter.loadMoreModule.loadMoreFail()
            }
        })


        // The first collection page is requested only when a token exists. Without one, onResume
        // shows the logged-out layout instead.
        if (UserSession.getToken().isNotEmpty()){
            mViewModel.getMyCollect("1")
        }


    }

    private fun bindUserInfo(userInfoBean: UserInfoBean?) {
        nameText?.text = userInfoBean?.nick_name
        inviteCodeText?.text = "\u9080\u8bf7\u7801\uff1a${userInfoBean?.invite_code}"
        // With no address the row is hidden. Otherwise only a masked form of the address is
        // displayed.
        if (StringUtils.isEmpty(userInfoBean?.user_address)) {
            //没绑定区域链地址
            addressText?.visibility = View.GONE
        } else {//有绑定区域链地址
            addressText?.visibility = View.VISIBLE
            addressText?.text = "\u533a\u57df\u94fe\u5730\u5740\uff1a${StringUtils.maskMiddle(userInfoBean?.user_address)}"
        }

        // An is_real value of 1 hides the real-name entry.
        if (userInfoBean?.is_real == 1) {//已实名认证，不可点击
            realNameAuthText?.visibility = View.GONE
        } else {
            realNameAuthText?.visibility = View.VISIBLE
        }

        // INVISIBLE, unlike GONE, keeps the invite entry's space, so the layout around it does not
        // shift.
        if (userInfoBean?.is_invite == 1) {//已填邀请码不显示邀请码入口
            inviteManText?.visibility = View.INVISIBLE
        } else {
            inviteManText?.visibility = View.VISIBLE
        }


    }

    override fun onResume() {
        super.onResume()
        // While a token exists, user info and the message count are fetched on every resume, so
        // edits made on other screens show up here.
        if (UserSession.getToken().isNotEmpty()) {
            noLoginLayout?.visibility = View.GONE
            loginLayout?.visibility = View.VISIBLE
            mViewModel.getUserInfo()
            mViewModel.unMessageCount()
            // The collection reloads on resume only when the refresh flag is 1. Setting it back to
            // 0 keeps later resumes from refetching page 1.
            if (getRefreshFlag() == 1) {
                pageNumber = 1
                mViewModel.getMyCollect("$pageNumber")
                setRefreshFlag(0)
            }
        } else {
            if (collectionAdapter!=null){
                // Clearing the list when logged out keeps the previous account's collection from
                // showing.
                collectionAdapter.setList(null)
            }
            collectionText?.text = "\u6211\u7684\u85cf\u54c1\uff080\uff09"
            loginLayout?.visibility = View.GONE
            noLoginLayout?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        // Every click first checks for a token. Without one, any tapped view opens login and the
        // switch below is skipped.
        if (UserSession.getToken().isEmpty()) {
            context?.let { AppRouter.startLogin(it) }
            return
        }
        when (v?.id) {
            R.id.tvName, R.id.ivEdit -> {
                context?.let { AppRouter.startEditUserInfo(it) }
            }
            R.id.tvAdress -> {
                activity?.let { AppRouter.startAddress(it) }
            }
            R.id.tvInviteMan -> {
                context?.let { AppRouter.startInvite(it) }
            }
            R.id.tvLogin -> {
                activity?.let { AppRouter.startLogin(it) }
            }
            R.id.tvOrder -> {
                activity?.let { AppRouter.startOrder(it) }
            }
            R.id.tvExamplesOf -> {
                context?.let {
                    GiveAwayActivity.start(it)
                }
            }
            R.id.tvMsg -> {
                context?.let { AppRouter.startMessage(it) }
            }
            R.id.tvSetUp -> {
                context?.let { AppRouter.startSetting(it) }
            }
            R.id.tvRealNameAuth -> {
                context?.let { AppRouter.startRealNameAuth(it) }
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
