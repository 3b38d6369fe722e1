/*
 * Rebuilds every request with its original headers, method and body. When UserSession holds a
 * non-empty token, it also sets the Tll-Token header. The token is read on each request, so a
 * login or logout takes effect on the next call without rebuilding the client. The rebuilt request
 * then continues down the chain unchanged otherwise.
 */
package com.brilalio.android.base.http

import com.brilalio.android.util.UserSession
import java.io.IOException
import java.util.TreeSet
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TllHttpInterceptor : Interceptor {

    @Volatile
    private var headersToRedact = setOf<String>()

    /**
     * Builds a new case-insensitive set and swaps it in, so a reader of the volatile field never
     * sees a half-filled set.
     */
    fun redactHeader(name: String) {
        val newHeadersToRedact = TreeSet(String.CASE_INSENSITIVE_ORDER)
        newHeadersToRedact += headersToRedact
        newHeadersToRedact += name
        headersToRedact = newHeadersToRedact
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = UserSession.getToken()
        val userId = UserSession.getUserId()
        val original = chain.request()

        // 请求的头信息
        val originalHeader: Headers = original.headers
        val originalHeaderCount: Int = original.headers.size
        // 重写请求
        val request: Request.Builder = original.newBuilder()
        if (originalHeaderCount > 0) {
            request.headers(originalHeader)
        }
        // header replaces any Tll-Token the caller already set instead of adding a second value.
        if (token.isNotEmpty()) {
            request.header("Tll-Token", token)
        }

        val requestBody = original.body
        val method = original.method
        // Keeps the original method and body; for a GET the body is null.
        val newRequest = request.method(method, requestBody).build()

        return chain.proceed(newRequest)
    }

    /**
     * Returns true if Content-Encoding is set and is neither identity nor gzip.
     */
    private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"] ?: return false
        return !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }
}
