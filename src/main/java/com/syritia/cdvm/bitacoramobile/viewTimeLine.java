/*
 * Draws a middle step of a vertical timeline on a white background: a filled circle in the accent
 * color, centred, with radius height/6, and a line in the "statyonary" color above it and below
 * it. For height 60 the radius is 10 and the circle spans 20 to 40, so the upper line (0 to
 * height/3 = 20) and the lower line (40 to 60) both meet it. With height 100, integer division
 * gives a radius of 16, and the upper line stops at 33, one pixel short of the circle top at 34.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class viewTimeLine extends View{

    Paint paintForcircle;

    public viewTimeLine(Context context) {
        super(context);
        init(null);
    }

    private void init( @Nullable AttributeSet attrs){

        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        paintForcircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        final int width = getWidth();
        int height = getHeight();


        int radiousCircle = height / 6;
        paintForcircle.setStyle(Paint.Style.FILL_AND_STROKE);
        paintForcircle.setColor(Color.WHITE);
        // Fills the whole canvas with white before drawing the shapes.
        canvas.drawPaint(paintForcircle);

        paintForcircle.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawCircle(width/2, height/2, radiousCircle, paintForcircle);


        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        // The Paint is kept between draws, so from the second draw on the circle is also stroked
        // at width 3, which makes it slightly larger.
        paintForcircle.setStrokeWidth(3);
        canvas.drawLine((width/2), (height/2) + radiousCircle, (width/2), height,paintForcircle);
        canvas.drawLine((width/2), 0, (width/2), height/3,paintForcircle);

    }
}
