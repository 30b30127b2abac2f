/*
 * Robolectric tests of the configuration screen, reached through home's drawer. Driver fields are
 * typed into the edit dialog, and the tests check what the screen, the shared preferences and the
 * drawer header show afterwards. Each test signs in with a vehicle, opens home and clicks the
 * drawer option. The test then builds configActivity itself, because Robolectric only records the
 * started intent and does not launch the activity.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigTest extends AppTest {

    private ListView menu;
    private configActivity config;

    /** Home's drawer opens the configuration screen. */
    @Before
    public void openFromDrawer() throws Exception {
        signedInNorte("860102", "N-A");
        home screen = homeWithTrip();
        menu = screen.findViewById(R.id.viewfornav);
        // Position 0 is the drawer header, so position 1 is the first option below it.
        menu.performItemClick(null, 1, 1);
        assertEquals(configActivity.class.getName(), started(screen));
        config = Robolectric.setupActivity(configActivity.class);
    }

    private String drawerHeader(int id) {
        // Passing null as the convert view makes the adapter build a new header view on each call,
        // so the check sees current values and not the ones drawn when home opened.
        return ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(id)).getText().toString();
    }

    private void enter(int editButton, String value) {
        // Resetting the toast means toast() afterwards reflects only this entry, not one left over
        // from an earlier step.
        ShadowToast.reset();
        config.findViewById(editButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtpasschange)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted to the main looper before the caller
        // checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        return ((TextView) config.findViewById(id)).getText().toString();
    }

    @Test
    public void driverDataIsSavedAndShownAlsoInTheDrawer() {
        enter(R.id.edit_user, "Pedro Salas");
        enter(R.id.edit_licence, "NL-778812");
        enter(R.id.edit_tipo, "E");
        enter(R.id.edit_vigen, "2029/01");
        assertEquals("Pedro Salas", shown(R.id.txtusername));
        assertEquals("NL-778812", shown(R.id.txtlicence));
        assertEquals("E", shown(R.id.txttipo));
        assertEquals("2029/01", shown(R.id.txtvigen));
        assertEquals("NL-778812", sp.getString("nolicencia", null));
        assertEquals("Pedro Salas", drawerHeader(R.id.txtuser));
    }

    @Test
    public void shortEntriesAreRefused() {
        // Each value here is shorter than the accepted ones in the test above. Each is refused
        // with a toast, and the field keeps its default text.
        enter(R.id.edit_user, "Ana");
        assertEquals("Ingrese un conductor correctamente", toast());
        enter(R.id.edit_licence, "123");
        assertEquals("Ingrese datos correctos", toast());
        enter(R.id.edit_vigen, "202");
        assertEquals("Ingrese datos correctos", toast());
        enter(R.id.edit_tipo, "");
        assertEquals("Ingrese datos correctos", toast());
        assertEquals("Nombre de conductor", shown(R.id.txtusername));
        // The default passed to getString equals the shown label, so this passes both when the key
        // is absent and when it holds that label.
        assertEquals("Tipo de licencia", sp.getString("tipolicencia", "Tipo de licencia"));
    }

    @Test
    public void cameraPictureBecomesTheProfilePicture() {
        config.findViewById(R.id.imgadd).performClick();
        Intent camera = shadowOf(config).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The 20 by 10 size lets the width checks below tell this picture apart from any other
        // drawable.
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The camera's thumbnail comes back in the data extra. receiveResult delivers it to
        // configActivity's onActivityResult as a real camera would.
        shadowOf(config).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The picture is expected in external storage under ProfilePicture, with its path saved in
        // picturecadena.
        File saved = new File(Environment.getExternalStorageDirectory(), "ProfilePicture/profile.png");
        assertTrue(saved.exists());
        assertEquals(saved.getPath(), sp.getString("picturecadena", null));
        assertEquals(20, ((BitmapDrawable) ((ImageView) config.findViewById(R.id.imgadd)).getDrawable()).getBitmap().getWidth());
        View header = menu.getAdapter().getView(0, null, menu);
        assertEquals(20, ((BitmapDrawable) ((ImageView) header.findViewById(R.id.profile_image)).getDrawable()).getBitmap().getWidth());
    }
}
