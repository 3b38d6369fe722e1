/*
 * Wraps a source-only State annotation that declares no members.
 */
package com.brilalio.android.app

class Consts {


    @Retention(AnnotationRetention.SOURCE)
    annotation class State

}
