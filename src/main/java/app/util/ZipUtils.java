/*
 * Extracts every entry of a zip file into a directory, streaming each one through a 1 KB buffer
 * and creating parent directories as needed. Each entry's canonical path is compared with the
 * target directory's canonical path, and an entry that would land outside it stops extraction with
 * a failure. Returns true only when all entries are written; any exception is logged and gives
 * false, leaving files already extracted in place.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩工具类
 */
public abstract class ZipUtils {
    /**
     * 解压缩文件
     *
     * @param zipFilePath  zip文件
     * @param dirName 解压缩后的文件夹
     * @return 是否成功
     */
    public static boolean unzip(String zipFilePath, String dirName) {

        // dirName must be non-null. The trailing separator makes dirName + entry name a child
        // path, not a sibling with a longer name.
        if (!dirName.endsWith(File.separator)) {
            dirName = dirName + File.separator;
        }

        FileInputStream fis = null;
        ZipInputStream zipIs = null;
        FileOutputStream fos;
        try {
            String basePath = new File(dirName).getCanonicalPath();
            // The prefix ends with a separator so that "/data/out2" does not pass as inside
            // "/data/out". Example: entry "../x.txt" under "/data/out/" resolves to "/data/x.txt",
            // which lacks the prefix and throws.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // read文件
            fis = new FileInputStream(zipFilePath);
            zipIs = new ZipInputStream(fis);
            ZipEntry zipEntry;
            File parentFile;
            File target;
            byte[] buffer = new byte[1024];

            while ((zipEntry = zipIs.getNextEntry()) != null) {
                target = new File(dirName + zipEntry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                    throw new IOException("Zip entry is outside of the target directory: " + zipEntry.getName());
                }
                // getParentFile() is non-null here because target always begins with dirName.
                parentFile = new File(target.getParentFile().getPath());
                if (zipEntry.isDirectory()) {
                    if (!target.exists()) {
                        target.mkdirs();//创建目录
                    }
                    zipIs.closeEntry();
                } else {
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();//创建目标文件的目录
                    }
                    // 目标文件已存在，则覆盖
                    fos = new FileOutputStream(target);
                    try {
                        int len;
                        while ((len = zipIs.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        // 关闭流
                        zipIs.closeEntry();
                    } finally {
                        fos.close();
                    }
                }
            }
            fis.close();
            zipIs.close();
            return true;
        } catch (Exception e) {
            LogUtil.logError("ZipUtils", e);
        } finally {
            try {
                // Closing the ZipInputStream also closes fis, so fis is closed directly only when
                // the zip stream was never created.
                if (zipIs != null) {
                    zipIs.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }
}
