/*
 * Stand-in for the barteksc Android PDF viewer, which no registry serves: called when the shown
 * page changes, with the zero-based page and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
