/*
 * Wraps the home screen's backend calls as suspend functions, so callers must run them inside a
 * coroutine. Each method hands one ApiService call to executeRequest from BaseRepository, and all
 * of them share the same service instance.
 */
package com.brilalio.android.home.repo

import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseRepository
import com.brilalio.android.base.http.RetrofitUtil
import com.brilalio.android.base.http.api.ApiService
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.home.beans.ConFigBean
import com.brilalio.android.home.beans.HomeBannerBean

class HomeRepo : BaseRepository() {

    /**
     * Built once when the repository is constructed and reused by every request method below.
     */
    val apiService = RetrofitUtil.getService(ApiService::class.java)

    /**
     * Each method returns what executeRequest yields: the BaseData with its state set.
     */
    suspend fun requestHomeBanner(token: String?): BaseData<List<HomeBannerBean>> {
        return executeRequest {
            apiService.reqHomeBanner(token)
        }
    }

    /**
     * With only cateId given, for example requestCollectionList(3), it sends cateId 3, page 1,
     * offset 20 and null keywords.
     */
    suspend fun requestCollectionList(cateId: Int, page: Int = 1, offset: Int = 20, keywords : String? = null) : BaseData<List<CollectionBean>> {
        return executeRequest {
            apiService.reqCollectionList(cateId, page, offset, keywords)
        }
    }

    /**
     * Both arguments may be null and are passed through to the service without any check.
     */
    suspend fun subscribeCollection(token: String?, good_code: String?) : BaseData<String> {
        return executeRequest {
            apiService.reqCollectionSubscribe(token, good_code)
        }
    }

    suspend fun subscribeAll(token: String?) : BaseData<String> {
        return executeRequest {
            apiService.reqAllSubscribe(token)
        }
    }

    /**
     * Unlike the other methods, the payload type is nullable.
     */
    suspend fun requestSysConfig(appId : String) : BaseData<ConFigBean?> {
        return executeRequest {
            apiService.getSysconFig(appId)
        }
    }

}
