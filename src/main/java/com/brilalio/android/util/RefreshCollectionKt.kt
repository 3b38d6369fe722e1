/*
 * Stores and reads one integer refresh flag in AppSettings under a single key, defaulting to 1.
 */
package com.brilalio.android.util

/**
 *    desc   : 数据刷新标识
 */
object RefreshCollectionKt {

    @JvmStatic
    fun setRefreshFlag(mRefresh:Int) {
        AppSettings.instance.putInt("Refresh_collection",mRefresh)
    }

    @JvmStatic
    fun getRefreshFlag() : Int? {
        return AppSettings.instance.getInt("Refresh_collection",1)
    }
}
