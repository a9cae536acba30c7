/*
 * Delegates every certificate check to the platform's default X509 trust manager and builds TLS
 * socket factories and hostname verifiers around it. Each instance looks up its delegate once,
 * from a TrustManagerFactory initialised with the default key store. getSSLSocketFactory builds a
 * new SSLContext on each call, with a fresh instance of this class as its only trust manager.
 * HcVerifier passes each host check to HttpsURLConnection's default verifier.
 */
package com.pelnoren.audiobook.app.http.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup shared by the API client, the downloader and analytics: trusts exactly what the
 * platform's default trust manager trusts.
 */
public class TrustManager implements X509TrustManager {
    /**
     * Resolved at construction, so on a platform with no usable default trust manager, new
     * TrustManager() throws IllegalStateException.
     */
    private final X509TrustManager delegate = platformTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }

    /**
     * A TLS socket factory that checks servers with this trust manager.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the context choose its own source.
            context.init(null, new javax.net.ssl.TrustManager[]{new TrustManager()}, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no TLS", e);
        }
    }

    public static HcVerifier getHostnameVerifier() {
        return new HcVerifier();
    }

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory fall back to the platform's default set of trusted
            // CAs.
            factory.init((KeyStore) null);
            for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no default trust manager", e);
        }
        // Reached only when the factory returns managers but none of them is an X509TrustManager.
        throw new IllegalStateException("no default X509TrustManager");
    }

    /**
     * Checks the host name the way HttpsURLConnection does by default.
     */
    public static class HcVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The default verifier is fetched on every call, so a later change to
            // HttpsURLConnection's default takes effect here too.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
