/*
 * Robolectric tests of Login. They cover entry checks made before any request, the no-network
 * dialog, and refusals for a wrong password, non-client accounts and unknown users. They also
 * cover sign-in on either of two platforms, resuming a saved session, and the first-start
 * permission request. signIn builds the screen, fills both fields and presses the button. The
 * tests then wait for the screen to finish or for a dialog or toast, and read the session keys
 * Login wrote to the shared preferences.
 */
package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private Login signIn(String email, String password) {
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.txtuser)).setText(email);
        ((EditText) login.findViewById(R.id.txtpassword)).setText(password);
        // The click may start a network request, so callers wait with await before checking
        // anything that depends on the reply.
        login.findViewById(R.id.btnacceder).performClick();
        return login;
    }

    @Test
    public void clientAccountSavesSessionAndOpensVehicles() throws Exception {
        Login login = signIn("operador@fletesnorte.test", "Norte2026");
        await(login::isFinishing);
        assertEquals("lramirez,7,70,701", sp.getString("sesion_data", null));
        // masterpass must never hold the typed password in clear; hashpass stores it as salt:hash.
        assertFalse(sp.getString("masterpass", "").contains("Norte2026"));
        assertEquals(1, sp.getInt("Numclient", 0));
        assertEquals(SearchVehicle.class.getName(), started(login));
    }

    @Test
    public void entriesAreCheckedBeforeAnyCall() {
        // Both attempts fail before any request is sent, so each dialog can be read at once
        // without await.
        signIn("operador@fletesnorte", "Norte2026");
        assertEquals("Ingrese un correo valido", dialogMessage());
        signIn("operador@fletesnorte.test", "");
        assertEquals("Ingrese contraseña valida", dialogMessage());
    }

    @Test
    public void withoutNetworkNothingIsSent() {
        offline();
        signIn("operador@fletesnorte.test", "Norte2026");
        assertEquals("ERRROR DE CONEXION", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // notdata is only the fallback passed to getString, so getting it back means no session
        // was saved.
        assertEquals("notdata", sp.getString("sesion_data", "notdata"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signIn("operador@fletesnorte.test", "otra");
        await(() -> "Contraseña invalida".equals(dialogMessage()));
        assertEquals("notdata", sp.getString("sesion_data", "notdata"));
    }

    @Test
    public void onlyClientsMayEnterOnEitherPlatform() throws Exception {
        Login master = signIn("admin@plataforma.test", "Master2026");
        await(() -> "ACCESO PERMITIDO SOLO A CLIENTES".equals(toast()));
        // started returns null when no activity intent was fired, so neither account moves past
        // Login.
        assertEquals(null, started(master));

        // Resetting the toast makes the second wait see only the toast from the second account.
        ShadowToast.reset();
        Login dealer = signIn("distribuidor@logisticasur.test", "Dealer2026");
        await(() -> "ACCESO PERMITIDO SOLO A CLIENTES".equals(toast()));
        assertEquals(null, started(dealer));
        assertEquals("notdata", sp.getString("sesion_data", "notdata"));
    }

    @Test
    public void accountUnknownToTgSignsInOnSyritia() throws Exception {
        // This account is refused on the first platform, so Login signs in on the second one and
        // Numclient becomes 2.
        Login login = signIn("despacho@logisticasur.test", "Sur2026");
        await(login::isFinishing);
        assertEquals("atorres,9,90,901", sp.getString("sesion_data", null));
        assertEquals(2, sp.getInt("Numclient", 0));
        assertFalse(sp.getString("masterpass", "").contains("Sur2026"));

        // Later screens call url_syritia: its vehicles are listed.
        SearchVehicle search = Robolectric.setupActivity(SearchVehicle.class);
        ListView list = search.findViewById(R.id.listvehicles);
        // The adapter is set only after the vehicle list arrives, so its presence marks the end of
        // the request.
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Items are SearchVehicle.vehicle objects whose Device field holds the unit's id.
        assertEquals("870201", ((SearchVehicle.vehicle) list.getAdapter().getItem(0)).Device);
    }

    @Test
    public void accountUnknownOnBothPlatformsIsRefused() throws Exception {
        signIn("nadie@ningunlado.test", "x");
        await(() -> "Usuario invalido".equals(dialogMessage()));
        assertEquals("notdata", sp.getString("sesion_data", "notdata"));
    }

    @Test
    public void savedSessionResumesWhereTheDriverWas() {
        // A session without CurrentVehicle resumes at vehicle choice; one with a vehicle resumes
        // at home.
        signedInNorte(null, null);
        assertEquals(SearchVehicle.class.getName(), started(Robolectric.setupActivity(Login.class)));
        signedInNorte("860101", "Torton 01");
        Login login = Robolectric.setupActivity(Login.class);
        assertEquals(home.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstStartAsksForCameraStorageAndPhonePermissions() {
        Login login = Robolectric.setupActivity(Login.class);
        // Only the last permission request is read, so all four permissions must be asked in a
        // single request, in this order.
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), asked);
    }
}
