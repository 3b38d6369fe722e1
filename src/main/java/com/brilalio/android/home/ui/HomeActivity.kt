package com.brilalio.android.home.ui

import android.Manifest
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.NavHostFragment

import app.AppContextHolder
import app.AppManager
import auth.AuthListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseMvvmActivity
import com.brilalio.android.home.beans.ConFigBean
import com.brilalio.android.home.beans.UpdateBean
import com.brilalio.android.home.ui.view.CertificationAttachedView
import com.brilalio.android.home.ui.view.LoginAttachedView
import com.brilalio.android.home.viewmodel.HomeViewModel
import com.brilalio.android.my.bean.MesageNumBean
import com.brilalio.android.my.ui.fragment.MineFragment
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.AppVersionUtils
import com.brilalio.android.util.DateCompareUtils
import com.brilalio.android.util.DensityUtils
import com.brilalio.android.util.LogUtils
import com.brilalio.android.util.AppSettings
import com.brilalio.android.util.StringUtils
import com.brilalio.android.util.ToastUtils
import com.brilalio.android.util.UiUtils
import com.brilalio.android.util.UserSession
import com.taolianlian.android.R
import databinding.ActivityHomeBinding
import app.dialog.AppUpdateDialog
import login.LoginAuthBean
import login.LoginCertLiveData
import navigation.FixFragmentNavigator
import app.webview.router.DeepLinkRouter
import app.webview.router.RouterDataParser

import kotlin.system.exitProcess

class HomeActivity : BaseMvvmActivity<HomeViewModel>() {
    lateinit var navFragment: Fragment
    private var lastBackPressTime: Long = 0
    private lateinit var binding: ActivityHomeBinding
    override fun setContentView() {
        super.setContentView()
        LogUtils.d("HomeActivity", "onCreate")
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initViews() {
        super.initViews()
        handleUrlScheme()
        // Throws if the layout has no nav host fragment with this id.
        navFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_home)!!
        val navController = NavHostFragment.findNavController(navFragment)
        setupNavigation(navController)
        addDotViews()
        // The permission request is skipped when UPDATE_TOAST_TIME holds a time from today.
        // onSysConfigLoaded also writes this key, so a successful config load today suppresses the
        // request as well.
        val askedToday = DateCompareUtils.isSameDayAsNow(AppSettings.instance.getLong("UPDATE_TOAST_TIME", 0))
        if (!askedToday) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val mPermissionList = arrayOf<String>(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                UiUtils.requestPermissions(this, mPermissionList, 123)
            }
            AppSettings.instance.putLong("UPDATE_TOAST_TIME", System.currentTimeMillis())
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun bindData() {
        super.bindData()
        LoginCertLiveData.obtain().observe(this) { loginAuthBean: LoginAuthBean ->
            onLoginStateChanged(this, loginAuthBean)
        }
        // Pushing the stored session into LoginCertLiveData gives the observer above an initial
        // state, so the auth banner is set on start and not only on later login changes.
        LoginCertLiveData.updateLogin(UserSession.getUserId(), UserSession.getToken(), UserSession.isRealNameVerified())
        mViewModel.sysconFig.observe(this) { config: BaseData<ConFigBean?> ->
            onSysConfigLoaded(this, config)
        }
        mViewModel.mesageNumBean.observe(this) { count: BaseData<MesageNumBean?> ->
            onMessageCountLoaded(this, count)
        }
        // Load the system config once the main thread is idle
        Looper.myQueue().addIdleHandler { fetchSysconFig(this) }
    }

    private fun setupNavigation(navController: NavController) {
        val navigatorProvider = navController.navigatorProvider
        val fragmentManager = navFragment.childFragmentManager
        val navHostId = navFragment.id
        val fragmentNavigator: FixFragmentNavigator = FixFragmentNavigator(
            this, fragmentManager, navHostId
        )
        // The navigator is registered before the graph is built and assigned, so destinations
        // created from it can be resolved when the graph is set.
        navigatorProvider.addNavigator(fragmentNavigator)
        val navGraph = createNavGraph(navigatorProvider, fragmentNavigator)
        navController.graph = navGraph
        binding.navView.setOnNavigationItemSelectedListener { item ->
            handleNavItem(navController, this, item)
        }
    }

    private fun createNavGraph(
        navigatorProvider: NavigatorProvider,
        fragmentNavigator: FixFragmentNavigator
    ): NavGraph {
        val navGraph: NavGraph = NavGraph(NavGraphNavigator(navigatorProvider))
        // Destination ids must equal the bottom menu item ids, because handleNavItem navigates
        // with item.itemId directly.
        var destination = fragmentNavigator.createDestination()
        destination.id = R.id.navigation_home
        destination.setClassName(HomeFragment::class.java.canonicalName)
        navGraph.addDestination(destination)
        destination = fragmentNavigator.createDestination()
        destination.id = R.id.navigation_mine
        destination.setClassName(MineFragment::class.java.canonicalName)
        navGraph.addDestination(destination)
        navGraph.setStartDestination(R.id.navigation_home)
        return navGraph
    }

    private val dotViews: MutableList<ImageView> = ArrayList()
    private fun addDotViews() {
        var menuView: BottomNavigationMenuView? = null
        for (i in 0 until binding.navView.childCount) {
            val childView: View = binding.navView.getChildAt(i)
            if (childView is BottomNavigationMenuView) {
                menuView = childView
                break
            }
        }
        if (menuView == null) {
            return
        }
        // With dotSize at 8dp, each dot is shifted 16dp right of the item's center and 6dp down
        // (8dp - 2dp).
        val dotSize = DensityUtils.dp2px(AppContextHolder.getInstance().mainAppContext, 8f)
        for (i in 0 until menuView.childCount) {
            val params = FrameLayout.LayoutParams(dotSize, dotSize)
            params.gravity = Gravity.CENTER_HORIZONTAL
            params.leftMargin = dotSize * 2
            params.topMargin = dotSize - DensityUtils.dp2px(
                AppContextHolder.getInstance().mainAppContext,
                2f
            )
            // 获取 BottomNavigationView 的子视图
            val itemView: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView

            // 创建红点视图
            val dotView = ImageView(this)
            dotView.setBackgroundResource(R.drawable.bg_fc4444_radius360)

            // 将红点视图添加到 itemView 上
            itemView.addView(dotView, params)

            // 初始化红点状态为隐藏
            dotView.visibility = View.GONE

            // 将红点视图添加到列表中
            dotViews.add(dotView)
        }
    }

    /**
     * Acts on the dot of the last menu item. It does nothing when addDotViews found no menu view.
     */
    fun setMessageDotVisible(isShow: Boolean) {
        val size = dotViews.size
        if (size <= 0) {
            return
        }
        // With two menu items, index is 1, the dot on the second tab.
        val index = size - 1
        dotViews[index].visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The stored scheme is consumed once. It is cleared whenever it parses to a Uri, even with no
     * "params" query, so the same link is not routed again on the next launch.
     */
    private fun handleUrlScheme() {
        val urlScheme: String? = AppSettings.instance.getStringOrEmpty("APP_URL_SCHEME")
        if (!StringUtils.isEmpty(urlScheme)) {
            val uri: Uri? = Uri.parse(urlScheme)
            if (uri != null) {
                val params: String? = uri.getQueryParameter("params")
                if (params != null) {
                    Log.e("getQueryParameter", params)
                    val scheme: String? = RouterDataParser.extractScheme(urlScheme)
                    val data: String? = RouterDataParser.parse(params, scheme)
                    if (data != null) {
                        DeepLinkRouter.route(this, data)
                    }
                }
                AppSettings.instance.putString("APP_URL_SCHEME", "")
            }
        }
    }


    fun showUpdateDialog(update: UpdateBean) {
        val updateDialog: AppUpdateDialog =
            AppUpdateDialog.newInstance({}, {}, update)
        updateDialog.show(supportFragmentManager, "DialogImportantTipsFragment")
    }

    /**
     * isLogin true means logged in but not certified, so the certification view is shown.
     * Otherwise the login view is shown. Old children are removed first, so the container never
     * holds more than one.
     */
    fun showAuthView(isVisible: Boolean = true, isLogin: Boolean = false) {
        if (!isVisible) {
            binding.authContainer.removeAllViews()
            binding.authContainer.visibility = View.GONE
        } else {
            binding.authContainer.removeAllViews()
            val loginAuthListener: AuthListener = object : AuthListener {
                override fun onLoginClicked() {
                    AppRouter.startLogin(this@HomeActivity)
                }

                override fun onCertifyClicked() {
                    AppRouter.startRealNameAuth(this@HomeActivity)
                }

                override fun hideAuthView() {
                    binding.authContainer.removeAllViews()
                    binding.authContainer.visibility = View.GONE
                }
            }
            var childView: ViewGroup?
            if (isLogin) {
                childView = CertificationAttachedView(this).apply {
                    this.mLoginAuthListener = loginAuthListener
                }
            } else {
                childView = LoginAttachedView(this).apply {
                    this.mLoginAuthListener = loginAuthListener
                }
            }
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            binding.authContainer.addView(childView, layoutParams)
            binding.authContainer.visibility = View.VISIBLE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun exitOnBackPress() {
        // Two presses within 2000 ms exit. Because lastBackPressTime starts at 0, the first press
        // always shows the toast and records its time.
        if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
            AppManager.getInstance().exitApp()
            exitProcess(0)
        } else {
            ToastUtils.postToast("再次点击退出")
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the default back handling does not run for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnBackPress()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun isUmPageStart(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        mViewModel.unMessageCount()
        LogUtils.d("HomeActivity", "onResume")
    }

    companion object {
        /**
         * There are three states: with credentials and certified the banner is hidden, with
         * credentials only the certification prompt shows, and without credentials the login
         * prompt shows.
         */
        fun onLoginStateChanged(activity: HomeActivity, auth: LoginAuthBean) {
            LogUtils.d("HomeActivity", "bindData :$auth")
            // 已认证
            if (auth.hasCredentials() && auth.isAuth) {
                activity.showAuthView(false)
            } else if (auth.hasCredentials()) {
                // 已登录 未认证
                activity.showAuthView(isLogin = true)
            } else {
                // 未登录
                activity.showAuthView(isLogin = false)
            }
        }

        fun onSysConfigLoaded(activity: HomeActivity, result: BaseData<ConFigBean?>) {
            // Only code 1 is handled. Any other code leaves the stored contact, the update info
            // and the timestamp unchanged.
            if (result.code == 1) {
                UserSession.saveContact(result.data?.contact)
                UserSession.saveUpdate(result.data?.update)
                val update: UpdateBean? = result.data?.update
                if (update != null) {
                    val currentVersionCode: Long = AppVersionUtils.getVersionCode(activity)
                    // Throws when the update has no newVersionCode. The dialog shows only when the
                    // installed code is strictly lower, so an equal code shows nothing.
                    val newVersionCode = update.newVersionCode!!.toLong()
                    if (currentVersionCode < newVersionCode) {
                        activity.showUpdateDialog(update)
                    }
                }
                AppSettings.instance.putLong("UPDATE_TOAST_TIME", System.currentTimeMillis())
            }
        }

        fun onMessageCountLoaded(
            activity: HomeActivity,
            result: BaseData<MesageNumBean?>
        ) {
            if (result.code == 1) {
                // The dot is hidden only when the count is present and is 0. A null payload with
                // code 1 still shows it.
                if (result.data != null && result.data!!.count == 0) {
                    activity.setMessageDotVisible(false)
                } else {
                    activity.setMessageDotVisible(true)
                }
            }
        }

        fun fetchSysconFig(activity: HomeActivity): Boolean {
            activity.mViewModel.requestSysConfig()
            // Returning false removes this idle handler after its first run, so the config fetch
            // in bindData happens once per activity instance rather than on every idle pass.
            return false
        }

        fun handleNavItem(
            navController: NavController,
            activity: HomeActivity,
            item: MenuItem
        ): Boolean {
            navController.navigate(item.itemId)
            if (item.itemId == R.id.navigation_home) {
                // The banner is shown again on the home tab only if showAuthView left a child in
                // the container. A container emptied by hideAuthView stays hidden.
                if (activity.binding.authContainer.visibility != View.VISIBLE) {
                    if (activity.binding.authContainer.childCount > 0) {
                        activity.binding.authContainer.visibility = View.VISIBLE
                    }
                }
            } else if (item.itemId == R.id.navigation_mine) {
                // The view is hidden without removing it, so returning to home can restore it.
                if (activity.binding.authContainer.visibility == View.VISIBLE) {
                    activity.binding.authContainer.visibility = View.GONE
                }
            }
            return true
        }
    }
}
