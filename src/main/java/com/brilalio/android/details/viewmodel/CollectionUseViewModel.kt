/*
 * Pulls a CollectBean out of the argument Bundle and posts it to collectBean once; a missing
 * Bundle or missing entry leaves the LiveData empty.
 */
package com.brilalio.android.details.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.brilalio.android.base.BaseViewModel
import com.brilalio.android.my.bean.CollectBean

class CollectionUseViewModel(application: Application) : BaseViewModel(application) {
    val collectBean = MutableLiveData<CollectBean>()

    override fun init(arguments: Bundle?) {
        arguments?.getParcelable<CollectBean>(CollectBean.collectKey())?.let {
            collectBean.postValue(it)
        }
    }
}
