package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.a.c;
import com.github.barteksc.pdfviewer.a.d;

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
    private d onPageChange;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Configures the loading of an asset; Configurator.a() loads it. */
    public Configurator a(String assetName) {
        return new Configurator(assetName);
    }

    /** Jumps to a 1-based page, kept within the document. */
    public void a(int page) {
        int target = index(page);
        if (target != currentPage) {
            currentPage = target;
            if (onPageChange != null) {
                onPageChange.a(currentPage + 1, pageCount);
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
        private c onLoad;
        private d onPage;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        /** 1-based page shown first. */
        public Configurator a(Integer page) {
            defaultPage = page;
            return this;
        }

        public Configurator a(d listener) {
            onPage = listener;
            return this;
        }

        public Configurator a(c listener) {
            onLoad = listener;
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator a(boolean enabled) {
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator b(boolean enabled) {
            return this;
        }

        /** Display switch, kept for the caller; nothing is drawn. */
        public Configurator c(boolean enabled) {
            return this;
        }

        /** Loads the document, shows the default page, then reports the page count. */
        public void a() {
            pageCount = countPages(readAsset(assetName));
            onPageChange = onPage;
            currentPage = index(defaultPage);
            if (onPageChange != null) {
                onPageChange.a(currentPage + 1, pageCount);
            }
            if (onLoad != null) {
                onLoad.a(pageCount);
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
