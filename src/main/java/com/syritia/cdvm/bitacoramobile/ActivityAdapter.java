/*
 * Builds each row of a list of movement and stop events as a timeline entry. getView inflates a
 * new row and sets its labels from the event's eventName ("RUN" or "STOP"). It turns a minute
 * count into "HHhrs MMmin" text and adds a timeline drawing chosen by whether the row is first,
 * last or in between. Each row's date range pairs its own DateTime with the previous item's
 * DateTime, both read through formatedate, so the list order decides the ranges. Any failure
 * inside getView is shown as a toast, and the partly filled row is still returned.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivityAdapter extends ArrayAdapter<ActivityModel.Responseobj>{

    Context context;
    ArrayList<ActivityModel.Responseobj> ArrayMessages;
    LinearLayout ln;
    public static int numberlast;
    /**
     * Output pattern for formatedate; the month part is replaced there, so only the day, two-digit
     * year and time are kept as formatted here.
     */
    SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
    /**
     * These view fields are reassigned on every getView call, so they only point at the most
     * recently built row.
     */
    TextView type,Place,eventTime,dateStart,dateEnd;
    SharedPreferences sp;

    public ActivityAdapter(Context context, int sourceid,  ArrayList<ActivityModel.Responseobj> arreglo){

        super(context,sourceid,arreglo);
        this.context=context;
        this.ArrayMessages=arreglo;
        sp= PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // convertView is not reused: the next step always inflates a new row, which is also why
        // addView below never stacks timeline views from an earlier use.
        View item = convertView;

        try {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            item = layoutInflater.inflate(R.layout.viewactivity, parent,false);
            final ActivityModel.Responseobj mod=ArrayMessages.get(position);
            DecimalFormat formatter = new DecimalFormat("###");
            ln=item.findViewById(R.id.containerLife);
            type=item.findViewById(R.id.typeEvent);
            eventTime=item.findViewById(R.id.timeEvent);
            dateStart=item.findViewById(R.id.datestar);
            dateEnd=item.findViewById(R.id.datefinal);
            Place=item.findViewById(R.id.placedata);

            // Any other event name leaves the inflated layout's own texts and adds no timeline
            // view.
            switch (mod.eventName){
                case "RUN":
                    type.setText("MOVIMIENTO");
                    // "ND" marks a missing value; any other text must parse as a number of
                    // minutes, or parseDouble throws and the catch below shows it.
                    if(mod.drivingTime.contains("ND")){
                        eventTime.setText("");
                    }else {
                        // Example: 135.4 rounds to 135, giving horas 2 and minutes 15, shown as
                        // "02hrs 15min"; 61 gives "01hrs 1min" because minutes are not padded in
                        // this branch.
                        double n = Math.round(Double.parseDouble(mod.drivingTime));
                        int horas = (int) (n / 60);
                        if (horas >= 1) {
                            int minutes = (int) n - (horas * 60);
                            if (horas < 10) {
                                eventTime.setText("0" + horas + "hrs " + minutes + "min");
                            } else {
                                eventTime.setText(horas + "hrs " + minutes + "min");
                            }
                        } else if (n > 0) {
                            // Under an hour, 7 becomes "00hrs 07min" and 42 becomes "00hrs 42min";
                            // zero or negative values reach the last branch.
                            if (n < 10) {
                                eventTime.setText("00hrs 0" + formatter.format(n) + "min");
                            } else {
                                eventTime.setText("00hrs " + formatter.format(n) + "min");
                            }

                        } else {
                            eventTime.setText("00hrs 00min");

                        }
                    }
                    if(mod.Location.contains("ND")){
                        Place.setText("SIN REFERENCIA");
                    }else{
                        Place.setText(mod.Location);
                    }

                    String newdate;
                    // The first item shows only a start. Later items show their own time up to the
                    // previous item's time. With a single item position 0 wins, so the last-row
                    // branch is not reached.
                    if(position ==0){
                        ln.addView(new viewTimeLineFirstA(context));
                        newdate= formatedate(mod.DateTime);
                        dateStart.setText("Desde: "+newdate);
                    } else if(position == ArrayMessages.size()-1){
                        // position-1 is at least 0 here because position 0 was handled above.
                        ln.addView(new viewTimeLineLastMov(context));
                        newdate= formatedate(mod.DateTime);
                        dateStart.setText(newdate+" al");
                        String newdate2= formatedate(ArrayMessages.get(position-1).DateTime);
                        dateEnd.setText(newdate2);
                    }else{
                        ln.addView(new viewTimeLine(context));
                        newdate= formatedate(mod.DateTime);
                        dateStart.setText(newdate+" al");
                        String newdate2= formatedate(ArrayMessages.get(position-1).DateTime);
                        dateEnd.setText(newdate2);
                    }

                    break;

                case "STOP":
                    type.setText("DETENIDO");
                    if(mod.Location.contains("ND")){
                        Place.setText("SIN REFERENCIA");
                    }else{
                        Place.setText(mod.Location);
                    }
                    // Same minute formatting as the RUN branch, applied to the idle time.
                    if(mod.iddleTime.contains("ND")){
                        eventTime.setText("");
                    }else{
                        double n=Math.round(Double.parseDouble(mod.iddleTime));
                        int horas=(int)(n/60);

                        if (horas>=1){
                            int minutes = (int)n-(horas*60);
                            if (horas<10){
                                eventTime.setText("0"+horas+"hrs "+minutes+"min");
                            }else {eventTime.setText(horas+"hrs "+minutes+"min");}

                        }else if (n>0){
                            if (n<10) {
                                eventTime.setText("00hrs 0" +formatter.format(n)+"min");
                            }else {
                                eventTime.setText("00hrs " + formatter.format(n) + "min");

                            }

                        }else {
                            eventTime.setText("00hrs 00min");

                        }

                    }



                    String newdate1;
                    // Same date layout as RUN, drawn with stop-style timeline views.
                    if(position ==0){
                        ln.addView(new viewTimeLineFirstS(context));
                        newdate1= formatedate(mod.DateTime);
                        dateStart.setText("Desde: "+newdate1);
                    } else if(position == ArrayMessages.size()-1){
                        ln.addView(new viewTimeLineLastInac(context));
                        newdate1= formatedate(mod.DateTime);
                        dateStart.setText(newdate1+" al");
                        String newdate2= formatedate(ArrayMessages.get(position-1).DateTime);
                        dateEnd.setText(newdate2);
                    }else{
                        ln.addView(new ViewTimeLineInactive(context));
                        newdate1= formatedate(mod.DateTime);
                        dateStart.setText(newdate1+" al");
                        String newdate2= formatedate(ArrayMessages.get(position-1).DateTime);
                        dateEnd.setText(newdate2);
                    }
                    break;

            }

        }catch (Exception e){
            // Any exception from parsing or lookups ends the row early; the toast text is the
            // exception's toString.
            Toast.makeText(context,e.toString(),Toast.LENGTH_LONG).show();
        }
        return item;
    }

    @Override
    public int getCount() {
        // Reports -1 rather than 0 when no list was given.
        if(ArrayMessages !=null){
            return ArrayMessages.size();
        }
        return -1;
    }

    @Override
    public ActivityModel.Responseobj getItem(int position) {
        if(ArrayMessages ==null){
            return null;
        }else{
            return ArrayMessages.get(position);
        }

    }
    /**
     * Reads fixed positions: year at 0-3, month at 5-6, day at 8-9, hour at 11-12, minute at 14-15
     * and seconds at 17-18, without checking the separators. A shorter string throws
     * StringIndexOutOfBoundsException.
     */
    public String formatedate(String cad){
        Calendar c1 = Calendar.getInstance();
        int year=Integer.parseInt(cad.substring(0,4));
        int month=Integer.parseInt(cad.substring(5,7));
        int day=Integer.parseInt(cad.substring(8,10));
        int hour=Integer.parseInt(cad.substring(11,13));
        int min=Integer.parseInt(cad.substring(14,16));
        int seg=Integer.parseInt(cad.substring(17,19));
        // Calendar months are zero-based, hence month-1; the milliseconds kept from getInstance
        // are not formatted.
        c1.set(year,(month-1),day,hour,min,seg);
        String cadena = formater.format(c1.getTime());
        SimpleDateFormat formaterM = new SimpleDateFormat("MMMM");
        String mes = formaterM.format(c1.getTime());
        // For month 9, characters 3 to 7 of the formatted text are replaced by "sep". For every
        // other month, characters 3 to 5 are replaced by the first three letters of the full month
        // name, and then periods are removed. Both depend on the default locale's abbreviated
        // month filling those widths.
        if(month==9){
            cadena=cadena.substring(0,3)+"sep"+cadena.substring(8);
        }else{
            cadena = cadena.substring(0, 3) + mes.substring(0,3) + cadena.substring(6);
            cadena=cadena.replace(".","");
        }
        return cadena;
    }
}
