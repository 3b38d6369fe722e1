/*
 * Process-wide singleton that caches one DataStorePreferenceAdapter and rebuilds it whenever a
 * caller passes a different scope or DataStore. saveOaid and loadOaid both use the default
 * arguments, so they share the cached adapter and the same key.
 */
package com.brilalio.android.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

class DataStoreManager {

    private var adapter: DataStorePreferenceAdapter? = null

    fun getOrCreateAdapter(
        scope: CoroutineScope = GlobalScope,
        dataStore: DataStore<Preferences>? = DataStorePreferenceAdapter.pDataStore
    ): DataStorePreferenceAdapter? {
        // A call with the defaults after a call with a custom scope or store replaces the adapter
        // instead of reusing it.
        if (adapter == null || scope != adapter!!.scope || dataStore != adapter!!.dataStore) {
            adapter = DataStorePreferenceAdapter(scope, dataStore)
        }
        return adapter
    }

    companion object {

        @Volatile
        private var inst: DataStoreManager? = null

        @JvmStatic
        val instance: DataStoreManager
            get() = inst ?: synchronized(this) {
                inst ?: DataStoreManager().also { inst = it }
            }

        @JvmStatic
        fun saveOaid(oaid: String?) {
            // Null or empty values are ignored, so a stored OAID is never overwritten with a
            // blank.
            if (oaid == null || oaid.isEmpty()) {
                return
            }
            instance.getOrCreateAdapter()?.putString("KEY_UM_OAID", oaid)
        }

        @JvmStatic
        fun loadOaid(): String? {
            return instance.getOrCreateAdapter()?.getString("KEY_UM_OAID")
        }
    }
}
