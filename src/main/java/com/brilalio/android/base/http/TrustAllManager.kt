/*
 * Implements X509TrustManager by handing client and server certificate checks to the platform's
 * default trust manager. That manager is created lazily on the first check from the default
 * TrustManagerFactory. A chain that fails makes it throw CertificateException, which reaches the
 * caller. getAcceptedIssuers returns an empty array.
 */
package com.brilalio.android.base.http

import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllManager:X509TrustManager {

    // certificate checks are handed to the platform's default trust manager
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted CA store.
        factory.init(null as KeyStore?)
        // first throws NoSuchElementException if the factory yields no X509TrustManager.
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return arrayOf()
    }

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
        defaultTrustManager.checkClientTrusted(chain, authType)
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
        defaultTrustManager.checkServerTrusted(chain, authType)
    }
}
