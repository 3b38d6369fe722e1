package com.brilalio.android.base.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class LocalCookieJar :CookieJar{

    /**
     * Kept in memory only, so cookies are lost with the process. A cookie with the name, domain
     * and path of a stored one replaces it. The client's threads share it, hence the locking.
     */
    private val cache : MutableList<Cookie> = mutableListOf()

    @Synchronized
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

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cache.removeAll { old -> cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        cache.addAll(cookies)
    }
}
