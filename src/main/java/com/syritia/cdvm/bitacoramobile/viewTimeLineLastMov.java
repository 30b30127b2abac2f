/*
 * Custom view that draws a white background, a filled circle centred in the view and a vertical
 * line running from the top edge down to the circle. A single Paint is shared by every shape, so
 * onDraw resets its style and colour before each one.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class viewTimeLineLastMov extends View
{
    /**
     * Reused across draws, so each shape depends on the settings applied just before it.
     */
    Paint paintForcircle;

    public viewTimeLineLastMov(Context context)
    {
        super(context);
        init(null);
    }

    public viewTimeLineLastMov(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public viewTimeLineLastMov(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public viewTimeLineLastMov(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs)
    {
        // The attrs argument is not read here.
        paintForcircle = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Get View dimensions
        int width = getWidth(),
            height = getHeight(),
            radioForCircle = height / 6;

        paintForcircle.setStyle(Paint.Style.FILL_AND_STROKE);
        paintForcircle.setColor(Color.WHITE);
        //Make all Background in color white
        canvas.drawPaint(paintForcircle);
        //Draw Circle mid of view
        paintForcircle.setColor(getResources().getColor(R.color.colorAccent));
        // Radius is height / 6, so with height 300 the centre is at y 150 with radius 50, and the
        // top of the circle sits at y 100.
        canvas.drawCircle(width / 2, height / 2, radioForCircle, paintForcircle);
        //Draw vertical line from top of view down to the top of the circle
        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        paintForcircle.setStrokeWidth(3);
        // Ends at height / 3, which equals the circle's top (height/2 - height/6), e.g. 100 for
        // height 300.
        canvas.drawLine(width / 2, 0, width / 2, height / 3, paintForcircle);

    }
}
