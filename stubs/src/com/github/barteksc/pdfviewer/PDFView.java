// Stand-in for com.github.barteksc:android-pdf-viewer (not served here): shows a PDF file's pages
// one below the other with the platform PdfRenderer; only the members the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {

    private final List<Bitmap> pages = new ArrayList<>();
    private final GestureDetector gestures;
    private File file;
    private int defaultPage;
    private OnLoadCompleteListener onLoadCompleteListener;
    private LinkHandler linkHandler;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollTo(0, clamp(getScrollY() + (int) dy));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        int top = 0;
        for (int i = 0; i < pages.size(); i++) {
            top += pages.get(i).getHeight();
            if (getScrollY() < top) return i;
        }
        return Math.max(0, pages.size() - 1);
    }

    public void jumpTo(int page) {
        int top = 0;
        for (int i = 0; i < page && i < pages.size(); i++) top += pages.get(i).getHeight();
        scrollTo(0, clamp(top));
    }

    public void recycle() {
        for (Bitmap page : pages) page.recycle();
        pages.clear();
    }

    private int clamp(int y) {
        int total = 0;
        for (Bitmap page : pages) total += page.getHeight();
        return Math.max(0, Math.min(y, total - getHeight()));
    }

    private void render() {
        if (file == null || getWidth() == 0 || !pages.isEmpty()) return;
        // Renders every page at once on the calling thread and keeps all the bitmaps in memory;
        // the real viewer decodes pages in the background.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = getWidth() * page.getHeight() / Math.max(1, page.getWidth());
                    Bitmap bitmap = Bitmap.createBitmap(getWidth(), Math.max(1, height), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    pages.add(bitmap);
                }
            }
        } catch (IOException | RuntimeException e) {
            // A file that fails to open or render ends as zero pages and still reports
            // loadComplete(0); the real viewer reports such failures as errors, not as a finished
            // load.
            pages.clear();
        }
        jumpTo(defaultPage);
        if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages.size());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            recycle();
            render();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int top = 0;
        for (Bitmap page : pages) {
            canvas.drawBitmap(page, 0, top, null);
            top += page.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoadCompleteListener;
        private LinkHandler linkHandler;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * This option and the other no-op ones here are accepted and ignored; the real viewer
         * applies them (spacing, paging, snapping, double-tap zoom, horizontal swipe,
         * antialiasing, annotations, long press).
         */
        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator disableLongpress() {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator enableDoubletap(boolean doubletap) {
            return this;
        }

        public Configurator linkHandler(LinkHandler linkHandler) {
            // Kept but never called, so taps on links do nothing, unlike the real viewer, which
            // hands them to this handler.
            this.linkHandler = linkHandler;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public void load() {
            PDFView.this.recycle();
            PDFView.this.file = file;
            PDFView.this.defaultPage = defaultPage;
            PDFView.this.onLoadCompleteListener = onLoadCompleteListener;
            PDFView.this.linkHandler = linkHandler;
            render();
        }
    }
}
