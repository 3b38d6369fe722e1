package com.brilalio.android.util

/**
 *    desc   : 数据刷新标识
 */
object RefreshCollectionKt {

    @JvmStatic
    fun setRefreshFlag(mRefresh:Int) {
        AppSettings.getInstance().putInt("Refresh_collection",mRefresh)
    }

    @JvmStatic
    fun getRefreshFlag() : Int? {
        // Returns 1 when the flag has never been stored.
        val a = AppSettings.getInstance().getInt2("Refresh_collection",1)
        return a
    }
}
