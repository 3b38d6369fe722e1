/*
 * Launches SplashActivity and checks the first-launch agreement, kept in AppSettings under
 * "LAGREE_AGREEMENT". When it is already true the splash goes home at once; otherwise
 * PrivacyAgreementDialog decides. Accepting stores true, initialises analytics and starts
 * HomeActivity. Declining stores false and finishes with nothing started. A launch URL arriving as
 * a VIEW intent's data is saved under "APP_URL_SCHEME".
 */
package com.brilalio.android

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.DialogFragment
import app.AppContextHolder
import app.dialog.PrivacyAgreementDialog
import com.brilalio.android.app.MyApplication
import com.brilalio.android.home.ui.HomeActivity
import com.brilalio.android.util.AppSettings
import com.taolianlian.android.R
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** S1–S3: the launcher activity, the first-launch privacy agreement and the launch URL. */
class StartTest : AppTestBase() {

    /**
     * setup() takes the activity through create, start and resume; the idle then runs what the
     * splash posted to the main thread.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get().also { idle() }

    /**
     * single fails when the dialog is missing or shown twice.
     */
    private fun privacyDialog(activity: SplashActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<PrivacyAgreementDialog>().single()

    @Test
    fun launchWithAgreementAcceptedGoesStraightHome() {
        AppSettings.instance.putBoolean("LAGREE_AGREEMENT", true)
        val splash = launch()
        // The test context is the app's own MyApplication, and AppContextHolder holds that same
        // context.
        assertTrue(context is MyApplication)
        assertEquals(context, AppContextHolder.getInstance().mainAppContext)
        assertTrue(splash.supportFragmentManager.fragments.none { it is DialogFragment })
        assertEquals(HomeActivity::class.java.name, nextStarted(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acceptingThePrivacyAgreementStoresItStartsAnalyticsAndOpensHome() {
        val splash = launch()
        val dialog = privacyDialog(splash)
        assertTrue(dialog.requireView().findViewById<android.widget.TextView>(R.id.dialogAgreement).text.contains("《隐私政策》"))
        tap(dialog.requireView().findViewById<View>(R.id.dialogAgreementLogin))
        idle()
        assertTrue(AppSettings.instance.getBoolean("LAGREE_AGREEMENT", false))
        // Accepting also initialises the analytics SDK, which is held back until consent.
        assertTrue(UMConfigure.getInitStatus())
        assertEquals(HomeActivity::class.java.name, nextStarted(splash))
    }

    @Test
    fun decliningThePrivacyAgreementStoresFalseAndCloses() {
        val splash = launch()
        tap(privacyDialog(splash).requireView().findViewById<View>(R.id.dialogNoAgreementLogin))
        idle()
        // Reading with a default of true passes only if false was actually written, not merely
        // left absent.
        assertFalse(AppSettings.instance.getBoolean("LAGREE_AGREEMENT", true))
        assertTrue(splash.isFinishing)
        assertNull(nextStarted(splash))
    }

    @Test
    fun launchUrlIsSaved() {
        AppSettings.instance.putBoolean("LAGREE_AGREEMENT", true)
        val url = "tll://app/open?params=abc"
        launch(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // The URL is stored verbatim, query included.
        assertEquals(url, AppSettings.instance.getStringOrEmpty("APP_URL_SCHEME"))
    }
}
