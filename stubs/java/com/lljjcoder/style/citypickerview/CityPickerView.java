/*
 * Stand-in for the lljjcoder city picker library, which no registry serves: only the members this
 * app calls. The app prepares the picker (init) and never shows it, so the stand-in only keeps
 * the context it was prepared with.
 */
package com.lljjcoder.style.citypickerview;

import android.content.Context;

public class CityPickerView {
    private Context context;

    public void init(Context context) {
        this.context = context;
    }
}
