/*
 * Exposes the CollectBean taken from the argument Bundle through collectBean; when the Bundle or
 * its entry is absent, nothing is posted and observers see no value.
 */
package com.brilalio.android.details.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.bean.CollectBean

class CollectionAvatarViewModel(application: Application) : BaseViewModel(application) {
    val collectBean = MutableLiveData<CollectBean>()

    override fun init(arguments: Bundle?) {
        arguments?.getParcelable<CollectBean>(CollectBean.collectKey())?.let {
            collectBean.postValue(it)
        }
    }
}
