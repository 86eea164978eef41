/*
 * Builds the ApiService used for network calls: each createApiService call makes a fresh Retrofit
 * instance and OkHttp client, and nothing is cached. The client takes SslHelper's socket factory
 * and hostname verifier, then runs two interceptors in order: the first adds locale, user agent,
 * channel and session cookie headers, and the second logs request and response headers with cookie
 * values masked. The headers are read again on every request, so a new session id or locale
 * applies to the next call without rebuilding the service.
 */
package app.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.config.ApiConfig;
import app.util.LocaleUtil;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.UserSession;
import app.util.PackageUtil;

public abstract class RetrofitManager {
    public static ApiService createApiService() {
        return new Retrofit.Builder()
                .baseUrl(ApiConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createHttpClient())
                .build()
                .create(ApiService.class);
    }

    private static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .sslSocketFactory(SslHelper.createSslSocketFactory(), SslHelper.createSystemTrustManager())
        .hostnameVerifier(SslHelper.createHostnameVerifier())
        .addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder builder = original.newBuilder();
                HashMap headers = getHeaders();
                Iterator iter = headers.entrySet().iterator();
                while (iter.hasNext()) {
                    HashMap.Entry entry = (HashMap.Entry) iter.next();
                    // The session cookie is not written to the log
                    LogUtil.logInfo("RetrofitAPIManager", ((String) entry.getKey()) + ": "
                            + ("cookie".equals(entry.getKey()) ? "<redacted>" : (String) entry.getValue()));
                    // addHeader appends instead of replacing, so a header the request already
                    // carries would be sent twice.
                    builder.addHeader((String) entry.getKey(), (String) entry.getValue());
                }
                Request request = builder.build();
                return chain.proceed(request);
            }
        })
        .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Cookie headers carry the session id and are not written to the log
                String lower = message.toLowerCase(Locale.ROOT);
                if (lower.startsWith("cookie:") || lower.startsWith("set-cookie:")) {
                    // For example "Cookie: axentapp_sessionid=abc" becomes "Cookie: <redacted>";
                    // the prefix keeps its original case because it is cut from message, not from
                    // lower.
                    message = message.substring(0, message.indexOf(':') + 1) + " <redacted>";
                }
                LogUtil.logWarning("HTTP", message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.HEADERS))
        .connectTimeout(60, TimeUnit.SECONDS)
        .build();
    }

    public static String getSessionCookie() {
        String sessionId = UserSession.getSessionId();
        // A null session id still yields the cookie name with no value, so the header is sent even
        // when no one is logged in.
        if (sessionId == null) sessionId = "";
        return "axentapp_sessionid=" + sessionId;
    }

    private static HashMap getHeaders() {
        String channelName = PackageUtil.getChannelName();
        // OkHttp rejects a null header value, so a missing channel name becomes an empty one
        // instead of failing every request.
        if (channelName == null) channelName = "";
        String userAgent = AppPreferences.getInstance().getString("web_user_agent", "");
        HashMap map = new HashMap();
        map.put("Accept-Language", LocaleUtil.getLocaleTag());
        // For requests with a body, OkHttp replaces this with the body's own media type before
        // sending, so form and multipart calls keep their correct types.
        map.put("Content-Type", "application/json;charset=UTF-8");
        map.put("User-Agent", userAgent);
        map.put("Axentapp-Channel", channelName);
        // The lowercase key must match the "cookie" check in the interceptor's logging, or the
        // session id would be logged.
        map.put("cookie", getSessionCookie());
        return map;
    }
}
