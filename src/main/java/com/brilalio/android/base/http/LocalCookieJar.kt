package com.brilalio.android.base.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class LocalCookieJar :CookieJar{

    /**
     * Kept in memory only, so cookies are lost with the process; duplicates are never replaced.
     */
    private val cache : MutableList<Cookie> = mutableListOf()

    override fun loadForRequest(url: HttpUrl): MutableList<Cookie> {
        val removeCookie = mutableListOf<Cookie>()
        val validCookie = mutableListOf<Cookie>()

        // Expired cookies are dropped even when they don't match the url.
        cache.forEach {
            if (it.expiresAt < System.currentTimeMillis()) {
                removeCookie.add(it)
            } else if (it.matches(url)) {
                validCookie.add(it)
            }
        }
        cache.removeAll(removeCookie)
        return validCookie
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.addAll(cookies)
    }
}
