/*
 * Draws the bottom step of a vertical timeline: a white background, a centred circle in the
 * "statyonary" color with radius height/6, and a line of the same color from the top of the view
 * down to height/3. There is no line below the circle. For height 60 the line ends at 20, exactly
 * the circle's top edge, while for height 100 it ends at 33 and the circle starts at 34. All four
 * constructors call init, so the view can come from code or a layout.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class viewTimeLineLastInac extends View {

    Paint paintForcircle;

    public viewTimeLineLastInac(Context context) {
        super(context);
        init(null);
    }

    /**
     * The form used when the view is inflated from a layout.
     */
    public viewTimeLineLastInac(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public viewTimeLineLastInac(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public viewTimeLineLastInac(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
        // Paints the whole canvas white first.
        canvas.drawPaint(paintForcircle);

        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        canvas.drawCircle(width/2, height/2, radiousCircle, paintForcircle);


        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        // Kept on the Paint, so later draws also stroke the circle at width 3.
        paintForcircle.setStrokeWidth(3);
        canvas.drawLine((width/2), 0 , (width/2), height/3,paintForcircle);

    }
}
