/*
 * Fetches product and collection details through the shared API service. Each suspend call wraps
 * its request in the base repository's executeRequest and returns its BaseData result.
 */
package com.brilalio.android.details.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.my.bean.CollectBean

class DetailsRepo : BaseRepository() {

    /**
     * One service instance is created per repository object and reused by both requests.
     */
    private val apiService = RetrofitUtil.getService(ApiService::class.java)

    suspend fun reqProductDetail(good_code: String?): BaseData<CollectionBean> =
        executeRequest { apiService.reqProductDetail(good_code) }

    suspend fun reqCollectionDetail(good_code: String?, token: String?): BaseData<CollectBean> =
        executeRequest { apiService.reqCollectionDetail(good_code, token) }

}
