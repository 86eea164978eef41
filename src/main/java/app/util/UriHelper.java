/*
 * Parses a URL once and exposes its path segments and query parameters. For an empty URL every
 * field stays null, so getPathSegments and getQueryParameter both return null.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class UriHelper {

    private Uri uri;

    private List pathSegments;

    private String scheme;

    public UriHelper(String url) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        uri = Uri.parse(url);
        if (uri == null) {
            return;
        }

        scheme = uri.getScheme();
        pathSegments = uri.getPathSegments();
    }

    public List getPathSegments() {
        return pathSegments;
    }

    public String getQueryParameter(String param) {

        if (uri == null ||
                TextUtils.isEmpty(param)) {
            return null;
        }

        // Uri.getQueryParameter throws UnsupportedOperationException for an opaque URI such as
        // "mailto:x".
        return uri.getQueryParameter(param);
    }
}
