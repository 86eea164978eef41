/*
 * Supplies the TLS pieces that RetrofitManager installs on its OkHttp client. The socket factory's
 * trust manager first checks the server certificate's validity dates and then defers to the
 * platform trust store. The hostname verifier rejects empty hosts and any host listed in
 * blockedHosts before applying the platform's default verifier. Each factory method builds new
 * objects on every call and wraps security setup failures in unchecked exceptions.
 */
package app.network;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SslHelper {
    /**
     * Host names are compared exactly with List.contains, so a match fails verification even when
     * the certificate would pass the default check.
     */
    private static String[] blockedHosts = new String[0];

    /** Returns the platform's default X.509 trust manager. */
    public static X509TrustManager createSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted CAs.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
            // Reached only if no returned manager is an X509TrustManager; the method never returns
            // null.
            throw new IllegalStateException("No X509TrustManager available");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static TrustManager[] createTrustManagers() {
        final X509TrustManager systemTrustManager = createSystemTrustManager();
        return new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    // Only chain[0], the server's own certificate, is date-checked here: an
                    // expired or not-yet-valid one fails with a generic message before the full
                    // chain goes to the system manager.
                    chain[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
                systemTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return systemTrustManager.getAcceptedIssuers();
            }
        }};
    }

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String host, SSLSession session) {
                if (TextUtils.isEmpty(host)) {
                    return false;
                }
                List<String> hosts = Arrays.asList(SslHelper.blockedHosts);
                // A host in blockedHosts returns false without calling the default verifier; any
                // other host gets whatever the platform verifier decides for this session's
                // certificate.
                return !hosts.contains(host) && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
            }
        };
    }

    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // The null key managers mean no client certificate is offered, and the wrapping trust
            // manager replaces the default one for this context.
            sslContext.init(null, createTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
