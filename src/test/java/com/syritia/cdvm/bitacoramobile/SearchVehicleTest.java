/*
 * Checks the SearchVehicle screen, which lists the signed-in account's vehicles and lets the
 * driver filter them and pick one. openList starts the activity and waits for its ListView to get
 * an adapter, and row renders one adapter view to read its nick text. The filter tests change
 * txtfilter and wait for the adapter count to settle before reading rows. Choosing a row saves the
 * vehicle and driver values and starts home, and the offline test shows the list loading once
 * connectivity returns.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class SearchVehicleTest extends AppTest {

    private SearchVehicle search;
    private ListView list;

    private void openList() throws Exception {
        search = Robolectric.setupActivity(SearchVehicle.class);
        list = search.findViewById(R.id.listvehicles);
        // The list is filled only some time after the activity starts, so every test waits here
        // before reading rows.
        await(() -> list.getAdapter() != null);
    }

    private String row(int position) {
        ListAdapter adapter = list.getAdapter();
        // Renders the row's view afresh, with no view to recycle, and reads its nick text, which
        // carries the device as well.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.nick)).getText().toString();
    }

    @Test
    public void accountVehiclesAreListedByDevice() throws Exception {
        signedInNorte(null, null);
        openList();
        // The account has twelve vehicles in device order; each row reads as the nick with the
        // device in parentheses, except 860102, which is shown by its device alone.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Torton 01 (860101)", row(0));
        assertEquals("860102", row(1));
        assertEquals("Rabón 03 (860103)", row(2));
        assertEquals("Torton 12 (860112)", row(11));
    }

    @Test
    public void filterMatchesNickOrDeviceInAnyCase() throws Exception {
        signedInNorte(null, null);
        openList();
        EditText filter = search.findViewById(R.id.txtfilter);
        // Lower-case text matches the capitalized nick, so the match ignores case.
        filter.setText("rabón");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Rabón 03 (860103)", row(0));
        // Matches by device: 860110, 860111 and 860112 all contain 86011, and the first of them
        // keeps device order.
        filter.setText("86011");
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Torton 10 (860110)", row(0));
        // An empty filter brings back all twelve rows.
        filter.setText("");
        await(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void choosingVehicleSavesItAndOpensHome() throws Exception {
        signedInNorte(null, null);
        // A different driver name is stored first, so the check below proves that choosing the
        // vehicle replaced it.
        sp.edit().putString("username", "Otro conductor").commit();
        openList();
        EditText filter = search.findViewById(R.id.txtfilter);
        // The filter leaves a single row, the 860104 one, which the click at position 0 then
        // picks.
        filter.setText("04");
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("860104", sp.getString("CurrentVehicle", null));
        assertEquals("Torton 04", sp.getString("CurrentNick", null));
        assertEquals("Nombre de conductor", sp.getString("username", null));
        assertEquals("No de licencia", sp.getString("nolicencia", null));
        assertEquals(home.class.getName(), started(search));
    }

    @Test
    public void offlineListLoadsWhenConnectivityReturns() throws Exception {
        signedInNorte(null, null);
        NetworkInfo network = offline();
        search = Robolectric.setupActivity(SearchVehicle.class);
        list = search.findViewById(R.id.listvehicles);
        // While offline no adapter is set; the list must load by itself once connectivity comes
        // back, without reopening the screen.
        assertNull(list.getAdapter());
        backOnline(network);
        await(() -> list.getAdapter() != null);
        assertEquals(12, list.getAdapter().getCount());
        // The waiting flag is cleared once the list loads; true is the default here, so a missing
        // key would fail as well.
        assertFalse(sp.getBoolean("waitingconVehicle", true));
    }

    @Test
    public void floatingButtonShowsPastRowFourAndGoesBackToTop() throws Exception {
        signedInNorte(null, null);
        openList();
        View fab = search.findViewById(R.id.flotante);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // At the top of the list the floating button is hidden.
        assertEquals(View.INVISIBLE, fab.getVisibility());
        list.setSelection(6);
        // Selecting row 6 scrolls until the first visible row is 4 or more, the point from which
        // the button shows. Clicking it goes back to the top and hides it again.
        await(() -> list.getFirstVisiblePosition() >= 4);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(View.INVISIBLE, fab.getVisibility());
    }
}
