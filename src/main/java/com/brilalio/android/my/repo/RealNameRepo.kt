/*
 * Handles real-name verification and invite-code submission, each a single ApiService call run
 * through the inherited executeRequest and returning BaseData<String>.
 */
package com.brilalio.android.my.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService

class RealNameRepo : BaseRepository() {
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun verifyRealName(token:String,idCard:String,name:String): BaseData<String> {
        // The ID card number goes before the name, matching the API call's parameter order.
        return executeRequest { apiService.verifyRealName(token, idCard,name) }
    }

    suspend fun invite(token:String,invite_code:String): BaseData<String> {
        return executeRequest { apiService.invite(token,invite_code) }
    }
}
