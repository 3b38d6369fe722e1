/*
 * Outcome BaseRepository assigns to each response from its code.
 */
package com.brilalio.android.base

enum class State {
    Success, Error
}
