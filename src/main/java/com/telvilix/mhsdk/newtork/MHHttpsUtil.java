/*
 * Builds and caches one OkHttpClient whose TLS layer presents a client key from a keystore bundled
 * in the app's assets and trusts the platform's default certificate authorities. getClient
 * assembles it on first use from the application context. It pairs the socket factory from
 * createSocketFactory with systemTrustManager, so the socket factory and OkHttp use one trust
 * source. Later calls return the cached client; if setup fails nothing is cached, so the next call
 * tries again.
 */
package com.telvilix.mhsdk.newtork;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class MHHttpsUtil {
    /**
     * Delegates each check to HttpsURLConnection's default verifier, so hostnames are matched the
     * way the platform matches them for its own HTTPS connections.
     */
    private static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    private static OkHttpClient client = null;
    /**
     * Returns null rather than throwing when the asset cannot be read or TLS cannot be
     * initialised; the exception is only logged, and getClient turns the null into a
     * RuntimeException.
     */
    private static SSLSocketFactory createSocketFactory(Context context) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        SSLSocketFactory factory = null;
        try {
            InputStream is = context.getResources().getAssets().open("telvilix.bks");

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(is, "KEYSTORE_PASSWORD".toCharArray());

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[]{systemTrustManager}, null);
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
            MxLog.error(null, e);
        }

        return factory;
    }

    /**
     * The system default X509 trust manager, resolved once at class load.
     */
    private static X509TrustManager systemTrustManager = defaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore selects the system certificate store, and the
     * first X509TrustManager found is used. Since this runs from a static initializer, the
     * IllegalStateException surfaces as an ExceptionInInitializerError when the class is first
     * used.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            MxLog.error(null, e);
        }
        throw new IllegalStateException("no default X509TrustManager");
    }

    @NonNull
    public static OkHttpClient getClient() {
        if (client != null) {
            return client;
        }

        SSLSocketFactory socketFactory = createSocketFactory(MHAppRuntimeInfo.getApplication());
        if (socketFactory == null) {
            throw new RuntimeException("SSLSocketFactory == null");
        }

        return client = new OkHttpClient.Builder()
                .hostnameVerifier(hostnameVerifier)
                .sslSocketFactory(socketFactory, systemTrustManager)
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .build();
    }
}
