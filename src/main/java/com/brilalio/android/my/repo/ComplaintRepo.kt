/*
 * Submits complaint text with the caller's token through ApiService, returning whatever BaseData
 * the inherited executeRequest yields.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService

class ComplaintRepo : BaseRepository() {
    /**
     * Service instance is created once, when the repository is built.
     */
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun complaint(content: String, token: String): BaseData<String> {
        return executeRequest { apiService.complaint(content, token) }
    }
}
