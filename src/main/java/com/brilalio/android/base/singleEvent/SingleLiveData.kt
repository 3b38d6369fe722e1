/*
 * Delivers each value set on it at most once. setValue raises a pending flag, and the wrapped
 * observer forwards a change only when it atomically clears that flag. A value already consumed is
 * therefore not replayed to an observer that subscribes later.
 */
package com.brilalio.android.base.singleEvent

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 解决粘性事件
 */
class SingleLiveData<T> : MutableLiveData<T>() {

    companion object {
        private const val TAG = "SingleLiveEvent"
    }

    /**
     * Set by each setValue and cleared by the first wrapper that forwards the change, so with
     * several observers only that one receives it.
     */
    private val mPending = AtomicBoolean(false)

    @MainThread
    public override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
            Log.w(TAG, "Multiple observers registered but only one will be notified of changes.")
        }

        // Observe the internal MutableLiveData
        super.observe(owner, Observer { t ->
            if (mPending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        })
    }

    override fun setValue(value: T?) {
        mPending.set(true)
        super.setValue(value)
    }

    /**
     * Sets a null value to notify the observer.
     */
    @MainThread
    fun call() {
        // Goes through setValue, so the flag is raised and the observer receives null.
        value = null
    }
}
