/*
 * Reads package and process facts from the Android package and activity managers: the channel
 * meta-data value, the version name and code, and the current process name, each with a fallback
 * when lookup fails. isMainProcess builds on getProcessName to tell the default process from named
 * sub-processes. The channel and version lookups take the application singleton as context, while
 * the process lookups need a context passed in.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.Axentapp;

public abstract class PackageUtil {
    public static String getChannelName() {
        String channelName = null;
        try {
            Context context = Axentapp.getInstance();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and is caught; any null or empty result is
            // then replaced by the built-in default channel.
            Object value = applicationInfo.metaData.get("UMENG_CHANNEL");

            channelName = value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            LogUtil.logError("PackageUtil", e);
        }

        if (TextUtils.isEmpty(channelName)) {
            channelName = "axent";
        }

        return channelName;
    }

    /***
     * 功能：获取当前进程名
     */
    public static String getProcessName(Context context) {

        try {
            int pid = android.os.Process.myPid();

            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {

                // Finds this process by matching its pid among the running app processes; no
                // match, or a null list, leads to null.
                if (appProcess.pid == pid) {

                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            LogUtil.logError("PackageUtil", e);
        }

        return null;
    }

    public static String getVersionName() {
        String versionName = null;
        try {
            Context context = Axentapp.getInstance();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            LogUtil.logError("PackageUtil", e);
            // The default applies only on exceptions; a package with no version name still returns
            // null.
            versionName = "1.0.0";
        }

        return versionName;
    }

    public static String getVersionCodeString() {
        int versionCode = getVersionCode();
        String versionCodeStr = String.valueOf(versionCode);
        return versionCodeStr;
    }

    public static int getVersionCode() {
        int versionCode = 1;
        try {
            Context context = Axentapp.getInstance();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtil.logError("PackageUtil", e);

        }

        return versionCode;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        LogUtil.logInfo("PackageUtil", "processName: " + processName);
        if(TextUtils.isEmpty(processName)) return false;

        boolean isMainProcess = false;

        // A name ending in :remote is rejected first; any other name counts as main only if it
        // equals the hard-coded package name ignoring case, so a process with some other colon
        // suffix is false as well.
        if (processName.endsWith(":remote")) return isMainProcess;

        if (processName.equalsIgnoreCase("com.obrinex.axentclub.axentapp")) {
            isMainProcess = true;
        }
        return isMainProcess;
    }
}
