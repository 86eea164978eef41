/*
 * Builds a determinate horizontal ProgressBar whose range is fixed, so callers set progress as a
 * percentage.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Thin horizontal bar showing a page's load progress, 0 to 100.
 */
public class LoadingBarWidget extends ProgressBar {

    public LoadingBarWidget(Context context) {
        this(context, null);
    }

    public LoadingBarWidget(Context context, AttributeSet attrs) {
        // Passing progressBarStyleHorizontal as the default style gives the bar look instead of a
        // spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
