/*
 * Static helpers for existence checks, deletion, size and file counts, plus the app's on-device
 * storage layout. Directory getters build paths under the app-specific external DCIM directory
 * (getAxentClubDir) or under getPicturesRoot, creating each level on demand with ensureDir and
 * returning null when a level is unavailable. File-path getters append Md5Util.md5 of a
 * caller-supplied name to those directories. Free space comes from StatFs on either the external
 * cache directory or the data partition, chosen by preferExternal. Asset and stream readers return
 * the whole content as text, or null on failure, and failures are logged through LogUtil.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.Axentapp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 文件系统工具
 */
public abstract class FileSystemUtils {

    /**
     * true表示使用外部缓存目录的可用空间，false表示使用内部存储的可用空间
     */
    private static boolean preferExternal = true;

    /*
     * 传递变量，确保文件夹存在
     */
    public static boolean ensureDir(String dir) {
        File file = new File(dir);
        // If a regular file already holds the name, it is not a directory, so mkdirs runs and
        // returns false.
        if ((file.exists()) && file.isDirectory()) {
            return true;
        } else {
            return file.mkdirs();
        }
    }

    /**
     * 读取asset下的文件并作为String返回
     *
     * @param path assets路径，不包括assets文件夹本身，例如"a/b/out.txt"
     * @return String
     */
    public static String readAsset(String path) {
        // The path is relative to the assets root and is opened through the application instance's
        // context; a missing asset throws, which is logged and yields null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        try {
            is = Axentapp.getInstance().getApplicationContext().getAssets().open(path);
            // readStream closes is in its own finally, so the close below runs again on a stream
            // that is already closed.
            return readStream(is);
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    LogUtil.logError("FileSystemUtil", e);
                }
            }
        }
    }

    /**
     * Takes ownership of is: the stream is read fully into memory and closed whether reading
     * succeeds or fails.
     */
    public static String readStream(InputStream is) {
        if (is == null) {
            return null;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        try {
            int length;
            while ((length = is.read(b)) != -1) {
                bo.write(b, 0, length);
            }
            // toString() decodes with the platform default charset, which is UTF-8 on Android.
            return bo.toString();
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
            return null;
        } finally {
            try {
                bo.close();
            } catch (Exception e) {
                LogUtil.logError("FileSystemUtil", e);
            }
            try {
                is.close();
            } catch (Exception e) {
                LogUtil.logError("FileSystemUtil", e);
            }
        }
    }

    /*
     * 传递变量，文件重命名
     */
    public static boolean renameFile(String srcFile, String dstFile) {
        // Returns false when the source is missing or the destination is empty; File.renameTo
        // reports failure only through its boolean, for example when the destination's parent
        // directory does not exist.
        if (!fileExists(srcFile)) {
            return false;
        }
        if (TextUtils.isEmpty(dstFile)) {
            return false;
        }
        try {
            File src = new File(srcFile);
            File dst = new File(dstFile);
            return src.renameTo(dst);
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
        }
        return false;
    }

    //把图片插入系统媒体库，供其他app显示图片资源
    public static void insertImageToGallery(Activity context, String fileName) {
        // Registers the image with MediaStore.Images using the file name as title and no
        // description; a missing file's FileNotFoundException is only printed, so callers get no
        // result.
        File file = new File(fileName);
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给指定目录下的文件全部加上后缀
     *
     * @return 是否成功
     */
    public static boolean renameFilesWithSuffix(String path, final String suffix) {
        // Only regular files directly inside path are renamed; subdirectories and their contents
        // are left alone. Each rename result is ignored, so true means the directory was listed,
        // not that every rename succeeded. Example: suffix ".bak" turns "/d/a.jpg" into
        // "/d/a.jpg.bak".
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        };
        File[] allFiles = file.listFiles(filter);
        int length = allFiles == null ? 0 : allFiles.length;
        if (length == 0) {
            return true;
        }
        for (File file1 : allFiles) {
            renameFile(file1.getAbsolutePath(), file1.getAbsolutePath() + suffix);
        }
        return true;
    }

    /**
     * 获取文件/文件夹大小
     *
     * @param path 路径
     * @return long
     */
    public static long getFileSize(String path) {
        // A plain file yields its length, and a directory yields the recursive sum of all regular
        // files below it. Empty or missing paths, empty or unlistable folders, and exceptions
        // yield 0. Example: a folder with a.txt (100 bytes) and sub/b.txt (50 bytes) yields 150.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            File file = new File(path);
            if (!file.exists()) {
                return 0;
            }
            if (!file.isDirectory()) {
                long size = file.length();
                return size;
            }
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return 0;
            }
            long fileSize = 0;
            for (File file1 : files) {
                fileSize += file1.isDirectory() ? getFileSize(file1.getAbsolutePath()) : file1.length();
            }
            return fileSize;
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
        }
        return 0;
    }

    /**
     * 清空指定文件夹
     *
     * @param path 文件夹路径
     * @return 是否成功
     */
    public static boolean clearDirectory(String path) {
        // Deletes every child of path but keeps path itself. Returns true for any existing
        // directory even if some children could not be deleted, because deleteRecursively's
        // results are not checked.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        try {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i].getAbsolutePath());
            }
            return true;
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
        }
        return false;
    }

    /**
     * 删除文件，支持删除文件夹
     *
     * @param path 文件/文件夹路径
     * @return 是否成功
     */
    public static boolean deleteRecursively(String path) {
        // Returns true once deletion has been attempted on a file or directory, whether or not
        // File.delete succeeded. Returns false for an empty or missing path, or one that is
        // neither a file nor a directory.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        try {
            if (dir.isFile()) {
                dir.delete();
                return true;
            }
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // Children go first because File.delete fails on a non-empty directory.
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i].getAbsolutePath());
                }
                dir.delete();
                return true;
            }
        } catch (Exception e) {
            LogUtil.logError("FileSystemUtil", e);
        }
        return false;
    }

    /**
     * A single File.delete call: a non-empty directory stays in place, and no result is reported.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (dir.exists())
            dir.delete();
    }

    /**
     * 是否存在文件夹
     *
     * @param path 文件夹路径
     * @return 是否存在
     */
    public static boolean dirExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * Whether the extension, given without its dot, is one of the video types the app plays. The
     * whole extension must match an entry, so "mp4" does but "p4" does not.
     */
    public static boolean isVideoExtension(String ext) {
        // Matching is case-sensitive, so "MP4" returns false. Null becomes "|null|" and an empty
        // string becomes "||", and neither matches.
        return "|mp4|avi|rmvb|".contains("|" + ext + "|");
    }

    /**
     * 是否存在文件
     *
     * @param path 文件路径
     * @return 是否存在
     */
    public static boolean fileExists(String path) {
        // Also true for directories, since only exists() is checked.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    /**
     * preferExternal is only assigned at its declaration, so the external cache directory's free
     * space is what gets used.
     */
    public static long getAvailableSpace() {
        //使用外部存储的可用空间
        if (preferExternal) {
            return getCacheAvailableSpace();
        }
        return getDataAvailableSpace();
    }

    /**
     * 获取外置缓存目录的可用空间大小（字节）
     */
    public static long getCacheAvailableSpace() {
        StatFs stat;
        long blockSize;
        long availableBlocks;
        String path = getExternalCachePath();
        if (path != null) {
            stat = new StatFs(path);
            // The int results are widened to long when assigned, so the product does not overflow
            // int. Example: 4096-byte blocks times 1000000 free blocks gives 4096000000 bytes. A
            // negative product is clamped to 0.
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
            return blockSize * availableBlocks >= 0 ? blockSize * availableBlocks : 0;
        }
        return 0;
    }

    /**
     * 获取外置存储图片的根目录，以"/"结尾
     *
     * @return 文件夹路径
     */
    private static String getPicturesRoot() {
        String root;
        // Below API 29, with external storage mounted, the shared storage root is used; otherwise
        // the app's external Pictures directory is used. The result must be readable and writable,
        // or null is returned.
        if (Build.VERSION.SDK_INT < 29 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = Environment.getExternalStorageDirectory() + "/";//获取SD卡根目录
        } else {
            File picturesDir = Axentapp.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (picturesDir == null) {
                return null;
            }
            root = picturesDir.getAbsolutePath();
        }

        File dir = new File(root);
        // File drops the trailing "/", so getAbsolutePath returns the path without it, and the
        // check below appends File.separator again.
        if (dir.canWrite() && dir.canRead()) {
            root = dir.getAbsolutePath();
        } else {
            return null;
        }
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        if (!root.endsWith(File.separator)) {
            root += File.separator;
        }
        return root;
    }

    /**
     * axent的根目录
     *
     * @return 文件夹路径
     */
    public static String getAxentClubDir() {
        // Returns the app-specific external DCIM directory plus "axentclub/", created if needed.
        // It is null when external storage is unavailable or creation fails. The take_photo,
        // crop_image, pdf, pic, view360 and view90 getters all start here and share this null
        // case.
        File dcimDir = Axentapp.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dcimDir == null) {
            return null;
        }
        String root = dcimDir.getAbsolutePath() + "/";
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "axentclub/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * 拍照图片的文件夹
     *
     * @return 文件夹路径
     */
    public static String getTakePhotoDir() {
        // The path is returned even when ensureDir fails, so callers cannot assume the directory
        // exists.
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "take_photo" + File.separator;
        if (dirExists(root)) {
            return root;
        }
        ensureDir(root);
        return root;
    }



    /**
     * 裁剪图片的文件夹
     *
     * @return 文件夹路径
     */
    public static String getCropImageDir() {
        // Like getTakePhotoDir, the path is returned whether or not ensureDir created it.
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "crop_image" + File.separator;
        if (dirExists(root)) {
            return root;
        }
        ensureDir(root);
        return root;
    }

    /**
     * 图片缓存文件的根目录，以"/"结尾
     *
     * @return 文件夹路径
     */
    private static String getPictureAxentDir() {
        // Under getPicturesRoot, which below API 29 is the shared storage root rather than an
        // app-specific directory.
        String root = getPicturesRoot();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "axent/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * 获得图片缓存的目录
     *
     * @param fileName 图片文件的短名称
     * @return 本地文件路径
     */
    public static String getAxentFilePath(String fileName) {
        // The name is hashed and its extension kept. Example: "photo.jpg" maps to root +
        // Md5Util.md5("photo.jpg") + ".jpg". A dot at index 0 (".hidden") or in last position
        // ("name.") fails the range check, so no extension is added.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String root = getPictureAxentDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        String md5 = Md5Util.md5(fileName);
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex > 0 && lastIndex < fileName.length() - 1) {
            md5 += fileName.substring(lastIndex);
        }
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        return root + md5;
    }

    /**
     * 获取外置缓存路径
     *
     * @return 以分隔符结尾的路径
     */
    private static String getExternalCachePath() {
        // Returns null when there is no application instance, no external cache directory, or that
        // directory is not both readable and writable; otherwise the path ends with a separator.
        Context context = Axentapp.getInstance();
        if (context == null) {
            return null;
        }
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            return null;
        }
        if (cache.canWrite() && cache.canRead()) {
            String cacheStr = cache.getAbsolutePath();
            if (TextUtils.isEmpty(cacheStr)) {
                return null;
            }
            return cacheStr.endsWith(File.separator) ? cacheStr : cacheStr + File.separator;
        }
        return null;
    }

    /**
     * 获取文件数量
     *
     * @param path 文件夹路径
     * @return 文件数量
     */
    public static int countFiles(String path) {
        // Counts only regular files directly inside path; subdirectories and their contents are
        // not counted.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return 0;
        }
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                return f.isFile();
            }
        };
        File[] files = file.listFiles(filter);
        int length = (files == null ? 0 : files.length);
        return length;
    }

    /**
     * 获取内置存储的可用空间大小（字节）
     */
    public static long getDataAvailableSpace() {
        // Same block arithmetic and clamping as getCacheAvailableSpace, but on the internal data
        // partition.
        StatFs stat;
        long blockSize;
        long availableBlocks;
        File root = Environment.getDataDirectory();
        if (root == null) {
            return 0;
        }
        stat = new StatFs(root.getPath());
        blockSize = stat.getBlockSize();
        availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks >= 0 ? blockSize * availableBlocks : 0;
    }

    /**
     * Unlike getTakePhotoDir, this returns null when ensureDir cannot create the folder.
     */
    private static String getPdfDir() {
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "pdf/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * Unlike getAxentFilePath, no extension is kept: "doc.pdf" maps to root +
     * Md5Util.md5("doc.pdf").
     */
    public static String getPdfFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String root = getPdfDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        String md5 = Md5Util.md5(fileName);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        return root + md5;
    }

    private static String getPicDir() {
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "pic/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * The name is hashed with no extension and no check for an empty hash.
     */
    public static String getPicFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String root = getPicDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        String md5 = Md5Util.md5(fileName);
        return root + md5;
    }

    private static String getView360Root() {
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "view360/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * Gives one directory per id, named by Md5Util.md5(id) and ending with a separator; it is
     * returned even if ensureDir fails.
     */
    public static String getView360Dir(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String root = getView360Root();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += Md5Util.md5(id) + File.separator;
        if (dirExists(root)) {
            return root;
        }
        ensureDir(root);
        return root;
    }

    private static String getView90Root() {
        String root = getAxentClubDir();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += "view90/";
        if (dirExists(root)) {
            return root;
        }
        if (ensureDir(root)) {
            return root;
        }
        return null;
    }

    /**
     * Same per-id layout as getView360Dir, under "view90/".
     */
    public static String getView90Dir(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String root = getView90Root();
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        root += Md5Util.md5(id) + File.separator;
        if (dirExists(root)) {
            return root;
        }
        ensureDir(root);
        return root;
    }
}
