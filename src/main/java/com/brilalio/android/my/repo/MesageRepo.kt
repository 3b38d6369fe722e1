/*
 * Fetches one page of the user's messages as a BaseData list of MesageBean, via ApiService wrapped
 * in the inherited executeRequest.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.my.bean.MesageBean

class MesageRepo : BaseRepository() {

    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun loadMessages(token:String,page: Int): BaseData<List<MesageBean>> {
        // Arguments are reordered here because the API call takes page before token.
        return executeRequest { apiService.myMessage(page,token) }
    }
}
