/*
 * Stand-in for the barteksc Android PDF viewer, which no registry serves: the type of the scroll
 * handle the app passes (it passes none, so the view shows no handle).
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
