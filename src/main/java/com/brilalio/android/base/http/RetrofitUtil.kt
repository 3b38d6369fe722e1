/*
 * Keeps one Retrofit instance, built by initRetrofit, and creates service proxies from it. The
 * client uses 20-second timeouts, does not follow redirects, keeps cookies in a LocalCookieJar and
 * adds the token header through TllHttpInterceptor. The logging interceptor comes after
 * TllHttpInterceptor, so it sees the token header, and redacting Tll-Token keeps the token out of
 * the logs. Each initRetrofit call builds a new client, so the new client starts with an empty
 * cookie jar.
 */
package com.brilalio.android.base.http

import com.brilalio.android.util.LogUtils
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSession
import kotlin.UninitializedPropertyAccessException

private const val TAG = "RetrofitUtil"

object RetrofitUtil {

    private var mRetrofit: Retrofit? = null

    private fun getClient() : OkHttpClient{

        // callTimeout caps the whole call, including retries, at 20 seconds, regardless of the
        // per-phase limits below.
        return OkHttpClient.Builder()
            .callTimeout(20L, TimeUnit.SECONDS)
            .connectTimeout(20L, TimeUnit.SECONDS)
            .readTimeout(20L, TimeUnit.SECONDS)
            .writeTimeout(20L, TimeUnit.SECONDS)

            .retryOnConnectionFailure(true)
            .followRedirects(false)
            .cookieJar(LocalCookieJar())
            .addInterceptor(TllHttpInterceptor())
            .addInterceptor(HttpLoggingInterceptor(object :HttpLoggingInterceptor.Logger{
                override fun log(message: String) {
                    // Level.BODY sends full request and response bodies through LogUtils.
                    LogUtils.d(TAG,"log: $message")
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY).apply { redactHeader("Tll-Token") })
            .build()
    }

    private fun allowAllHostnames(hostname: String, session: SSLSession): Boolean {
        return true
    }

    /**
     * Must run before getService; calling it again replaces the Retrofit instance and its client.
     * The system property api.base.url, when set, replaces the backend's address (runs and tests
     * point it at the local backend replacement).
     */
    fun initRetrofit() : RetrofitUtil{

        // Retrofit requires the base URL to end with a slash, so an overriding property value must
        // end with one too.
        val builder = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "https://api.service.example/api/")
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())

        mRetrofit = builder.build()
        return this
    }

    fun <T> getService(serviceClass: Class<T>): T {
        // Each call creates a new proxy, and the call throws until initRetrofit has run.
        return mRetrofit?.create(serviceClass)?:
        throw (UninitializedPropertyAccessException("Retrofit必须初始化"))

    }
}
