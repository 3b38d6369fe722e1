/*
 * Changes the user's nickname: modifyName passes the token and new name to ApiService inside the
 * inherited executeRequest and returns its BaseData<String> result.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService

class PersonalInfoRepo : BaseRepository() {
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun modifyName(token: String, nickName: String): BaseData<String> {
        return executeRequest { apiService.modifyName(token, nickName) }
    }
}
