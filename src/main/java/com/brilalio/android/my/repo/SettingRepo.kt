/*
 * Account actions from settings, logging out and deleting the user, each send only the token to
 * ApiService through the inherited executeRequest.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService

class SettingRepo : BaseRepository() {
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun logOut(token: String): BaseData<String> {
        return executeRequest { apiService.logOut(token) }
    }

    /**
     * Same token-only request shape as logOut, but it calls delUser instead.
     */
    suspend fun delUser(token: String): BaseData<String> {
        return executeRequest { apiService.delUser(token) }
    }
}
