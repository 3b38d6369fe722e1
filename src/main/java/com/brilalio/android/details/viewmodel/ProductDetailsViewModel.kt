/*
 * Seeds collectionBean with the CollectionBean from the arguments, wrapped as Success, and keeps
 * that bean so loadCollectionDetail can refetch the product by its good_code through DetailsRepo
 * and launchRequest, which targets the same LiveData.
 */
package com.brilalio.android.details.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.base.State
import com.brilalio.android.details.repo.DetailsRepo
import com.brilalio.android.home.beans.CollectionBean

class ProductDetailsViewModel(application: Application) : BaseViewModel(application) {
    private val repo by lazy { DetailsRepo() }
    private var collection: CollectionBean? = null
    val collectionBean = MutableLiveData<BaseData<CollectionBean>>()

    override fun init(arguments: Bundle?) {
        arguments?.let {
            collection = it.getParcelable<CollectionBean>(CollectionBean.collectionKey())
            val bean = BaseData<CollectionBean>()
            bean.state = State.Success
            // Posted even when the Bundle lacks the entry, giving a Success state with null data.
            bean.data = collection
            collectionBean.postValue(bean)
        }
    }

    fun loadCollectionDetail() {
        launchRequest(liveData = collectionBean) {
            // With no seeded bean, the good_code passed here is null.
            return@launchRequest repo.reqProductDetail(collection?.good_code)
        }
    }
}
