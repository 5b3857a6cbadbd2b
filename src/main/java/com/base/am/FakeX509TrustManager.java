/*
 * Builds a trust manager that hands every client and server certificate check, and the accepted
 * issuer list, to the platform's default X509 trust manager, taken from a TrustManagerFactory
 * initialised without a key store. allowAllSSL creates one shared TLS SSLContext around it on
 * first use, under the class lock, and on every call installs that context's socket factory as the
 * HttpsURLConnection default.
 */
package com.base.am;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Hands every certificate check to the platform's own trust manager: allowAllSSL() sets it as the
 * default of the HTTPS URL connections that follow, which keep the platform's host name check, as
 * SystemUtility.getMySSLSocketFactory does for the loopj client.
 */
public class FakeX509TrustManager implements X509TrustManager {
    /**
     * Created on the first allowAllSSL call and reused afterwards; the synchronized method keeps
     * two threads from each building a context.
     */
    private static SSLContext context;
    private final X509TrustManager platform;

    private FakeX509TrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory fall back to the platform's installed trust anchors.
        factory.init((KeyStore) null);
        // The first manager of the default algorithm is taken as the X509 one that every check
        // below forwards to.
        platform = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }

    public static synchronized void allowAllSSL() {
        try {
            if (context == null) {
                context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new FakeX509TrustManager()}, new SecureRandom());
            }
            // Runs on each call, even when the context already exists; only HTTPS connections
            // opened after it pick up this factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            // On failure the previous default factory stays in place and the error is not passed
            // to the caller.
            e.printStackTrace();
        }
    }
}
