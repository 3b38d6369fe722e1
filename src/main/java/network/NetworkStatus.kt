package network

import com.brilalio.android.base.http.NetworkUtil

object NetworkStatus {
    /**
     * The methods compile as static, so Java can call them without INSTANCE.
     */
    @JvmStatic
    fun isConnected(): Boolean {
        // The value stays null until a state is posted, and then the NetworkUtil fallback applies.
        val state = NetworkStateHolder.instance.getNetworkState().value
        return isConnectedState(state)
    }

    @JvmStatic
    fun isConnectedState(state: Int?): Boolean {
        // states 1, 2 and 3 count as connected; with no state yet, ask NetworkUtil
        return state?.let {
            it == 1
                    || it == 2
                    || it == 3
        } ?: NetworkUtil.isNetworkConnected()
    }
}
