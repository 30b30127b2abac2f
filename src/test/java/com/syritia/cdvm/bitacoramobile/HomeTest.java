/*
 * Robolectric tests of home, the screen a signed-in driver reaches once a vehicle is chosen. Each
 * test writes a session through signedInNorte, builds home, and waits in await while Volley
 * answers reach the main looper. The tests then check the trip fields, the offline fallback to
 * saved preferences, the last-position map intent, the right-hand drawer and its three options.
 * started and mapOpened read the intents home fired, because Robolectric records them and does not
 * launch the next activity.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.hdodenhof.circleimageview.CircleImageView;

public class HomeTest extends AppTest {

    private home screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens home and waits for its trip to load. */
    private void openHome() throws Exception {
        screen = Robolectric.setupActivity(home.class);
        // Either the company name or the no-trip text fills in once the reply is handled. Waiting
        // for either lets the same helper serve vehicles with and without a trip.
        await(() -> !text(R.id.r_social).isEmpty() || !text(R.id.last_text).isEmpty());
    }

    @Test
    public void currentTripFillsTheScreen() throws Exception {
        signedInNorte("860101", "Torton 01");
        openHome();
        assertEquals("Fletes del Norte Transportes Refrige", text(R.id.r_social));
        assertEquals("Carretera a Saltillo km 12, Santa Catarina, N.L.", text(R.id.dir_text));
        assertEquals("Modalidad: Carga general", text(R.id.mod_text));
        assertEquals("Servicio: Federal", text(R.id.serv_text));
        assertEquals("Luis Ramírez Garza", text(R.id.ope_text));
        assertEquals("No: NL-0045871", text(R.id.lic_no));
        assertEquals("Vigencia: 31-Mar-28", text(R.id.vig_text));
        assertEquals("Tipo: E", text(R.id.lic_text));
        assertEquals("Kenworth T680 (RL-101-A)", text(R.id.pla_text));
        assertEquals("Torton 01 (860101)", text(R.id.car_text));
        assertTrue(text(R.id.fecha_in).startsWith("Desde: "));
        // startDate holds the trip start in epoch milliseconds. The expected trip began 4600
        // minutes ago, which is 276,000,000 ms or about 76.7 hours, and up to 3,600,000 ms (one
        // hour) of difference is allowed.
        long started = System.currentTimeMillis() - sp.getLong("startDate", 0);
        assertTrue(Math.abs(started - 4600 * 60000L) < 3600000);
    }

    @Test
    public void vehicleWithoutTripShowsCarrierAndVehicle() throws Exception {
        signedInNorte("860102", "N-A");
        openHome();
        assertEquals("Fletes del Norte Transportes Refrige", text(R.id.r_social));
        assertEquals("International LT625 (RL-102-A)", text(R.id.pla_text));
        assertEquals("Sin viaje asignado", text(R.id.last_text));
    }

    @Test
    public void vehicleUnknownToTheServiceHasNoTrip() throws Exception {
        signedInNorte("999999", "Ajeno");
        openHome();
        assertEquals("Sin viaje asignado", text(R.id.last_text));
        assertEquals("SIN REGISTRAR", toast());
        assertEquals("no", sp.getString("viaje", null));
    }

    @Test
    public void offlineShowsSavedValuesAndReloadsLater() throws Exception {
        signedInNorte("860101", "Torton 01");
        // These saved values are what home must fall back on while no network is active.
        sp.edit().putString("transportista", "Transportes Guardados").putString("marca", "Volvo")
                .putString("modelo", "FH").putString("placas", "XX-1").commit();
        // offline returns the active network so that backOnline can restore the same one later.
        NetworkInfo network = offline();
        screen = Robolectric.setupActivity(home.class);
        assertEquals("Transportes Guardados", text(R.id.r_social));
        assertEquals("Volvo FH (XX-1)", text(R.id.pla_text));
        assertEquals("Sin viaje asignado", text(R.id.last_text));

        // Android first tells a new receiver the state it registered in: no connectivity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // backOnline restores the network and broadcasts once more. The wait that follows shows
        // home reloading from the service after this second broadcast.
        backOnline(network);
        await(() -> text(R.id.r_social).startsWith("Fletes"));
        // The reload also has to attach click listeners to veinticuatro and optLastPlace.
        assertTrue(screen.findViewById(R.id.veinticuatro).hasOnClickListeners());
        assertTrue(screen.findViewById(R.id.optLastPlace).hasOnClickListeners());

        ((TextView) screen.findViewById(R.id.r_social)).setText("");
        pullToRefresh(screen.findViewById(R.id.refreshitems));
        await(() -> text(R.id.r_social).startsWith("Fletes"));
    }

    @Test
    public void lastPositionOpensTheMap() throws Exception {
        // Without a geo: handler installed, the click would end in the no-app toast, as the next
        // test shows.
        mapsInstalled();
        signedInNorte("860101", "Torton 01");
        openHome();
        screen.findViewById(R.id.optLastPlace).performClick();
        String[] map = new String[1];
        // The one-element array lets the lambda keep the address it found, since a lambda cannot
        // assign a local variable.
        await(() -> (map[0] = mapOpened(screen)) != null);
        // The address is the point as latitude,longitude, then the same point again in the query
        // with a label in parentheses made of the event and the street address.
        assertEquals("geo:25.6718,-100.3094?q=25.6718,-100.3094(Evento: última ubicación;  "
                + "En: Av. Constitución Num 405, Centro, Monterrey, N.L.)", map[0]);
    }

    @Test
    public void lastPositionWithoutPlaceOrMapsApp() throws Exception {
        // The first vehicle has no last position to show. The second has one, but mapsInstalled is
        // not called here, so no app can open it.
        signedInNorte("860103", "Rabón 03");
        openHome();
        screen.findViewById(R.id.optLastPlace).performClick();
        await(() -> "Última ubicación no disponible ".equals(toast()));

        signedInNorte("860101", "Torton 01");
        openHome();
        screen.findViewById(R.id.optLastPlace).performClick();
        await(() -> "No cuenta con alguna aplicación para realizar la tarea ".equals(toast()));
    }

    @Test
    public void drawerShowsDriverVehicleAndOptions() throws Exception {
        signedInNorte("860101", "Torton 01");
        sp.edit().putString("username", "Pedro Salas").commit();
        openHome();
        screen.findViewById(R.id.menulauncher).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Robolectric draws no frames: each frame's computeScroll moves the drawer on.
        for (int frame = 0; frame < 60; frame++) {
            // Sixty frames of 16 ms is close to one second of animation, enough for the drawer to
            // settle fully open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // The drawer opens from the right edge.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        ListView menu = screen.findViewById(R.id.viewfornav);
        // Row 0 of the menu adapter is the header; rows 1 to 3 are the options.
        View header = menu.getAdapter().getView(0, null, menu);
        assertNotNull(((CircleImageView) header.findViewById(R.id.profile_image)).getDrawable());
        assertEquals("Fletes del Norte Transportes Refrige", ((TextView) header.findViewById(R.id.txtempresa)).getText().toString());
        // The unit line puts the nick in parentheses before the device id, the reverse of home's
        // car_text.
        assertEquals("(Torton 01) 860101", ((TextView) header.findViewById(R.id.txtunidad)).getText().toString());
        assertEquals("Luis Ramírez Garza", ((TextView) header.findViewById(R.id.txtuser)).getText().toString());
        String[] rows = {"Configuración", "Cambiar unidad", "Salir"};
        for (int i = 1; i <= 3; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(rows[i - 1], ((TextView) row.findViewById(R.id.titledesc)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.iconoption)).getDrawable());
        }
    }

    /**
     * Clicks the second option, types the password into its dialog and confirms. Idling then runs
     * what the confirm posted before the caller checks the results.
     */
    private AlertDialog changeVehicle(String password) {
        ListView menu = screen.findViewById(R.id.viewfornav);
        menu.performItemClick(null, 2, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtpasschange)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void changingVehicleTakesTheLoginPassword() throws Exception {
        signedInNorte("860101", "Torton 01");
        openHome();
        changeVehicle("otra");
        assertEquals("PASSWORD INCORRECTO", toast());
        // A wrong password leaves home open.
        assertFalse(screen.isFinishing());

        // deviceID is set first so the test can show that a successful change removes it.
        sp.edit().putString("deviceID", "860101").commit();
        // This is the password whose salted hash signedIn saved as masterpass, so it is accepted.
        changeVehicle("secret");
        assertEquals(SearchVehicle.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        assertFalse(sp.contains("deviceID"));
    }

    @Test
    public void exitClearsTheWorkingValuesAndCloses() throws Exception {
        signedInNorte("860101", "Torton 01");
        openHome();
        // The working values are set just before exit so their removal can be checked.
        sp.edit().putString("deviceID", "860101").putBoolean("defaultActive", true).putInt("idforprocces", 2).commit();
        ((ListView) screen.findViewById(R.id.viewfornav)).performItemClick(null, 3, 3);
        assertFalse(sp.contains("deviceID"));
        assertFalse(sp.contains("defaultActive"));
        assertFalse(sp.contains("idforprocces"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportAndHistoryScreensOpenAndGoBack() throws Exception {
        signedInNorte("860101", "Torton 01");
        openHome();
        screen.findViewById(R.id.edit_report).performClick();
        assertEquals(reportespendientesActivity.class.getName(), started(screen));
        screen.findViewById(R.id.view_report).performClick();
        assertEquals(historyActivity.class.getName(), started(screen));

        // Both screens are built directly, because started only reports which activity home asked
        // for.
        reportespendientesActivity reports = Robolectric.setupActivity(reportespendientesActivity.class);
        reports.findViewById(R.id.backtoo).performClick();
        assertTrue(reports.isFinishing());

        historyActivity history = Robolectric.setupActivity(historyActivity.class);
        history.findViewById(R.id.gotoresumen).performClick();
        assertEquals(resumenActivity.class.getName(), started(history));
        history.findViewById(R.id.backtoinit).performClick();
        assertTrue(history.isFinishing());
    }
}
