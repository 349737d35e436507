package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer library's page-change listener; page is 1-based.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
