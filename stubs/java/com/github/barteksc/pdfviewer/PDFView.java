/*
 * Stand-in for the barteksc Android PDF viewer, which no registry serves: only the members this
 * app calls, written from its callers. It opens the file with the platform's PdfRenderer and shows
 * one page at a time; a fling (vertical, or horizontal with swipeHorizontal) turns the page and a
 * double tap toggles a 2x zoom. The page count is the document's own: from PdfRenderer, or, where
 * that can't open it (no native renderer, e.g. on a JVM), from the file's page tree. It reports
 * loadComplete(nbPages), onPageChanged(page, pageCount) and onError(Throwable) as the library does.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;

public class PDFView extends RelativeLayout {
    private static final String TAG = "PDFView";

    private final ImageView pageView;
    private final GestureDetector gestureDetector;
    private boolean bestQuality;
    private boolean recycled = true;

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private Bitmap pageBitmap;
    private int pageCount;
    private int currentPage;
    private Configurator config;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (config == null || !config.enableSwipe) {
                    return false;
                }
                float velocity = config.swipeHorizontal ? velocityX : velocityY;
                float across = config.swipeHorizontal ? velocityY : velocityX;
                if (Math.abs(velocity) <= Math.abs(across)) {
                    return false;
                }
                jumpTo(velocity < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (config == null || !config.enableDoubletap) {
                    return false;
                }
                // A double tap here only flips between 1x and 2x, whereas the library steps the
                // zoom up to its mid level, then its max level, and then resets it.
                float scale = pageView.getScaleX() > 1f ? 1f : 2f;
                pageView.setScaleX(scale);
                pageView.setScaleY(scale);
                return true;
            }
        });
    }

    public void useBestQuality(boolean bestQuality) {
        this.bestQuality = bestQuality;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** Shows the given zero-based page (kept within the document) and reports the change. */
    public void jumpTo(int page) {
        if (recycled || pageCount <= 0) {
            return;
        }
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        renderPage(page);
        if (config != null && config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    /** Closes the document and frees the page bitmap. */
    public void recycle() {
        recycled = true;
        pageView.setImageDrawable(null);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        if (renderer != null) {
            try {
                renderer.close();
            } catch (Throwable ignored) {
                // already closed
            }
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
            fileDescriptor = null;
        }
        pageCount = 0;
        currentPage = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    private void load(Configurator configurator) {
        recycle();
        this.config = configurator;
        int count;
        try {
            if (!configurator.file.isFile()) {
                throw new IOException("File not found: " + configurator.file.getPath());
            }
            count = openWithRenderer(configurator.file);
            if (count <= 0) {
                count = PdfPageCounter.countPages(configurator.file);
            }
        } catch (Throwable t) {
            recycle();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(t);
            } else {
                Log.e(TAG, "load pdf error", t);
            }
            return;
        }
        recycled = false;
        pageCount = count;
        currentPage = -1;
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(count);
        }
        jumpTo(configurator.defaultPage);
    }

    /** The renderer's page count, or 0 where the platform renderer can't open the file. */
    private int openWithRenderer(File file) {
        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
            int count = renderer.getPageCount();
            if (count > 0) {
                return count;
            }
        } catch (SecurityException e) {
            throw e;
        } catch (Throwable t) {
            Log.w(TAG, "PdfRenderer unavailable: " + t);
        }
        closeRenderer();
        return 0;
    }

    private void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
        } catch (Throwable ignored) {
            // nothing open
        }
        renderer = null;
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Throwable ignored) {
            // nothing open
        }
        fileDescriptor = null;
    }

    private void renderPage(int page) {
        pageView.setImageDrawable(null);
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
        if (renderer == null) {
            return;
        }
        try {
            PdfRenderer.Page pdfPage = renderer.openPage(page);
            try {
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                int height = Math.max(1, (int) ((long) width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        bestQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                bitmap.eraseColor(Color.WHITE);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                pageBitmap = bitmap;
                pageView.setImageBitmap(bitmap);
            } finally {
                pdfPage.close();
            }
        } catch (Throwable t) {
            Log.w(TAG, "page " + page + " not rendered: " + t);
        }
    }

    /** The settings of one load, chained as the app chains them; load() opens the file. */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int defaultPage;
        /**
         * Stored but never read, so pages render the same whichever way it is set, unlike the
         * library, which draws annotations only when it is true.
         */
        private boolean annotationRendering;
        /**
         * Stored but never passed on, so a password-protected file cannot be opened here, whereas
         * the library hands the password to Pdfium when it opens the document.
         */
        private String password;
        /**
         * Stored but never attached, unlike the library, which adds a given handle to the view and
         * moves it as the pages scroll.
         */
        private ScrollHandle scrollHandle;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
