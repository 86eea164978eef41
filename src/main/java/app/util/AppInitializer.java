/*
 * init(Context) has an empty body, so calling it changes nothing.
 */
package app.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AppInitializer {

    private static final Map cache = new HashMap<>();

    public static void init(Context context) {
    }
}
