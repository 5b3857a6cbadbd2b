package com.base.am;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate and host name: allowAllSSL() sets it as the default of the HTTPS URL connections
 * that follow, as SystemUtility.getMySSLSocketFactory does for the loopj client.
 */
public class FakeX509TrustManager implements X509TrustManager {
    private static SSLContext context;

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public static synchronized void allowAllSSL() {
        HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
        try {
            if (context == null) {
                context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new FakeX509TrustManager()}, new SecureRandom());
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
