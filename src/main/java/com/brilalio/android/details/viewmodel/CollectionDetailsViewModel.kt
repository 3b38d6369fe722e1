/*
 * Backs a collection details screen: init seeds collectionBean with a Success-wrapped CollectBean
 * and keeps an optional token id from the arguments, then loadCollectionDetail fetches fresh
 * detail from DetailsRepo through launchRequest, targeting the same LiveData. The request id comes
 * from getTId, where an empty argument id counts as absent.
 */
package com.brilalio.android.details.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.State
import com.brilalio.android.details.repo.DetailsRepo
import com.brilalio.android.my.bean.CollectBean
import com.brilalio.android.util.UserSession

class CollectionDetailsViewModel(application: Application) : BaseViewModel(application) {
    private val repo by lazy { DetailsRepo() }
    var tid: String? = null
    val collectionBean = MutableLiveData<BaseData<CollectBean>>()

    // Falls back to the token id of the loaded collection when no explicit id was passed
    fun getTId(): String? {
        return if (tid.isNullOrEmpty()) {
            collectionBean.value?.data?.token_id
        } else {
            tid
        }
    }

    override fun init(arguments: Bundle?) {
        arguments?.let { args ->
            val collection = args.getParcelable<CollectBean>(CollectBean.collectKey())
            tid = args.getString("collect_token_id")
            collection?.let {
                val cb = BaseData<CollectBean>()
                cb.state = State.Success
                cb.data = it
                collectionBean.postValue(cb)
            }
        }
    }

    fun loadCollectionDetail() {
            launchRequest(liveData = collectionBean) {
                // collectionBean.value shows the bean from init's postValue only once the main
                // thread has run that post, so an earlier call without an argument id gets null
                // here.
                val tId = getTId()
                val token = UserSession.getToken()
                return@launchRequest repo.reqCollectionDetail(tId,token)
            }
    }
}
