/*
 * Pairs whether a load is running with whether a spinner should appear.
 */
package com.brilalio.android.base

data class LoadingState(val isLoading: Boolean, val isShowLoading: Boolean)
