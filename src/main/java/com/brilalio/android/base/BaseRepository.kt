/*
 * Runs a repository request and marks it Success when its code is 200 or 1, otherwise Error.
 */
package com.brilalio.android.base

open class BaseRepository {

    suspend fun <T> executeRequest(
        block: suspend () -> BaseData<T>
    ): BaseData<T> {
        val result = block()
        // Only the codes 200 and 1 count as success, so a code of 0 or 201 makes the result
        // State.Error.
        result.state = if (result.code != 200 && result.code != 1) State.Error else State.Success
        return result
    }
}
