/*
 * One shared holder, created with the class, exposes its MutableLiveData only as read-only
 * LiveData, which has no value until one is posted.
 */
package network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The last network state posted (1, 2 or 3: connected); null until one is posted.
 */
class NetworkStateHolder private constructor() {
    private val networkState = MutableLiveData<Int>()

    fun getNetworkState(): LiveData<Int> = networkState

    companion object {
        val instance = NetworkStateHolder()
    }
}
