/*
 * Draws the top step of a vertical timeline: a white background, then a centred circle in the
 * accent color with radius height/6. A line in the "statyonary" color runs from the circle's
 * bottom edge to the bottom of the view, and there is none above it. For height 60 the circle
 * spans 20 to 40 and the line runs 40 to 60. The four constructors each call init, so the view can
 * be built in code or inflated from a layout. The single Paint is set up in init and is reset on
 * each draw.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class viewTimeLineFirstA extends View {

    Paint paintForcircle;

    public viewTimeLineFirstA(Context context) {
        super(context);
        init(null);
    }

    /**
     * The form used when the view is inflated from a layout.
     */
    public viewTimeLineFirstA(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public viewTimeLineFirstA(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public viewTimeLineFirstA(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init( @Nullable AttributeSet attrs){

        paintForcircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final int width = getWidth();
        int height = getHeight();
        int radiousCircle = height / 6;

        paintForcircle.setStyle(Paint.Style.FILL_AND_STROKE);
        paintForcircle.setColor(Color.WHITE);
        // drawPaint covers the whole canvas, so earlier content never shows through.
        canvas.drawPaint(paintForcircle);

        paintForcircle.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawCircle(width/2, height/2, radiousCircle, paintForcircle);


        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        // The stroke width stays on the Paint, so later draws also stroke the circle at width 3.
        paintForcircle.setStrokeWidth(3);
        canvas.drawLine((width/2), (height/2) + radiousCircle, (width/2), height,paintForcircle);

    }
}
