/*
 * Stand-in for the barteksc Android PDF viewer, which no registry serves: called when a document
 * can't be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
