package com.brilalio.android.home.beans

import com.google.gson.reflect.TypeToken

/**
 * Carries the generic type List<Any> for Gson when HomeBannerBean serializes banner lists.
 */
class ObjectListTypeToken : TypeToken<List<Any>>()
