/*
 * Draws a vertical timeline step like the top step, but the circle uses the "statyonary" color
 * instead of the accent color. The circle has radius height/6 and sits in the centre, over a white
 * background. A single line of the same color runs from the circle's bottom edge down to the
 * bottom of the view. For height 90 the radius is 15 and the line runs from 60 to 90. All four
 * constructors call init, so the view works in code and in layouts.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class viewTimeLineFirstS extends View {

    Paint paintForcircle;

    public viewTimeLineFirstS(Context context) {
        super(context);
        init(null);
    }

    /**
     * The form used when the view is inflated from a layout.
     */
    public viewTimeLineFirstS(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public viewTimeLineFirstS(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public viewTimeLineFirstS(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Clears the whole canvas to white before the circle and line.
        canvas.drawPaint(paintForcircle);

        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        canvas.drawCircle(width/2, height/2, radiousCircle, paintForcircle);


        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        // The width stays on the Paint, so from the second draw on the circle is stroked at 3 as
        // well.
        paintForcircle.setStrokeWidth(3);
        canvas.drawLine((width/2), (height/2) + radiousCircle, (width/2), height,paintForcircle);

    }
}
