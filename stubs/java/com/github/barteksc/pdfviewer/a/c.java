package com.github.barteksc.pdfviewer.a;

/**
 * Stand-in for the PDF viewer library's load-complete listener (obfuscated name).
 */
public interface c {
    void a(int pageCount);
}
