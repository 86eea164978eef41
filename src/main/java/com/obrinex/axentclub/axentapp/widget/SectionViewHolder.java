/*
 * A plain holder of public view references for a section with a top half and a bottom half, each
 * with a title, subtitle, arrows, horizontal list, layout, picture pager and image, plus an
 * alternate root view; it has no logic, and callers set and read the fields directly.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SectionViewHolder {
    public View rootView;
    public View rootViewAlt;
    public TextView titleTop;
    public TextView titleBottom;
    public TextView subtitleTop;
    public TextView subtitleBottom;
    public ImageView arrowTop;
    public ImageView arrowTopAlt;
    public ImageView arrowBottom;
    public ImageView arrowBottomAlt;
    public HorizontalListView listTop;
    public HorizontalListView listBottom;
    public RelativeLayout layoutTop;
    public RelativeLayout layoutBottom;
    public PicViewPager pagerTop;
    public PicViewPager pagerBottom;
    public ImageView imageTop;
    public ImageView imageBottom;
}
