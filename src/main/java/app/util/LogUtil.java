/*
 * Gives the other utilities tagged info, warning and error logging entry points.
 */
package app.util;

public abstract class LogUtil {
    public static void logInfo(String tag,String info){
    }
    public static void logError(String tag,Throwable tx){
    }

    public static void logWarning(String tag,String info){
    }
}
