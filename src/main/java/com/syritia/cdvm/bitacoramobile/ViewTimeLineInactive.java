package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Inactive timeline node: a white background, a centred circle and vertical line segments above
 * and below it.
 */
public class ViewTimeLineInactive extends View {

    Paint paintForcircle;


    public ViewTimeLineInactive(Context context) {
        super(context);
        init(null);
    }

    public ViewTimeLineInactive(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ViewTimeLineInactive(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public ViewTimeLineInactive(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    //INICIALIZAMOS LOS OBJETOS PINTABLES A USAR
    private void init(@Nullable AttributeSet attrs){
        paintForcircle = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    //SOBREESCRIBIMOS EL MÉTODO ONDRAW
    @Override
    protected void onDraw(Canvas canvas) {

        //TOMAMOS EL ANCHO DE PANEL
        int ancho = getWidth();
        //TOMAMOS EL ALTO DE PANEL
        int alto = getHeight();
        //DEFINIMOS UN RADIO FIJO ADAPTABLE AL ALTO DE PANEL
        int radius = alto/6;

        //ACTIVAMOS Y CONFIGURAMOS EL PAINTBRUSH PARA EL CIRCULO
        paintForcircle.setStyle(Paint.Style.FILL_AND_STROKE);
        // drawPaint fills the whole canvas white before the circle is drawn on top.
        paintForcircle.setColor(Color.WHITE);
        canvas.drawPaint(paintForcircle);
        //CONFIGURAMOS EL COLOR DEL CIRCULO
        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        //PINTAMOS EL CIRCULO
        canvas.drawCircle(ancho/2, alto/2, radius,paintForcircle);

        //ACTIVAMOS Y CONFIGURAMOS EL PAINTBRUSH PARA LA LINEA
        paintForcircle.setColor(getResources().getColor(R.color.statyonary));
        // The paint keeps this width, so from the second onDraw on the filled-and-stroked circle
        // is drawn with it too.
        paintForcircle.setStrokeWidth(3);
        // Radius is alto/6. For alto 120 the circle spans 40 to 80, and this segment runs from 80
        // to 120.
        canvas.drawLine(ancho/2, (alto/2)+radius, ancho/2, alto, paintForcircle);
        // alto/3 equals alto/2 - alto/6, so this segment ends at the circle's top edge, up to
        // integer rounding (0 to 40 for alto 120).
        canvas.drawLine(ancho/2, 0, ancho/2, alto/3, paintForcircle);

    }
}
