/*
 * Supplies one shared hostname verifier and builds an SSL socket factory from a BKS key store read
 * out of the app assets. The asset name is formed from the GRS brand prefix followed by
 * "grs_sp.bks".
 */
package app.network.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import trust.BksKeyStore;
import trust.PinnedSocketFactory;
import hostname.DefaultHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public abstract class SslHelper {

    private static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try (InputStream is = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks")) {
            BksKeyStore keyStore = new BksKeyStore(is, "");
            return new PinnedSocketFactory(keyStore);
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException x) {
            // Any load failure becomes an AssertionError, which is an Error that a catch of
            // Exception will not intercept. The stream is still closed by try-with-resources.
            throw new AssertionError(x);
        }
    }
}
