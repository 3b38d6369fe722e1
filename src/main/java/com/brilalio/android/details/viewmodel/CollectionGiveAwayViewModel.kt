/*
 * Wraps the CollectBean passed in the arguments as a Success BaseData and posts it to
 * collectionBean, so observers treat it like a completed load; the token id string is read from
 * the same Bundle.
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

class CollectionGiveAwayViewModel(application: Application) : BaseViewModel(application) {
    private val repo by lazy { DetailsRepo() }
    private var tid: String? = null
    val collectionBean = MutableLiveData<BaseData<CollectBean>>()

    override fun init(arguments: Bundle?) {
        arguments?.let { args ->
            val collection = args.getParcelable<CollectBean>(CollectBean.collectKey())
            tid = args.getString("collect_token_id")
            // Only a present CollectBean is posted; a Bundle without it still sets tid but leaves
            // collectionBean unset.
            collection?.let {
                val cb = BaseData<CollectBean>()
                cb.state = State.Success
                cb.data = it
                collectionBean.postValue(cb)
            }
        }
    }
}
