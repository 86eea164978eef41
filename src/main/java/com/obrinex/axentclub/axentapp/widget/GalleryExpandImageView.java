/*
 * Image view that also stores an int position, set and returned unchanged through its setter and
 * getter.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GalleryExpandImageView extends RecyclerImageView {

    private int position;

    public GalleryExpandImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
