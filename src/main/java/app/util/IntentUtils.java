/*
 * Starts system activities and broadcasts through Intents: the dialer, the browser, the package
 * installer and the media scanner. Each failure is caught and logged instead of thrown.
 * saveToGallery chains FileSystemUtils.insertImageToGallery with scanMediaFile, so an image is
 * both registered with MediaStore and scanned.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Intent 工具类
 */

public abstract class IntentUtils {

    public static void dialPhone(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber))
            return;
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and needs no call
            // permission; if no activity handles it, ActivityNotFoundException is caught below.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError("IntentUtil", e);
        }
    }

    /**
     * 开启Web浏览器
     *
     * @param context
     * @param uri     URL链接
     */
    public static void openUrl(Context context, String uri) {
        // There is no null check, so a null context or uri ends in a NullPointerException that the
        // catch logs; Error is caught too.
        try {
            Uri uri2 = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError("IntentUtil", e);
        } catch (Error e) {
            LogUtil.logError("IntentUtil", e);
        }
    }

    /**
     * 安装apk
     *
     * @param context
     * @param fileUri 文件uri
     */
    public static void installApk(Context context, Uri fileUri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError("IntentUtil", e);
        }
    }

    public static boolean scanMediaFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path))
            return false;
        try {
            // The file URI is built from the raw path, so path must be absolute. True means the
            // broadcast was sent, not that scanning finished.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path));
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            LogUtil.logError("IntentUtil", e);
        }
        return false;
    }

    /**
     * Inserts the image file into the system gallery and asks the media scanner to index it; false
     * when there is no activity or no such file.
     */
    public static boolean saveToGallery(android.app.Activity activity, String path) {
        if (activity == null || !FileSystemUtils.fileExists(path)) {
            return false;
        }
        FileSystemUtils.insertImageToGallery(activity, path);
        // The result reflects only the scan broadcast, because insertImageToGallery reports
        // nothing back.
        return scanMediaFile(activity, path);
    }
}
