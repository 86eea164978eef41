package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageUtil {

    /**
     * Compress a bitmap and return the compressed bytes. The quality starts at 100 and is
     * lowered in steps of 5 until the output is no larger than the maximum bytes length.
     *
     * @param bitmap        the bitmap you need to compress
     * @param compressFormat the output compress-format to write the compressed data to
     * @param maxLength      the maximum bytes length the output should fit in
     * @param needRecycle    whether to recycle the bitmap after compressing
     * @return the compressed bytes, or null if an exception happens
     */
    public static byte[] compressToBytes(Bitmap bitmap,
                                         CompressFormat compressFormat,
                                         int maxLength,
                                         boolean needRecycle) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Quality runs 100, 95, …, 5, and the first size that fits ends the loop. If none
            // fits, the bytes from quality 5 are returned even though they exceed maxLength.
            int options = 100;
            do {
                // Clears the previous attempt so that only the current quality's bytes are
                // measured.
                outputStream.reset();
                bitmap.compress(compressFormat, options, outputStream);
                // Formats that ignore quality, such as PNG, give the same size every round, so an
                // oversized PNG goes through all 20 passes.
                int k = outputStream.toByteArray().length;

                LogUtil.logInfo("SelectUserIconActivity",
                        "options: " + options + ", length: " + k + ", maxSize: " + maxLength);
                if (k <= maxLength) {
                    break;
                }
                options -= 5;
            }
            while (options > 0);

            // Recycling happens only on the success path; if compress throws, the bitmap stays
            // alive even with needRecycle set.
            if (needRecycle) {
                bitmap.recycle();
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            LogUtil.logError("BitmapUtil", e);

            return null;
        }
    }

    /**
     * Get the compress-format user when output the bitmap to disk.
     *
     * @param imagePath the image file path.
     * @return the compress format, if `imagePath` is null, or not ends with 'png/jpg', will
     * return 'CompressFormat.JPEG'.
     */
    private static CompressFormat getCompressFormat(String imagePath) {
        CompressFormat compressFormat = CompressFormat.JPEG;
        if (TextUtils.isEmpty(imagePath)) {
            return compressFormat;
        }

        // Each suffix is matched only in the listed cases, so ".Png" or ".webp" fall back to JPEG.
        if (imagePath.endsWith(".jpg")
                || imagePath.endsWith(".jpeg")
                || imagePath.endsWith(".JPG")
                || imagePath.endsWith(".JPEG")) {
            compressFormat = CompressFormat.JPEG;
        } else if (imagePath.endsWith(".png") || imagePath.endsWith(".PNG")) {
            compressFormat = CompressFormat.PNG;
        }

        return compressFormat;
    }

    /**
     * Recycle a bitmap object.
     *
     * @param bitmap the bitmap object you need to recycle
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Skipping an already recycled bitmap turns repeat calls into no-ops.
        if (bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * Save a bitmap object to file.
     *
     * @param bitmap  the bitmap object.
     * @param format  the saving file image format, should match the 'filePath' param value.
     * @param path    the absolute file path you want to save the bitmap to.
     * @param quality the compress quality of the saving file. The quality value [0-100], else
     *                use 100 as default.
     * @return successful saved the bitmap to file, returns true, or failed, returns false.
     */
    public static boolean saveBitmap(Bitmap bitmap,
                                     Bitmap.CompressFormat format,
                                     String path,
                                     int quality) {

        if (bitmap == null) {
            return false;
        }
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Out-of-range quality is replaced, not rejected: -1 and 150 both save at 100.
        if ((quality < 0) || (quality > 100)) {
            quality = 100;
        }

        // firstly delete original file.
        FileSystemUtils.deleteFile(path);

        // Turns false when compress fails or an exception is thrown below.
        boolean isSuccess = true;

        File targetFile = new File(path);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);

            isSuccess = bitmap.compress(format, quality, fileOutputStream);
            fileOutputStream.flush();
            // The stream is closed again in finally so it is released when compress or flush
            // throws; closing an already closed FileOutputStream has no effect.
            fileOutputStream.close();
        } catch (Exception e) {
            LogUtil.logError("BitmapUtil", e);
            isSuccess = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Scale the bitmap to appoint width, return a new bitmap. If you don't want to recycle the
     * original bitmap, then you must check that the new bitmap and the original bitmap are same
     * object or not.
     *
     * @param bitmap      the bitmap object to scale
     * @param scaledWidth the scaled width
     * @return The new scaled bitmap
     */
    public static Bitmap scaleToWidth(Bitmap bitmap, int scaledWidth) {
        if (bitmap == null) {
            return null;
        }
        // A non-positive width returns null, not the input.
        if (scaledWidth <= 0) {
            return null;
        }
        if (bitmap.getWidth() == scaledWidth) {
            return bitmap;
        }

        try {
            // Height keeps the aspect ratio: 400x300 scaled to width 200 gives ratio 0.5 and a
            // 200x150 result.
            float ratio = (float) scaledWidth / bitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);

            // The final false turns off bilinear filtering for the scale.
            return Bitmap.createBitmap(bitmap,
                    0,
                    0,
                    bitmap.getWidth(),
                    bitmap.getHeight(),
                    matrix,
                    false);
        } catch (Exception e) {
            LogUtil.logError("BitmapUtil", e);
            return null;
        }
    }

    /**
     * Overlay a water-mark on the bitmap and return the result as a new bitmap. Neither input
     * bitmap is changed or recycled.
     *
     * @param bitmap             the base bitmap to hold water-mark
     * @param waterMarkBitmap    the water-mark image
     * @param waterMarkTopMargin the left and top offset of the water-mark, in pixel
     * @return the overlay image, if water-mark invalid, then returns the base bitmap.
     */
    public static Bitmap overlayBitmap(Bitmap bitmap, Bitmap waterMarkBitmap, int waterMarkTopMargin) {
        if (bitmap == null) {
            return bitmap;
        }
        if (waterMarkBitmap == null) {
            return bitmap;
        }

        try {
            // The result always has the base's size in ARGB_8888, and any part of the watermark
            // beyond it is clipped. The same margin is used as both the left and the top offset.
            Bitmap waterMarkedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(waterMarkedBitmap);

            // background layer.
            canvas.drawBitmap(bitmap, 0, 0, null);

            // water-mark layer.
            canvas.drawBitmap(waterMarkBitmap, waterMarkTopMargin, waterMarkTopMargin, null);

            canvas.save();
            canvas.restore();

            return waterMarkedBitmap;
        } catch (Exception e) {
            LogUtil.logError("BitmapUtil", e);
            // Returns null on an exception, unlike the base-bitmap return when the watermark is
            // missing.
            return null;
        }
    }

    /**
     * Add water-mark to an image in file. The water-mark will overlay in the left top of the image.
     *
     * @param context        the context using by the method
     * @param sourceFilePath the source image path
     * @return the image path, which holds the water-marked image on success.
     */
    public static String addWatermark(Context context, String sourceFilePath) {
        if (context == null) {
            return sourceFilePath;
        }
        if (!FileSystemUtils.fileExists(sourceFilePath)) {
            return sourceFilePath;
        }

        try {
            // The margin is 15dp converted to pixels for this screen's density.
            final int waterMarkTopMargin = ScreenUtils.dpToPx(context, 15.0f);
            InputStream waterMarkIs = context.getResources()
                    .getAssets()
                    .open("icon_water_mark.png");
            Bitmap waterMarkBitmap;
            try {
                waterMarkBitmap = BitmapFactory.decodeStream(waterMarkIs);
            } finally {
                waterMarkIs.close();
            }
            Bitmap sourceBitmap = BitmapFactory.decodeFile(sourceFilePath);
            Bitmap waterMarkedBitmap = overlayBitmap(sourceBitmap, waterMarkBitmap,
                    waterMarkTopMargin);

            // Null means the source did not decode or the overlay threw; the file is left as it
            // was.
            if (waterMarkedBitmap == null) {
                return sourceFilePath;
            }

            // firstly recycle water-mark object.
            recycleBitmap(waterMarkBitmap);
            recycleBitmap(sourceBitmap);

            // The format is taken from the source name, because the ".temp" name below would
            // always map to JPEG.
            Bitmap.CompressFormat compressFormat = getCompressFormat(sourceFilePath);

            // The image is written to a sibling file ("/sd/a.jpg" becomes "/sd/a.jpg.temp"), and
            // the source is replaced only once the save succeeds and that file exists, so a
            // failed save keeps the original.
            String temporaryFilePath = sourceFilePath + ".temp";

            boolean isSaved = saveBitmap(waterMarkedBitmap, compressFormat, temporaryFilePath, 100);

            recycleBitmap(waterMarkedBitmap);

            if (!isSaved || !FileSystemUtils.fileExists(temporaryFilePath)) {
                return sourceFilePath;
            }

            FileSystemUtils.deleteFile(sourceFilePath);
            FileSystemUtils.renameFile(temporaryFilePath, sourceFilePath);

            // The same path is returned on success and on every failure, so it does not show
            // whether a watermark was added.
            return sourceFilePath;
        } catch (Exception e) {
            LogUtil.logError("BitmapUtil", e);
            return sourceFilePath;
        }
    }
}
