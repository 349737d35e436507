package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer library's view, a renderer: it draws nothing. It reads the
 * document from the app's assets, counts its page objects and keeps the current page.
 */
public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;
    /** 0-based. */
    private int currentPage;
    private OnPageChangeListener onPageChange;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Configures the loading of an asset; Configurator.load() loads it. */
    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /** Jumps to a 1-based page, kept within the document. */
    public void jumpTo(int page) {
        int target = index(page);
        if (target != currentPage) {
            currentPage = target;
            if (onPageChange != null) {
                onPageChange.onPageChanged(currentPage + 1, pageCount);
            }
        }
    }

    /** The 0-based index of a 1-based page, kept within the document. */
    private int index(int page) {
        return Math.max(0, Math.min(page, pageCount) - 1);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** 0-based. */
    public int getCurrentPage() {
        return currentPage;
    }

    public class Configurator {

        private final String assetName;
        private int defaultPage = 1;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPage;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** 1-based page shown first. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPage = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator enableSwipe(boolean enabled) {
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator enableDoubletap(boolean enabled) {
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator enableAnnotationRendering(boolean enabled) {
            return this;
        }

        /** Loads the document, shows the default page, then reports the page count. */
        public void load() {
            pageCount = countPages(readAsset(assetName));
            onPageChange = onPage;
            currentPage = index(defaultPage);
            if (onPageChange != null) {
                onPageChange.onPageChanged(currentPage + 1, pageCount);
            }
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
        }
    }

    private String readAsset(String name) {
        try (InputStream in = getContext().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + name, e);
        }
    }

    private static int countPages(String pdf) {
        int count = 0;
        for (Matcher m = PAGE_OBJECT.matcher(pdf); m.find(); ) {
            count++;
        }
        return count;
    }
}
