/*
 * Follows a trip from the home screen to resumenActivity, which shows eight summary rows, and on
 * to bitacoraActivity, which lists the trip's events with their places. openSummary needs a
 * signed-in vehicle to be set first. It clicks home's summary button, checks that the started
 * intent names resumenActivity, then builds that activity itself and waits for its list. The
 * summary saves msg and data, which the log screen reads, so the log tests run openSummary first,
 * and the last test opens the log without them. Before checking places, the log tests wait for
 * currentGeoToken to read "null", where both a filled log and a log whose place file is gone end.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SummaryTest extends AppTest {

    private resumenActivity summary;

    /** Home loads the vehicle's trip, and its summary button opens the summary. */
    private ListView openSummary() throws Exception {
        home screen = homeWithTrip();
        screen.findViewById(R.id.go_resumen).performClick();
        // Robolectric only records the started intent, so the activity is built here from its
        // class once the intent is checked.
        assertEquals(resumenActivity.class.getName(), started(screen));
        summary = Robolectric.setupActivity(resumenActivity.class);
        ListView rows = summary.findViewById(R.id.listaResumen);
        await(() -> rows.getAdapter() != null);
        // Every case checked here, with a started trip or not, gives eight rows.
        assertEquals(8, rows.getAdapter().getCount());
        return rows;
    }

    private static String cell(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tripSummaryTotalsDrivingAndStoppedTimeAndIsSaved() throws Exception {
        signedInNorte("860101", "Torton 01");
        ListView rows = openSummary();
        // Row 3 is the origin, with its label in texto1 and its value in texto2.
        assertEquals("Origen", cell(rows, 3, R.id.texto1));
        assertEquals("Santa Catarina, N.L.", cell(rows, 3, R.id.texto2));
        assertEquals("Horas de manejo", cell(rows, 6, R.id.texto1));
        // Row 6 holds the driving hours and row 7 the other total, 50hrs 10min; hours are padded
        // to two digits.
        assertEquals("25hrs 10min", cell(rows, 6, R.id.texto2));
        assertEquals("50hrs 10min", cell(rows, 7, R.id.texto2));
        // Loading the summary saves msg READY and a data text holding the trip's geoToken, which
        // bitacoraActivity needs later.
        assertEquals("READY", sp.getString("msg", null));
        assertTrue(sp.getString("data", "").contains("\"geoToken\""));
    }

    @Test
    public void shortTotalsKeepTheirFormat() throws Exception {
        signedIn("atorres,9,90,901", 2, "870201", "Sur 01");
        ListView rows = openSummary();
        // Hours keep two digits but minutes are not padded once there is an hour: 65 minutes show
        // as 01hrs 5min and 505 as 08hrs 25min.
        assertEquals("01hrs 5min", cell(rows, 6, R.id.texto2));
        assertEquals("08hrs 25min", cell(rows, 7, R.id.texto2));
    }

    @Test
    public void tripNotStartedOrWithoutActivityShowsZeroTotals() throws Exception {
        signedInNorte("860103", "Rabón 03");
        ListView rows = openSummary();
        // 860103 has no started trip: a toast says so, and the totals read 00hrs 00min, with
        // padded minutes.
        assertEquals("VIAJE POR COMENZAR", toast());
        assertEquals("00hrs 00min", cell(rows, 6, R.id.texto2));

        // Signing in again within the same test switches to 860104, a trip with no recent
        // activity.
        signedInNorte("860104", "Torton 04");
        rows = openSummary();
        assertEquals("SIN ACTIVIDAD RECIENTE", toast());
        assertEquals("00hrs 00min", cell(rows, 7, R.id.texto2));
    }

    @Test
    public void tripLogListsTheSavedEventsNewestFirstWithPlaces() throws Exception {
        // Maps must be available before the item click below is asked to open one.
        mapsInstalled();
        signedInNorte("860101", "Torton 01");
        openSummary();
        summary.findViewById(R.id.zooms).performClick();
        // The zoom button on the summary starts bitacoraActivity, which is then built from its
        // class.
        assertEquals(bitacoraActivity.class.getName(), started(summary));

        bitacoraActivity log = Robolectric.setupActivity(bitacoraActivity.class);
        ListView events = log.findViewById(R.id.listaActividad);
        // Places are checked only once the log has finished with its place file, when
        // currentGeoToken reads "null".
        await(() -> "null".equals(sp.getString("currentGeoToken", null)));
        ListAdapter adapter = events.getAdapter();
        // The saved summary holds twelve events, newest first; durations use the summary's format,
        // so 01hrs 50min stands for 110 minutes.
        assertEquals(12, adapter.getCount());
        assertEquals("MOVIMIENTO", cell(events, 0, R.id.typeEvent));
        assertTrue(cell(events, 0, R.id.datestar).startsWith("Desde: "));
        assertEquals("Av. Constitución #405, Centro, Monterrey, N.L.", cell(events, 0, R.id.placedata));
        assertEquals("DETENIDO", cell(events, 1, R.id.typeEvent));
        assertEquals("01hrs 50min", cell(events, 1, R.id.timeEvent));
        assertEquals("Parque Industrial Escobedo, Gral. Escobedo, N.L.", cell(events, 2, R.id.placedata));
        assertEquals("Carretera a Saltillo km 12, Santa Catarina, N.L.", cell(events, 11, R.id.placedata));
        // The first row's time-line marker is a viewTimeLineFirstA and the last row's is a
        // viewTimeLineLastInac, each the first child of containerLife.
        LinearLayout marker = adapter.getView(0, null, events).findViewById(R.id.containerLife);
        assertTrue(marker.getChildAt(0) instanceof viewTimeLineFirstA);
        marker = adapter.getView(11, null, events).findViewById(R.id.containerLife);
        assertTrue(marker.getChildAt(0) instanceof viewTimeLineLastInac);

        events.performItemClick(null, 0, 0);
        // The map label names the event in sentence case and writes the place's # as Num, after
        // geo: coordinates that q repeats.
        assertEquals("geo:25.6718,-100.3094?q=25.6718,-100.3094(Evento: Movimiento; "
                + "Ubicación: Av. Constitución Num 405, Centro, Monterrey, N.L.)", mapOpened(log));
    }

    @Test
    public void tripLogPlacesGoOnlyToTheirOwnRecords() throws Exception {
        signedIn("atorres,9,90,901", 2, "870201", "Sur 01");
        openSummary();
        ListView events = Robolectric.setupActivity(bitacoraActivity.class).findViewById(R.id.listaActividad);
        await(() -> "null".equals(sp.getString("currentGeoToken", null)));
        // Record 17's place comes before the place of records 7 and 8.
        assertEquals("Central de Abasto, Iztapalapa, CDMX", cell(events, 2, R.id.placedata));
        // Each row must get the place of its own record, even though the file lists another place
        // first.
        assertEquals("Av. Insurgentes Sur #1602, Benito Juárez, CDMX", cell(events, 1, R.id.placedata));
    }

    @Test
    public void tripLogEndsWhenThePlaceFileIsGone() throws Exception {
        signedInNorte("860101", "Torton 01");
        // A saved summary with no events and a geoToken that was never issued, so fetching its
        // place file fails.
        sp.edit().putString("msg", "READY").putString("data", "{\"geoRequired\":true,\"geoToken\":\"caducado\",\"Response\":[]}").commit();
        // Signalling that token on the device's node makes the log try the missing file; the test
        // passes once currentGeoToken is reset to "null".
        FirebaseDatabase.getInstance().getReference("UTRAX").child("SYRITIA-DROIDBIT").child(sp.getString("UUID", null))
                .child("RespuestaNLP").setValue("GEOCODED caducado");
        Robolectric.setupActivity(bitacoraActivity.class);
        await(() -> "null".equals(sp.getString("currentGeoToken", null)));
    }

    @Test
    public void tripLogWithoutSavedSummarySaysSo() {
        signedInNorte("860101", "Torton 01");
        bitacoraActivity log = Robolectric.setupActivity(bitacoraActivity.class);
        // No summary was saved in this test, so the log shows sindatos and a SIN DATOS toast.
        assertEquals(View.VISIBLE, log.findViewById(R.id.sindatos).getVisibility());
        assertEquals("SIN DATOS", toast());
    }
}
