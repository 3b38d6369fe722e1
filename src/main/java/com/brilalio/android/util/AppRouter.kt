/*
 * Starts the app's screens. Every method goes through open, which sets the target class on an
 * intent the caller supplies or a fresh one, adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an activity, and then starts it. The web view and payment screens each get a single extra under
 * their own key: key_webview_url, webview_url or order_state_info.
 */
package com.brilalio.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.login.ui.LoginActivity
import com.brilalio.android.my.ui.activity.AboutUsActivity
import com.brilalio.android.my.ui.activity.AddInviteCodeActivity
import com.brilalio.android.my.ui.activity.BlockchainAddressActivity
import com.brilalio.android.my.ui.activity.ComplaintsAndSuggestionsActivity
import com.brilalio.android.my.ui.activity.MessageActivity
import com.brilalio.android.my.ui.activity.PersonalInfoActivity
import com.brilalio.android.my.ui.activity.RealNameAuthActivity
import com.brilalio.android.my.ui.activity.SettingActivity
import com.brilalio.android.order.ui.activity.OrderActivity
import com.brilalio.android.order.ui.activity.OrderPayActivity
import com.brilalio.android.webview.NativeWebViewActivity
import com.brilalio.android.webview.TllWebViewActivity

/** The app's screens, one method each, opened from any context. */
object AppRouter {

    /**
     * The intent may already carry extras from the caller; setClass changes only the target and
     * keeps those extras.
     */
    private fun open(context: Context, target: Class<out Activity>, intent: Intent = Intent()) {
        intent.setClass(context, target)
        // Starting an activity from an application or service context requires a new task, so
        // without this flag such calls would throw.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Each opener from here to openAboutUs passes no intent, so these screens start with a fresh
     * one that has no extras.
     */
    fun openMainPage(context: Context) = open(context, HomeActivity::class.java)

    fun startLogin(context: Context) = open(context, LoginActivity::class.java)

    fun startRealNameAuth(context: Context) = open(context, RealNameAuthActivity::class.java)

    fun startEditUserInfo(context: Context) = open(context, PersonalInfoActivity::class.java)

    /** The user's blockchain address. */
    fun startAddress(context: Context) = open(context, BlockchainAddressActivity::class.java)

    fun startInvite(context: Context) = open(context, AddInviteCodeActivity::class.java)

    fun startOrder(context: Context) = open(context, OrderActivity::class.java)

    fun startMessage(context: Context) = open(context, MessageActivity::class.java)

    fun startSetting(context: Context) = open(context, SettingActivity::class.java)

    fun openComplaintPage(context: Context) = open(context, ComplaintsAndSuggestionsActivity::class.java)

    fun openAboutUs(context: Context) = open(context, AboutUsActivity::class.java)

    /** An in-app page with a title bar. */
    fun openWebView(context: Context, url: String?) =
        open(context, TllWebViewActivity::class.java, Intent().putExtra("key_webview_url", url))

    /** An H5 page of the app's site, with the JS bridge. */
    fun openH5(context: Context, url: String?) =
        open(context, NativeWebViewActivity::class.java, Intent().putExtra("webview_url", url))

    /** Payment of a goods item. */
    fun openCollection(activity: FragmentActivity, collectionBean: CollectionBean?) =
        open(activity, OrderPayActivity::class.java, Intent().putExtra("order_state_info", collectionBean))
}
