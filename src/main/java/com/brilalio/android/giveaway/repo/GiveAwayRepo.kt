/*
 * Fetches the give-away list for a token and status through the Retrofit-built ApiService,
 * wrapping the call in the base class's executeRequest and returning BaseData of GiveAwayBean
 * rows.
 */
package com.brilalio.android.giveaway.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.giveaway.beans.GiveAwayBean

class GiveAwayRepo : BaseRepository() {
    private val apiService: ApiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun reqGiveAway(token : String?, status: Int):BaseData<List<GiveAwayBean>>{
        return executeRequest {
            apiService.reqGiveAway(token, status)
        }
    }
}
