/*
 * Supplies the TLS socket factory and trust manager that ApiClient installs. Each read of
 * socketFactory builds a fresh SSLContext. It passes no key managers, so no client certificate is
 * offered, and one DefaultTrustManager, which forwards every check to the platform's default X509
 * trust manager.
 */
package com.draroren.carassist.bt.net

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslHelper {

    val socketFactory: SSLSocketFactory
        get() {
            try {
                val instance = SSLContext.getInstance("SSL")
                instance.init(null, createTrustManagers(), SecureRandom())
                return instance.socketFactory
            } catch (e: Exception) {
                // A failure in context setup becomes an unchecked exception, which surfaces while
                // ApiClient's initializer builds the client.
                throw RuntimeException(e)
            }
        }

    private fun createTrustManagers(): Array<TrustManager> {
        return arrayOf(DefaultTrustManager())
    }

    /**
     * The delegate is the first X509 manager from a factory initialized with a null KeyStore,
     * which means the system default trust store. first() throws if the factory yields none.
     */
    class DefaultTrustManager : X509TrustManager {
        // Checks certificates against the platform's trust store
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers.filterIsInstance<X509TrustManager>().first()

        @Throws(CertificateException::class)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            // Throws CertificateException when the server chain does not validate, which fails the
            // handshake.
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }
    }

}
