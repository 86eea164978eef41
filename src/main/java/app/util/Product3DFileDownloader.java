/*
 * Downloads a zip archive on its own thread, saves it to a temporary file named from the URL's
 * MD5, unpacks it into the target directory and deletes the archive. run checks the inputs and
 * wipes any earlier temp file and target contents, then download streams the body while
 * broadcasting progress intents through BroadcastRegistry. Intents carry state 1 at start and
 * after each chunk, state 2 on a failure, and state 3 after a successful unzip, with the URL and a
 * 0 to 100 progress.
 */
package app.util;

import android.content.Intent;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Product3DFileDownloader extends Thread{
    private String url;
    private String targetPath;
    private String tempPath;
    private boolean cancelled = false;

    public Product3DFileDownloader(String url, String targetPath) {
        this.url = url;
        this.targetPath = targetPath;
        this.tempPath = this.computeTempPath();
        
    }

    private void download(){
        int i;
        byte data[] = new byte[1024];
        int progress = 0;
        int total;
        notifyProgress(1, url, 0);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL theSoftURL = new URL(this.url);
            conn = (HttpURLConnection) theSoftURL.openConnection();
            conn.setConnectTimeout(10000);
            total = conn.getContentLength();
            // A missing or zero length, reported as -1 or 0, fails at once, because both the
            // progress figure and the completeness check need the total.
            if (total <= 0) {
                notifyProgress(2,url, 0);
                return;
            }
            else if (total > FileSystemUtils.getAvailableSpace()) {
                notifyProgress(2,url, 0);
                return;
            }
            is = conn.getInputStream();
            fos =  new FileOutputStream(this.tempPath);
            int count = 0;

            while (!cancelled && (i = is.read(data, 0, data.length)) != -1) {
                fos.write(data, 0, i);
                count += i;
                // The 100L keeps the product in long so it cannot overflow int: 512000 of 1024000
                // bytes gives 50.
                progress = (int) ((count * 100L) / total);
                if (progress > 100) progress = 100;
                notifyProgress(1, url, progress);
            }
            fos.close();
            is.close();
            conn.disconnect();

            if (cancelled) {
                notifyProgress(2,url,progress);
                FileSystemUtils.deleteFile(tempPath);
                return;
            }
            //验证文件是否下载完整
            if (count != total) {
                notifyProgress(2,url, progress);
                FileSystemUtils.deleteFile(tempPath);

                return;
            }

            if (ZipUtils.unzip(this.tempPath, this.targetPath)) {
                FileSystemUtils.deleteFile(this.tempPath);
                FileSystemUtils.renameFilesWithSuffix(this.targetPath, ".temp");
            } else {
                notifyProgress(2, url, progress);
                FileSystemUtils.deleteFile(this.tempPath);
                FileSystemUtils.clearDirectory(this.targetPath);
                return;
            }

            notifyProgress(3, url, progress);
        } catch (Exception e) {
            LogUtil.logError("Product3DFileDownLoad",e);
            notifyProgress(2, url, progress);
        } finally {
            // On the success path these were already closed; closing again here covers the
            // exception and early-return paths, with IO errors ignored.
            closeQuietly(fos);
            closeQuietly(is);
            if (conn != null) conn.disconnect();
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private String computeTempPath() {
        if(TextUtils.isEmpty(this.url)) return null;

        String zipDir = FileSystemUtils.getAxentClubDir();
        if(TextUtils.isEmpty(zipDir)) return null;


        String md5 = Md5Util.md5(this.url);
        // Query and fragment are dropped before looking for an extension: a URL ending in
        // /model.zip?v=2 yields .zip, so the temp file is the hex digest plus .zip; a dot before
        // the last slash or at the very end adds nothing.
        String path = this.url.split("[?#]", 2)[0];
        int extPosIndex = path.lastIndexOf(".");
        if(extPosIndex > 0 && extPosIndex > path.lastIndexOf('/') && extPosIndex < path.length() - 1 ){
            String ext = path.substring(extPosIndex);
            md5 = md5 + ext;
        }
        // The directory is joined to the name without adding a separator.
        return zipDir + md5;
    }

    private void notifyProgress(int state, String url, int progress) {
        if (cancelled) return;

        Intent intent = new Intent();
        intent.setAction("com.obrinex.axentclub.axentapp.download_3d");
        intent.putExtra("state", state);
        intent.putExtra("progress", progress);
        intent.putExtra("url", url);
        BroadcastRegistry.getInstance().sendLocal(intent);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(url)) return;

        if (TextUtils.isEmpty(targetPath)) return;

        if (TextUtils.isEmpty(this.tempPath)) return;

        //尝试清除原有文件
        FileSystemUtils.deleteFile(this.tempPath);
        FileSystemUtils.clearDirectory(this.targetPath);



        download();
    }
}
