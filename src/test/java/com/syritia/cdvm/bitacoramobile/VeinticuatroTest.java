/*
 * Tests ActivityVeinticuatro, the list of the last day's events, and its ActivityAdapter.
 * open24Hours starts the screen and waits until its list and places are ready, or until the
 * empty-day notice shows. The list has a header row and a load-more footer, so adapter position 1
 * is the newest event, and events() counts only the rows between them. Other tests go back day by
 * day through btnloader, refresh by pulling after new events are reported, and give the adapter a
 * fixed JSON array to check its duration, place and date texts.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ServiceStandIn;

public class VeinticuatroTest extends AppTest {

    private ActivityVeinticuatro screen;
    private ListView list;

    /** Opens the 24-hour screen and waits for its list, and for its places when it has events. */
    private void open24Hours() throws Exception {
        screen = Robolectric.setupActivity(ActivityVeinticuatro.class);
        list = screen.findViewById(R.id.listaActividades);
        // Either the list has an adapter and the place work is done, with currentGeoToken reading
        // "null", or the header notification shows, which is the way out emptyDaySaysSo takes.
        await(() -> list.getAdapter() != null && "null".equals(sp.getString("currentGeoToken", null))
                || screen.findViewById(R.id.headerandnotifications).getVisibility() == View.VISIBLE);
    }

    private ActivityModel.Responseobj event(int position) {
        // The list's adapter wraps the header and the footer, so position 0 is the header and
        // position 1 the newest event.
        return (ActivityModel.Responseobj) list.getAdapter().getItem(position);
    }

    private String cell(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Rows between the header and the footer. */
    private int events() {
        // With eight events, one header and one footer, the adapter counts 10 and this gives 8;
        // the footer count drops to 0 once loading ends.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void lastDayNewestFirstWithPlacesAndMaps() throws Exception {
        mapsInstalled();
        signedInNorte("860101", "Torton 01");
        home main = homeWithTrip();
        main.findViewById(R.id.veinticuatro).performClick();
        // The veinticuatro button on home starts this screen, which open24Hours then builds from
        // its class.
        assertEquals(ActivityVeinticuatro.class.getName(), started(main));

        open24Hours();
        assertEquals(8, events());
        // The header row is a plain TextView holding the vehicle's nick.
        assertEquals("Torton 01", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("500113", event(1).nRecord);
        // Eight consecutive records, newest first: 500113 at position 1 down to 500106 at position
        // 8.
        assertEquals("500106", event(8).nRecord);
        assertEquals("Av. Constitución #405, Centro, Monterrey, N.L.", cell(1, R.id.placedata));
        assertEquals("Parque Industrial Escobedo, Gral. Escobedo, N.L.", cell(8, R.id.placedata));
        // 180 minutes show as 03hrs 0min; minutes are unpadded once there is an hour.
        assertEquals("03hrs 0min", cell(8, R.id.timeEvent));

        // Position 2 is the second event, a stop, so the map label says Detenido.
        list.performItemClick(null, 2, 2);
        assertEquals("geo:25.6718,-100.3094?q=25.6718,-100.3094(Evento: Detenido; "
                + "Ubicación: Av. Constitución Num 405, Centro, Monterrey, N.L.)", mapOpened(screen));
    }

    @Test
    public void placesGoOnlyToTheirOwnRecords() throws Exception {
        signedIn("atorres,9,90,901", 2, "870201", "Sur 01");
        open24Hours();
        // Record 17's place comes before the place of records 7 and 8.
        assertEquals("17", event(3).nRecord);
        assertEquals("Central de Abasto, Iztapalapa, CDMX", cell(3, R.id.placedata));
        assertEquals("Av. Insurgentes Sur #1602, Benito Juárez, CDMX", cell(2, R.id.placedata));
    }

    @Test
    public void placesEndWhenTheNodeIsEmptyOrTheFileIsGone() throws Exception {
        signedInNorte("860102", "N-A");
        // Opened first so that the screen exists; the device and the token are then changed under
        // it.
        open24Hours();
        // A device whose node holds nothing yet.
        String device = UUID.randomUUID().toString();
        // currentGeoToken is set to a token with no file, so that both endings below must reset
        // it.
        sp.edit().putString("UUID", device).putString("currentGeoToken", "caducado").commit();
        screen.LoadRTDB();
        // The database delivers the empty node's value on the main looper, so idling hands it to
        // the screen now.
        shadowOf(Looper.getMainLooper()).idle();
        // The service signals a file that it no longer has.
        FirebaseDatabase.getInstance().getReference("UTRAX").child("SYRITIA-DROIDBIT").child(device)
                .child("RespuestaNLP").setValue("GEOCODED caducado");
        // Writing the signal delivers it to the listener on the device's node, and fetching the
        // unknown file must still end with the token reset.
        await(() -> "null".equals(sp.getString("currentGeoToken", null)));
    }

    @Test
    public void emptyDaySaysSo() throws Exception {
        signedInNorte("860103", "Rabón 03");
        open24Hours();
        // The text is matched exactly, including the double space before the face.
        assertEquals("Sin resultados en ultimas 24 horas  :(", ((TextView) screen.findViewById(R.id.notresults)).getText().toString());
    }

    @Test
    public void loadMoreAddsEarlierDaysSkippingEmptyOnesFor14Days() throws Exception {
        signedInNorte("860101", "Torton 01");
        open24Hours();
        Button more = screen.findViewById(R.id.btnloader);

        more.performClick();
        // The first click adds three events, going from 8 to 11, and the button is enabled again
        // once that day has loaded.
        await(() -> events() == 11 && more.isEnabled());
        assertEquals("500105", event(9).nRecord);
        // The item keeps the driving duration in minutes as a decimal string.
        assertEquals("520.0", event(9).drivingTime);
        assertEquals("Av. Constitución #405, Centro, Monterrey, N.L.", cell(9, R.id.placedata));

        // The day before is empty: the one before it comes.
        more.performClick();
        await(() -> events() == 13 && more.isEnabled());
        assertEquals("500101", event(13).nRecord);
        // countUpdate counts the days gone back: 1 for the first click, 2 for the empty day that
        // was skipped, and 3 for the day that gave two events.
        assertEquals(3, sp.getInt("countUpdate", 0));
        assertEquals("Autopista Monterrey-Laredo km 40, Ciénega de Flores, N.L.", cell(13, R.id.placedata));

        more.performClick();
        await(() -> list.getFooterViewsCount() == 0);
        // The third click finds nothing further back, up to 14 days; it removes the footer and
        // shows a toast, and the 13 events stay.
        assertEquals(14, sp.getInt("countUpdate", 0));
        assertEquals("No hay más resultados", toast());
        assertEquals(13, events());
    }

    @Test
    public void pullToRefreshPutsNewerEventsOnTop() throws Exception {
        signedInNorte("860102", "N-A");
        open24Hours();
        assertEquals(1, events());
        ServiceStandIn.report("860102", "STOP", 25, 25.7921, -100.3187);
        // Two reports made after the screen opened, a stop 25 minutes ago and a run 10 minutes
        // ago, do not show until a refresh.
        ServiceStandIn.report("860102", "RUN", 10, 25.6905, -100.465);

        pullToRefresh(screen.findViewById(R.id.refreshitems));
        await(() -> events() == 3 && "null".equals(sp.getString("currentGeoToken", null)));

        // The run, the newest, goes to the top, with the stop below it, and the old single event
        // moves to position 3.
        assertEquals("RUN", event(1).eventName);
        assertEquals("Carretera a Saltillo km 12, Santa Catarina, N.L.", cell(1, R.id.placedata));
        assertEquals("Parque Industrial Escobedo, Gral. Escobedo, N.L.", cell(2, R.id.placedata));
        // The old top event lasts until the next one, the STOP.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The old top event had no next event before; now its drivingTime is the whole minutes up
        // to the stop, written as a double, so 40 minutes would read 40.0.
        long minutes = (format.parse(event(2).DateTime).getTime() - format.parse(event(3).DateTime).getTime()) / 60000;
        assertEquals(String.valueOf((double) minutes), event(3).drivingTime);
    }

    @Test
    public void durationTexts() {
        String json = "[{\"DateTime\":\"2026/12/01 10:00:00\",\"eventName\":\"RUN\",\"drivingTime\":\"ND\",\"Location\":\"ND\"},"
                + "{\"DateTime\":\"2026/12/01 09:00:00\",\"eventName\":\"STOP\",\"iddleTime\":\"7\",\"Location\":\"ND\"},"
                + "{\"DateTime\":\"2026/12/01 08:00:00\",\"eventName\":\"RUN\",\"drivingTime\":\"45.4\",\"Location\":\"Patio\"},"
                + "{\"DateTime\":\"2026/12/01 07:00:00\",\"eventName\":\"STOP\",\"iddleTime\":\"65\",\"Location\":\"ND\"},"
                + "{\"DateTime\":\"2026/12/01 06:00:00\",\"eventName\":\"RUN\",\"drivingTime\":\"754.6\",\"Location\":\"ND\"}]";
        // Gson builds the rows straight from JSON, newest first, so the adapter can be checked
        // without the screen.
        ActivityModel.Responseobj[] rows = new Gson().fromJson(json, ActivityModel.Responseobj[].class);
        ActivityAdapter adapter = new ActivityAdapter(RuntimeEnvironment.getApplication(), R.layout.viewactivity,
                new ArrayList<>(Arrays.asList(rows)));
        // An ND duration gives an empty text. Under an hour minutes are padded, so 7 reads 00hrs
        // 07min. 65 gives 01hrs 5min, unpadded. Minutes are rounded: 754.6 becomes 755, which
        // reads 12hrs 35min, just as 45.4 becomes 45.
        String[] expected = {"", "00hrs 07min", "00hrs 45min", "01hrs 5min", "12hrs 35min"};
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(expected[i], ((TextView) row.findViewById(R.id.timeEvent)).getText().toString());
        }
        View row = adapter.getView(2, null, null);
        assertEquals("Patio", ((TextView) row.findViewById(R.id.placedata)).getText().toString());
        // A Location of ND shows as SIN REFERENCIA; any other Location shows as it is.
        assertEquals("SIN REFERENCIA", ((TextView) adapter.getView(1, null, null).findViewById(R.id.placedata)).getText().toString());
        // The date follows Desde: and is written day first.
        assertTrue(((TextView) adapter.getView(0, null, null).findViewById(R.id.datestar)).getText().toString().startsWith("Desde: 01-"));
    }
}
