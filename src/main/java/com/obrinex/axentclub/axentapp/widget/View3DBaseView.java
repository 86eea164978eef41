/*
 * Draws one frame at a time from a numbered sequence of image files, centred in the view and
 * scaled down to fit the view width minus 60dp. setFramePrefix sets the file prefix, counts the
 * frames and loads the first; subclasses change currentFrame and call loadCurrentFrame, and onDraw
 * paints the current bitmap. bitmapLock guards the bitmap swap, since frames may be loaded on the
 * timer's thread while onDraw runs on the UI thread. release cancels the timer and any task, frees
 * the bitmap and resets the state.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.FileSystemUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 3D旋转显示控件的基类，旋转动作方式由子类自行实现。
 */
public class View3DBaseView extends View {

    /**
     * Only the first setFramePrefix call takes effect until release resets this.
     */
    private boolean loaded = false;
    private String pathPrefix;
    // 图片缓存
    private Bitmap currentBitmap = null;

    // 当前帧
    protected int currentFrame = 1;
    // 帧数
    protected int frameCount;
    // 图片的目标宽度
    protected int targetWidth;

    /**
     * Shared with subclasses; tasks scheduled on it run on its own thread.
     */
    protected final Timer timer = new Timer();

    protected TimerTask timerTask = null;

    // 位图锁，避免绘制与加载之间的同步问题
    private final Object bitmapLock = new Object();

    protected void loadCurrentFrame(){
        // A prefix p and frame 3 give the file name p3.jpg.temp.
        String fileName = pathPrefix + currentFrame + ".jpg.temp";
        // A missing or undecodable file leaves the previous bitmap on screen.
        if(!FileSystemUtils.fileExists(fileName)) {
            LogUtil.logInfo("View3D", "file is not exists"+currentFrame+".jpg");
            return;
        }
        Bitmap tempBitmap = BitmapFactory.decodeFile(fileName);
        if(tempBitmap == null) {
            LogUtil.logInfo("View3D", "file cannot be decoded"+currentFrame+".jpg");
            return;
        }
        // Only wider images are scaled down; narrower ones are kept as they are, and if scaling
        // returns null the original is kept.
        if(tempBitmap.getWidth() > targetWidth) {
            Bitmap newBitmap = ImageUtil.scaleToWidth(tempBitmap, targetWidth);
            if(newBitmap != null) {
                ImageUtil.recycleBitmap(tempBitmap);
                tempBitmap = newBitmap;
            }
        }
        // Decoding and scaling happen outside the lock; only the swap is locked, so onDraw never
        // draws a bitmap that is being recycled.
        synchronized (bitmapLock) {
            if(currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            currentBitmap = tempBitmap;
        }
    }

    public void release(){
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Ends the timer's thread; the screen calls this when it is destroyed.
        timer.cancel();
        if(currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
        }
        currentBitmap = null;
        pathPrefix = null;
        frameCount = 0;
        currentFrame = 1;
        loaded = false;
    }

    public void setFramePrefix(String prefix) {
        if(!loaded) {
            pathPrefix = prefix;
            // The number of files matching the prefix becomes the frame count.
            frameCount = FileSystemUtils.countFiles(prefix);
            // Before layout getWidth() is 0; onSizeChanged recomputes the width and reloads the
            // frame.
            targetWidth = getWidth() - ScreenUtils.dpToPx(getContext(), 60);
            // loadCurrentFrame需在targetWidth之后执行
            loadCurrentFrame();
            invalidate();
        }
        // Set even when nothing was loaded, so later calls are ignored.
        loaded = true;
    }

    public View3DBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View3DBaseView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (bitmapLock) {
            if (currentBitmap != null) {
                Paint paint = new Paint();
                // Centred: a 340 wide bitmap in a 400 wide view is drawn at x = 30.
                canvas.drawBitmap(currentBitmap,
                        (getWidth() - currentBitmap.getWidth()) / 2,
                        (getHeight() - currentBitmap.getHeight()) / 2, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // On resize the current frame is reloaded and scaled to the new width.
        targetWidth = getWidth() - ScreenUtils.dpToPx(getContext(), 60);
        // loadCurrentFrame需在targetWidth之后执行
        loadCurrentFrame();
    }
}
