/*
 * Adds no members to BaseViewModel, for screens needing none.
 */
package com.brilalio.android.base

import android.app.Application

class NoViewModel (application:Application) : BaseViewModel(application)
