package com.github.barteksc.pdfviewer.a;

/**
 * Stand-in for the PDF viewer library's page-change listener (obfuscated name); page is 1-based.
 */
public interface d {
    void a(int page, int pageCount);
}
