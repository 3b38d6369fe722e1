/*
 * Gives Gson the full List<CollectionBean> type that fromJson needs at runtime.
 */
package com.brilalio.android.home.beans

import com.google.gson.reflect.TypeToken

class CollectionBeanListTypeToken : TypeToken<List<CollectionBean>>()
