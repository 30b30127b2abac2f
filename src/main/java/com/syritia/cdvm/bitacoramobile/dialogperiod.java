/*
 * Shows a dialog for choosing a reporting period as a start and an end date-time, or for choosing
 * the 24-hour option instead, and keeps the chosen values in the default SharedPreferences.
 * Tapping one of the four fields stores a code under "idforprocces" and opens a date or time
 * picker. The shared listeners read that code back to decide which static calendar and which text
 * field to update. Accept checks that start is strictly before end and that end lies in the past,
 * stores both as year, month, day, hour and minute ints, and hands them to the host activity
 * through Communicator. The host activity must implement Communicator, because onAttach casts it.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class dialogperiod extends DialogFragment implements View.OnClickListener {

    /**
     * Default preferences hold the saved period fields, the picker code "idforprocces", and the
     * "modeblock" and "defaultActive" flags.
     */
    SharedPreferences sp;
    EditText txtdatestar,txtdateend;
    EditText txttimestar,txttimeend;
    AppCompatCheckBox checkdefault;
    /**
     * Start instant being edited; null means no start has been picked yet. Being static, it
     * outlives a dialog instance until one of the reset paths sets it back to null.
     */
    static Calendar myCalendar;
    static Calendar mycalendarEnd;
    /**
     * format1 gives zero-padded year/month/day, and format2 gives 24-hour hours and minutes, such
     * as 09:05 or 17:40.
     */
    SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
    /**
     * Set in onAttach from the host activity, and used by the Accept handler.
     */
    Communicator communicator;



    /**
     * Preferences come from home.context rather than the fragment's own context, so home.context
     * must already be set when the dialog is constructed.
     */
    public dialogperiod(){
        sp = PreferenceManager.getDefaultSharedPreferences(home.context);

    }

    /**
     * Host callbacks: onDialogMessage receives a validated start and end, and Back24HourStyle runs
     * after the 24-hour option clears the saved period.
     */
    public static interface Communicator {
        public void onDialogMessage(Calendar dstar,Calendar dend);
        public void Back24HourStyle();
    }

    // "idforprocces" tells which field is being edited: 1 start date, 2 start time, 3 end date, 4 end time
    TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
           // The code is written by onClick just before this picker opens. Only 2 (start time) and
           // 4 (end time) act here, so a date code left over does nothing.
           int process=sp.getInt("idforprocces",0);
            if(process==2){
                // Only hour and minute change; the date part keeps what the date picker set.
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
                txttimestar.setText(format2.format(myCalendar.getTime()));
            }else if(process==4){
                mycalendarEnd.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mycalendarEnd.set(Calendar.MINUTE, minute);
                txttimeend.setText(format2.format(mycalendarEnd.getTime()));
            }

        }
    };
    DatePickerDialog.OnDateSetListener date=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            SharedPreferences.Editor editor=sp.edit();
            // Only codes 1 (start date) and 3 (end date) act here.
            int process=sp.getInt("idforprocces",0);
            if(process==1){
                myCalendar.set(Calendar.YEAR,year);
                // DatePicker months are zero-based like Calendar.MONTH, so the value passes
                // through unchanged.
                myCalendar.set(Calendar.MONTH, month);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txtdatestar.setText(format1.format(myCalendar.getTime()));
                // Once a date exists the time field is unlocked and shows the calendar's current
                // time. For a calendar just created in onClick, that is the time of the tap.
                txttimestar.setEnabled(true);
                txttimestar.setText(format2.format(myCalendar.getTime()));
            }else if(process==3){
                mycalendarEnd.set(Calendar.YEAR,year);
                mycalendarEnd.set(Calendar.MONTH,month);
                mycalendarEnd.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                txtdateend.setText(format1.format(mycalendarEnd.getTime()));
                txttimeend.setEnabled(true);
                txttimeend.setText(format2.format(mycalendarEnd.getTime()));
            }
        }
    };

    /**
     * Rebuilds both calendars from the saved ints and fills the fields. A year of 0, the default
     * for a missing key, means no saved period, and in that case the static calendar is left as it
     * was.
     */
    public void loadcalendars(){
        //loading calendar begin
        if(sp.getInt("yearofdatestart",0)!=0){
            // Only year through minute are set, so seconds and milliseconds keep the values from
            // the moment of loading.
            myCalendar = Calendar.getInstance();
            myCalendar.set(Calendar.YEAR,sp.getInt("yearofdatestart",0));
            myCalendar.set(Calendar.MONTH, sp.getInt("monthofdatestart",0));
            myCalendar.set(Calendar.DAY_OF_MONTH, sp.getInt("dayofdatestart",0));
            myCalendar.set(Calendar.HOUR_OF_DAY, sp.getInt("hourofdatestart",0));
            myCalendar.set(Calendar.MINUTE, sp.getInt("minuteofdatestart",0));
            txtdatestar.setText(format1.format(myCalendar.getTime()));
            txttimestar.setText(format2.format(myCalendar.getTime()));
            txttimestar.setEnabled(true);
        }

        //loading calendar end
        if(sp.getInt("yearofdateEnd",0)!=0){

            // The end side is rebuilt exactly like the start side, using the "...End" keys.
            mycalendarEnd = Calendar.getInstance();
            mycalendarEnd.set(Calendar.YEAR,sp.getInt("yearofdateEnd",0));
            mycalendarEnd.set(Calendar.MONTH, sp.getInt("monthofdateEnd",0));
            mycalendarEnd.set(Calendar.DAY_OF_MONTH,sp.getInt("dayofdateEnd",0));
            mycalendarEnd.set(Calendar.HOUR_OF_DAY, sp.getInt("hourofdateEnd",0));
            mycalendarEnd.set(Calendar.MINUTE, sp.getInt("minuteofdateEnd",0));
            txtdateend.setText(format1.format(mycalendarEnd.getTime()));
            txttimeend.setText(format2.format(mycalendarEnd.getTime()));
            txttimeend.setEnabled(true);
        }

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater= LayoutInflater.from(getContext());
        View v=inflater.inflate(R.layout.periodview,null);
        txtdatestar=v.findViewById(R.id.txtdatestar);
        txtdatestar.setOnClickListener(this);
        txttimestar=v.findViewById(R.id.txttimestart);
        txttimestar.setOnClickListener(this);
        txtdateend=v.findViewById(R.id.txtdateend);
        txtdateend.setOnClickListener(this);
        txttimeend=v.findViewById(R.id.txttimeend);
        txttimeend.setOnClickListener(this);
        checkdefault=v.findViewById(R.id.check24hours);
        // This must come after the views are found, because loadcalendars writes into them.
        loadcalendars();
        // Block mode forces the 24-hour option on, locks all four fields and records defaultActive
        // as true, whatever the saved dates are.
        if(sp.getBoolean("modeblock",false)){
            checkdefault.setChecked(true);
            txtdatestar.setEnabled(false);
            txttimestar.setEnabled(false);
            txtdateend.setEnabled(false);
            txttimeend.setEnabled(false);
            SharedPreferences.Editor editor=sp.edit();
            editor.putBoolean("defaultActive",true);
            editor.commit();
        }else{
            // With no calendar yet, the time fields stay off until a date is picked, because the
            // time pickers read from that calendar.
            if(myCalendar==null && mycalendarEnd==null){
                txttimestar.setEnabled(false);
                txttimeend.setEnabled(false);
            }
        }

        // Each toggle writes "defaultActive" at once with commit, which is synchronous, so other
        // readers see the flag before the dialog closes.
        checkdefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the 24-hour option, so all manual fields are locked.
                if(isChecked){
                    txtdatestar.setEnabled(false);
                    txttimestar.setEnabled(false);
                    txtdateend.setEnabled(false);
                    txttimeend.setEnabled(false);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putBoolean("defaultActive",true);
                    editor.commit();
                }else{
                    // Unchecking enables a time field only when its calendar exists, because the
                    // time pickers read from it.
                    if(myCalendar==null && mycalendarEnd==null){
                        txtdatestar.setEnabled(true);
                        txtdateend.setEnabled(true);
                    }else{
                        txtdatestar.setEnabled(true);
                        txttimestar.setEnabled(myCalendar!=null);
                        txtdateend.setEnabled(true);
                        txttimeend.setEnabled(mycalendarEnd!=null);
                    }
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putBoolean("defaultActive",false);
                    editor.commit();
                }
            }
        });
        builder.setView(v);
        // Accept is the only path that saves a period. Every outcome in its manual branch nulls
        // both calendars, so a rejected entry must be picked again.
        builder.setMessage("PERIODO").setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 24-hour option, as the box shows it now, clears the saved period and
                // notifies the host, except in block mode, where the stored dates are kept.
                if(checkdefault.isChecked()){
                    if(sp.getBoolean("modeblock",false)){
                        //mantenerlas fechas si estan bloqueadas
                    }else{
                        cleardatesofperiod();
                        communicator.Back24HourStyle();
                    }

                }else{
                    // Both ends must have been picked; otherwise the user is told to enter both
                    // dates.
                    if(myCalendar!=null && mycalendarEnd!=null){
                        // Both tests express the same strict order, so equal start and end
                        // instants are rejected. For example, 10:00 to 10:00 on the same day shows
                        // the interval error.
                        boolean start=myCalendar.before(mycalendarEnd);
                        boolean end=mycalendarEnd.after(myCalendar);
                        if(start && end ){

                            // The end must already be in the past. An end one minute after now is
                            // rejected with the same interval message.
                            if(mycalendarEnd.before(Calendar.getInstance())){
                                // The month is stored zero-based and the hour in 24-hour form,
                                // exactly as loadcalendars reads them back.
                                SharedPreferences.Editor editor=sp.edit();//GUARDANDO EN SHARED PREFERENCES
                                editor.putInt("yearofdatestart",myCalendar.get(Calendar.YEAR));
                                editor.putInt("monthofdatestart",myCalendar.get(Calendar.MONTH));
                                editor.putInt("dayofdatestart",myCalendar.get(Calendar.DAY_OF_MONTH));
                                editor.putInt("hourofdatestart",myCalendar.get(Calendar.HOUR_OF_DAY));
                                editor.putInt("minuteofdatestart",myCalendar.get(Calendar.MINUTE));
                                editor.apply();
                                editor.putInt("yearofdateEnd",mycalendarEnd.get(Calendar.YEAR));
                                editor.putInt("monthofdateEnd",mycalendarEnd.get(Calendar.MONTH));
                                editor.putInt("dayofdateEnd",mycalendarEnd.get(Calendar.DAY_OF_MONTH));
                                editor.putInt("hourofdateEnd",mycalendarEnd.get(Calendar.HOUR_OF_DAY));
                                editor.putInt("minuteofdateEnd",mycalendarEnd.get(Calendar.MINUTE));
                                editor.apply();
                                // The statics are nulled after the callback, so the next opening
                                // starts again from the saved preferences.
                                communicator.onDialogMessage(myCalendar,mycalendarEnd);
                                myCalendar=null;
                                mycalendarEnd=null;
                            }else{
                                // The end is not yet past, so nothing is saved and the picks are
                                // dropped.
                                Toast.makeText(getContext(),"INGRESE INTERVALO DE TIEMPO CORRECTAMENTE",Toast.LENGTH_LONG).show();
                                myCalendar=null;
                                mycalendarEnd=null;
                            }

                        }else{
                            // The start is not before the end.
                            Toast.makeText(getContext(),"INGRESE INTERVALO DE TIEMPO CORRECTAMENTE",Toast.LENGTH_LONG).show();
                            myCalendar=null;
                            mycalendarEnd=null;
                        }
                    }else{
                        Toast.makeText(getContext(),"INGRESE AMBAS FECHAS",Toast.LENGTH_LONG).show();
                        myCalendar=null;
                        mycalendarEnd=null;
                    }

                }
            }
        }).setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel drops the unsaved picks; the next opening reloads the last saved period
                // through loadcalendars.
                if(myCalendar!=null){
                    myCalendar=null;
                }
                if(mycalendarEnd!=null){
                    mycalendarEnd=null;
                }

            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside drops unsaved picks, as Cancel does.
        myCalendar=null;
        mycalendarEnd=null;
    }

    /**
     * Removes all ten period keys, so loadcalendars later finds year 0 and leaves the fields
     * empty. It also resets both static calendars but leaves "defaultActive" untouched.
     */
    public void cleardatesofperiod(){
        SharedPreferences.Editor editor=sp.edit();
        editor.remove("yearofdatestart");
        editor.remove("monthofdatestart");
        editor.remove("dayofdatestart");
        editor.remove("hourofdatestart");
        editor.remove("minuteofdatestart");
        editor.apply();
        editor.remove("yearofdateEnd");
        editor.remove("monthofdateEnd");
        editor.remove("dayofdateEnd");
        editor.remove("hourofdateEnd");
        editor.remove("minuteofdateEnd");
        editor.apply();
        myCalendar=null;
        mycalendarEnd=null;
    }

    @Override
    public void onClick(View v) {
        // The picker code is stored before the picker opens. apply writes to disk in the
        // background, but the in-memory value is visible to getInt at once, so the listener reads
        // the new code.
        SharedPreferences.Editor editor=sp.edit();
        switch (v.getId()){
            case R.id.txtdatestar:
                // While the 24-hour option is on, taps on the fields are ignored.
                if(checkdefault.isChecked()){
                    //no ejecuta si esta checkado 24 horas
                }else {
                    editor.putInt("idforprocces",1);
                    editor.apply();
                    // The first pick creates the calendar at the current moment, so the picker
                    // opens on today.
                    if (myCalendar==null){
                        myCalendar = Calendar.getInstance();
                        new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }else{
                        new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR),
                                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }

                }

                break;
            case R.id.txttimestart:
                if(checkdefault.isChecked()){
                    //no ejecuta si esta checkado 24 horas

                }else{
                    // The time picker starts from myCalendar's hour and minute and uses a 12-hour
                    // AM/PM layout, while the field text stays in HH:mm.
                    editor.putInt("idforprocces",2);
                    editor.apply();
                    // procces for change time star
                    new TimePickerDialog(getContext(), time, myCalendar.get(Calendar.HOUR_OF_DAY),myCalendar.get(Calendar.MINUTE),false).show();
                }

                break;
            case R.id.txtdateend:
                //start for modify date end
                if(checkdefault.isChecked()){
                    //no ejecuta si esta checkado 24 horas

                }else{
                    // Code 3 sends the shared date listener to the end calendar.
                    editor.putInt("idforprocces",3);
                    editor.apply();
                    if(mycalendarEnd==null){
                        mycalendarEnd=Calendar.getInstance();
                        new DatePickerDialog(getContext(), date, mycalendarEnd.get(Calendar.YEAR),
                                mycalendarEnd.get(Calendar.MONTH), mycalendarEnd.get(Calendar.DAY_OF_MONTH)).show();
                    }else{
                        new DatePickerDialog(getContext(), date, mycalendarEnd.get(Calendar.YEAR),
                                mycalendarEnd.get(Calendar.MONTH), mycalendarEnd.get(Calendar.DAY_OF_MONTH)).show();
                    }

                }
                break;
            case R.id.txttimeend:
                if(checkdefault.isChecked()){
                    //no ejecuta si esta checkado 24 horas

                }else{
                    editor.putInt("idforprocces",4);
                    editor.apply();
                    // This reads mycalendarEnd, which the end date pick or loadcalendars creates.
                    new TimePickerDialog(getContext(), time, mycalendarEnd.get(Calendar.HOUR_OF_DAY),mycalendarEnd.get(Calendar.MINUTE),false).show();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // If the host activity does not implement Communicator, this cast throws when the dialog
        // attaches.
        communicator=(Communicator)activity;
    }
}
