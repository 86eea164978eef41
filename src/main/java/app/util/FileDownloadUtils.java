/*
 * Downloads a URL to a local path and returns targetFile on success or null on any failure. Bytes
 * are streamed from an HttpURLConnection into a sibling ".temp" file. That file is renamed onto
 * targetFile only when the byte count equals the server's declared content length, so a partial
 * download never takes the final name. A missing or non-positive length, or one larger than
 * FileSystemUtils.getAvailableSpace(), aborts before any body bytes are read.
 */
package app.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载工具
 */

public abstract class FileDownloadUtils {
    /**
     * Blocking network and disk call, so it must run off the main thread; empty arguments return
     * null before anything is logged or opened.
     */
    public static String downloadFile(String fileUrl, String targetFile) {
        //验证参数
        if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(targetFile))
            return null;
        //记录日志
        LogUtil.logWarning("FileDownLoadUtil", fileUrl);
        //声明变量
        File tmpFile = null;
        File file = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            //创建文件
            file = new File(targetFile);
            // The temp file sits beside the target, so the rename below stays within one
            // directory.
            tmpFile = new File(targetFile + ".temp");//下载时使用的临时文件
            //打开链接
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);//设置连接超时时间为15秒
            conn.setReadTimeout(15000);//设置读取超时时间为15秒
            // getContentLength returns an int and gives -1 when the header is absent, which the
            // check below rejects.
            long contentLength = conn.getContentLength();//获取下载文件的总大小
            if (contentLength <= 0)
                return null;
            // Space is measured on the external cache directory or data partition chosen by
            // getAvailableSpace, not on the volume holding targetFile; a result of 0 refuses every
            // download.
            if (contentLength > FileSystemUtils.getAvailableSpace())//当前可用空间小于要下载的文件大小时，不下载文件
                return null;
            //开始下载
            byte[] buffer = new byte[8192];
            int count, downloadFileSize = 0;
            is = conn.getInputStream();
            os = new FileOutputStream(tmpFile);
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
                downloadFileSize = downloadFileSize + count;
            }
            //下载文件大小不一致，下载完不成
            if (downloadFileSize == contentLength) {
                if (!tmpFile.renameTo(file))
                    return null;
            } else {
                return null;
            }
            return targetFile;
        } catch (Exception e) {
            LogUtil.logError("FileDownLoadUtil", e);
            return null;
        } finally {
            //删除临时文件
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.logError("FileDownLoadUtil", e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.logError("FileDownLoadUtil", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
