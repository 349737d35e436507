package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer library's load-complete listener.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int pageCount);
}
