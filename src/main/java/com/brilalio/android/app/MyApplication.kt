/*
 * At process start, the application sets up the shared context holders, the settings, the
 * networking and a process lifecycle observer, all before any activity runs.
 */
package com.brilalio.android.app

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.AppContextHolder
import app.AppManager
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.lifecycle.MyApplicationLifecycleObserver
import com.brilalio.android.util.AppSettings
import com.umeng.commonsdk.UMConfigure

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContextHolder.getInstance().init(this)
        // Registering here, before any activity is created, lets AppManager see every activity
        // from the first one on.
        AppManager.getInstance().init(this)
        AppSettings.init(this)
        RetrofitUtil.initRetrofit()
        ProcessLifecycleOwner.get().lifecycle.addObserver(MyApplicationLifecycleObserver())
    }

    /** Analytics start only after the user accepts the privacy agreement (SplashActivity). */
    fun initUmengSdk() {
        UMConfigure.init(this, "", "official", UMConfigure.DEVICE_TYPE_PHONE, "")
    }
}
