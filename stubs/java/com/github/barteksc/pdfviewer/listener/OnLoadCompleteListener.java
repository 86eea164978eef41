/*
 * Stand-in for the barteksc Android PDF viewer, which no registry serves: called once a document
 * is open, with its number of pages.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
