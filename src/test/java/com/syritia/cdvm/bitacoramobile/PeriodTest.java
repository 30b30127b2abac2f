/*
 * Drives the period dialog of the home screen under Robolectric. Each test opens dialogperiod on a
 * home that has a trip, fills its date and time fields through the DatePickerDialog and
 * TimePickerDialog those fields open, and presses the dialog's buttons. openPeriod must run before
 * field, pick or accept, because they all read the AlertDialog it stores, and each reopening
 * replaces that dialog. After each click the main looper is idled, so that dialogs shown or
 * dismissed by the click take effect before the next step. The tests check what accept saves or
 * refuses, what a reopened dialog shows, and how the check24hours box and block mode enable or
 * lock the fields.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PeriodTest extends AppTest {

    private home host;
    private AlertDialog dialog;

    @Before
    public void openHome() throws Exception {
        signedInNorte("860102", "N-A");
        host = homeWithTrip();
    }

    private void openPeriod() {
        dialogperiod period = new dialogperiod();
        period.show(host.getSupportFragmentManager(), "periodo");
        shadowOf(Looper.getMainLooper()).idle();
        // show commits its fragment transaction through the main looper, so the looper is idled
        // first; until then getDialog would still be null. The cast holds only while dialogperiod
        // builds a support AlertDialog.
        dialog = (AlertDialog) period.getDialog();
    }

    private EditText field(int id) {
        return dialog.findViewById(id);
    }

    /**
     * Takes the framework android.app.AlertDialog, the parent of both DatePickerDialog and
     * TimePickerDialog, unlike the support AlertDialog of the period dialog. Idling lets the
     * picker's result reach the period field before the next step.
     */
    private static void click(android.app.AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date and time through the dialog's own pickers, daysAgo days before today. */
    private void pick(int dateField, int timeField, int daysAgo, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        // A negative daysAgo moves the day forward: -1 gives tomorrow, which is used to check that
        // an end in the future is refused.
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        field(dateField).performClick();
        // Each field click opens a new picker, so the latest dialog is the one that click just
        // showed.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(date);
        // The date is picked first because a time field is only enabled once its end has a date,
        // as dayBoxLeavesNoStaleState checks.
        field(timeField).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        click(time);
    }

    private void accept() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goodPeriodIsSavedAndComesBackUntilTheDayBoxClearsIt() {
        openPeriod();
        pick(R.id.txtdatestar, R.id.txttimestart, 3, 8, 30);
        pick(R.id.txtdateend, R.id.txttimeend, 2, 17, 45);
        accept();
        // Accept saved the period: the start hour 8 and the end minute 45 are the values picked
        // above, 3 and 2 days back.
        assertEquals(8, sp.getInt("hourofdatestart", 0));
        assertEquals(45, sp.getInt("minuteofdateEnd", 0));

        openPeriod();
        // Reopening must refill the fields from what was saved, so the start date is rebuilt the
        // same way pick chose it, 3 days back. %1$ reuses the one Calendar argument for the year,
        // the two-digit month and the two-digit day.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals(String.format("%1$tY/%1$tm/%1$td", start), field(R.id.txtdatestar).getText().toString());
        assertEquals("08:30", field(R.id.txttimestart).getText().toString());
        assertEquals("17:45", field(R.id.txttimeend).getText().toString());

        ((CheckBox) dialog.findViewById(R.id.check24hours)).setChecked(true);
        // Checking the 24-hours box disables the date fields at once, and accepting with it
        // checked removes both saved ends rather than keeping the old period.
        assertFalse(field(R.id.txtdatestar).isEnabled());
        accept();
        assertFalse(sp.contains("yearofdatestart"));
        assertFalse(sp.contains("yearofdateEnd"));
    }

    @Test
    public void periodNeedsBothEndsInOrderAndInThePast() {
        openPeriod();
        pick(R.id.txtdatestar, R.id.txttimestart, 3, 8, 30);
        accept();
        // Only the start has been picked, so accept refuses with this message.
        assertEquals("INGRESE AMBAS FECHAS", toast());

        openPeriod();
        pick(R.id.txtdatestar, R.id.txttimestart, 2, 8, 30);
        // The end, 3 days back, comes before the start, 2 days back.
        pick(R.id.txtdateend, R.id.txttimeend, 3, 8, 30);
        accept();
        assertEquals("INGRESE INTERVALO DE TIEMPO CORRECTAMENTE", toast());

        openPeriod();
        pick(R.id.txtdatestar, R.id.txttimestart, 2, 8, 30);
        pick(R.id.txtdateend, R.id.txttimeend, -1, 8, 30);
        // The previous refusal showed the same text, so toasts are cleared to prove that this
        // accept showed its own.
        ShadowToast.reset();
        accept();
        assertEquals("INGRESE INTERVALO DE TIEMPO CORRECTAMENTE", toast());
        // None of the refused periods was saved.
        assertFalse(sp.contains("yearofdatestart"));
    }

    @Test
    public void dayBoxLeavesNoStaleState() {
        openPeriod();
        field(R.id.txtdatestar).performClick();
        // The date picker is accepted unchanged, which gives the start a date while the end stays
        // empty.
        click((DatePickerDialog) ShadowDialog.getLatestDialog());
        CheckBox day = dialog.findViewById(R.id.check24hours);
        day.setChecked(true);
        day.setChecked(false);
        // Only the start has a calendar, so only its time may be picked.
        assertTrue(field(R.id.txttimestart).isEnabled());
        assertFalse(field(R.id.txttimeend).isEnabled());

        day.setChecked(true);
        // The box is left checked and the dialog cancelled; reopening must still take and save a
        // full period, so no checked state carried over.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        openPeriod();
        pick(R.id.txtdatestar, R.id.txttimestart, 3, 8, 30);
        pick(R.id.txtdateend, R.id.txttimeend, 2, 17, 45);
        accept();
        assertEquals(45, sp.getInt("minuteofdateEnd", 0));
    }

    @Test
    public void blockModeLocksTheFields() {
        // Set before opening, so the dialog already finds block mode when it shows.
        sp.edit().putBoolean("modeblock", true).commit();
        openPeriod();
        assertTrue(((CheckBox) dialog.findViewById(R.id.check24hours)).isChecked());
        assertFalse(field(R.id.txtdatestar).isEnabled());
        assertFalse(field(R.id.txttimeend).isEnabled());
        // Opening in block mode also turns defaultActive on, besides checking the 24-hours box and
        // locking the fields.
        assertTrue(sp.getBoolean("defaultActive", false));
    }
}
