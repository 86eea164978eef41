/*
 * Percent-encodes and decodes strings with URLEncoder and URLDecoder, using UTF-8 by default. The
 * input comes back unchanged when it or the charset name is empty, or when the charset is
 * unsupported.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码工具类
 */

public abstract class UrlCodecUtils {
    public static String decode(String url) {
        return decode(url, "UTF-8");
    }

    public static String decode(String url, String encode) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(encode))
            return url;
        try {
            // "+" decodes to a space; a malformed escape such as "%zz" throws
            // IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(url, encode);
        } catch (UnsupportedEncodingException e) {
            Log.e("EncodeUtil", e.toString());
        }
        return url;
    }

    public static String encode(String url) {
        return encode(url, "UTF-8");
    }

    public static String encode(String url, String encode) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(encode))
            return url;
        try {
            // Form encoding: a space becomes "+" rather than "%20", and "/" becomes "%2F".
            return URLEncoder.encode(url, encode);
        } catch (UnsupportedEncodingException e) {
            Log.e("EncodeUtil", e.toString());
        }
        return url;
    }
}
