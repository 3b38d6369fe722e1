/*
 * Keeps string preferences in a Preferences DataStore: writes are launched in the background on an
 * IO scope, and reads block the caller until a shared flow yields the current snapshot. A read
 * made right after putString may still see the old value, because putData returns before its edit
 * finishes.
 */
package com.brilalio.android.util

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.AppContextHolder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class DataStorePreferenceAdapter(
    val scope: CoroutineScope = GlobalScope,
    val dataStore: DataStore<Preferences>? = pDataStore
) {
    companion object {
        val TAG: String = DataStorePreferenceAdapter::class.java.simpleName
        /**
         * The default store is built once per process in a file under the app's files dir.
         * DataStore allows only one active instance per file, so adapters should share this one.
         */
        val pDataStore: DataStore<Preferences> =
            PreferenceDataStoreFactory.create(produceFile = {
                File(
                    AppContextHolder.getInstance().mainAppContext.filesDir,
                    "datastore/${TAG}.preferences_pb"
                )
            })
    }

    /**
     * The new SupervisorJob replaces the Job of scope, so a failed edit does not cancel other
     * edits. Cancelling scope does not stop this scope either.
     */
    private val coroutineScope = CoroutineScope(scope.coroutineContext + SupervisorJob() + Dispatchers.IO)

    // Keeps the latest preferences snapshot so reads don't re-open the store
    private val sharedFlow: SharedFlow<Preferences>? =
        dataStore?.data?.shareIn(coroutineScope, SharingStarted.Eagerly, 1)

    fun <T> putData(key: Preferences.Key<T>, value: T?) {
        // A null value removes the key instead of storing null.
        coroutineScope.launch { dataStore?.edit { if (value != null) it[key] = value else it.remove(key) } }
    }

    /**
     * Blocks the calling thread until the replayed snapshot arrives. A missing key yields
     * defValue, and null is returned only when there is no dataStore.
     */
    fun <T> readNullableData(key: Preferences.Key<T>, defValue: T): T? =
        runBlocking(coroutineScope.coroutineContext) { sharedFlow?.map { it[key] ?: defValue }?.firstOrNull() }

    fun putString(key: String, value: String?) = putData(stringPreferencesKey(key), value)

    /**
     * With the default defValue of "", a missing key reads as "" rather than null.
     */
    fun getString(key: String, defValue: String = ""): String? = readNullableData(stringPreferencesKey(key), defValue)
}
