/*
 * Opens a classpath resource as a buffered stream by resolving the path against a class that is
 * loaded by name on first use.
 */
package app.pinyin;

import java.io.BufferedInputStream;
import java.io.InputStream;

abstract class ResourceLoader {
    static Class<?> loaderClass;

    static BufferedInputStream openResourceStream(String path) {
        // The class used to resolve resources is looked up once and cached.
        if (loaderClass == null)
            try {
                loaderClass = Class
                        .forName("net.sourceforge.pinyin4j.ResourceHelper");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, so callers never have to handle a
                // checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
        InputStream stream = loaderClass.getResourceAsStream(path);
        BufferedInputStream bufferedStream = new BufferedInputStream(
                stream);

        return bufferedStream;
    }
}
