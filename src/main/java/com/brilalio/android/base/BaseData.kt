/*
 * Gson-mapped response envelope with message, payload and code. code defaults to -1 and state
 * defaults to State.Error.
 */
package com.brilalio.android.base

import com.google.gson.annotations.SerializedName

class BaseData<T> {
    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: T? = null

    @SerializedName("code")
    var code: Int = -1

    var state: State = State.Error

}
