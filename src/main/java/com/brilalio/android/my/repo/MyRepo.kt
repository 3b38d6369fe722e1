/*
 * Backs the user profile area: each suspend method forwards its arguments to one ApiService call
 * inside the inherited executeRequest and returns its BaseData, covering user info, unread count,
 * paged collects and marking a message read.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.my.bean.MesageNumBean
import com.brilalio.android.my.bean.UserInfoBean

class MyRepo : BaseRepository() {

    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun getUser(token: String): BaseData<UserInfoBean> {
        return executeRequest { apiService.getUser(token) }
    }

    /**
     * Token is nullable here and is passed through unchanged to the API.
     */
    suspend fun getUnMessageCount(token: String?): BaseData<MesageNumBean> {
        return executeRequest { apiService.unMessageCount(token) }
    }

    suspend fun loadCollects(page: String, token: String): BaseData<List<CollectBean>> {
        return executeRequest { apiService.myCollect(page, token) }
    }
    suspend fun readMessage(msg_id: Int,token:String): BaseData<String> {
        return executeRequest { apiService.readMessage(msg_id,token) }
    }
}
