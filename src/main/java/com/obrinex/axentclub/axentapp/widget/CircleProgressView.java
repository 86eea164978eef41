/*
 * Draws a circular progress ring: a full grey circle, with a white arc on top that starts at
 * twelve o'clock and runs clockwise in proportion to progress out of maxProgress. setProgress
 * stores the value and requests a redraw.
 */
package com.obrinex.axentclub.axentapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.ScreenUtils;

public class CircleProgressView extends View {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth;

    private final RectF arcRect = new RectF();
    private final Paint paint = new Paint();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke is 3 dp, converted to pixels once at construction.
        strokeWidth = ScreenUtils.dpToPx(context, 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // The oval is inset by half the stroke so the line is not clipped at the view edges; for
        // example, a 6 px stroke gives an inset of 3 px.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = width - strokeWidth / 2;
        arcRect.bottom = height - strokeWidth / 2;

        canvas.drawColor(Color.TRANSPARENT);


        //绘制背景
        paint.setColor(Color.parseColor("#999999"));
        canvas.drawArc(arcRect, -90, 360, false, paint);
        //绘制进度
        paint.setColor(Color.WHITE);
        // Sweep is progress / max * 360, so 25 of 100 draws a 90 degree arc. The float cast avoids
        // integer division, which would give 0 for any progress below max.
        canvas.drawArc(arcRect, -90, (float) progress / maxProgress * 360.0f, false, paint);
    }

    /**
     * The value is stored as given with no clamping, and invalidate schedules onDraw with it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
