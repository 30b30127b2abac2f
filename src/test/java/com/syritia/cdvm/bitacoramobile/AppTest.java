package com.syritia.cdvm.bitacoramobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ServiceStandIn;

/** Starts the web service stand-in once for all tests and gives each test its own device UUID. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    SharedPreferences sp;

    @Before
    public void startService() throws Exception {
        ServiceStandIn.start();
        sp = adminclas.getsharedpref();
        sp.edit().putString("UUID", UUID.randomUUID().toString()).commit();
    }

    /** The session that Login saves for a client account, with a chosen vehicle or none. */
    void signedIn(String sesion, int numclient, String vehicle, String nick) {
        SharedPreferences.Editor editor = sp.edit().putString("sesion_data", sesion)
                .putString("masterpass", adminclas.hashpass("secret", UUID.randomUUID().toString())).putInt("Numclient", numclient);
        if (vehicle != null) {
            editor.putString("CurrentVehicle", vehicle).putString("CurrentNick", nick);
        }
        editor.commit();
    }

    void signedInNorte(String vehicle, String nick) {
        signedIn("lramirez,7,70,701", 1, vehicle, nick);
    }

    /** Opens home, where the driver starts, and waits for the vehicle's trip to be saved. */
    home homeWithTrip() throws InterruptedException {
        home screen = Robolectric.setupActivity(home.class);
        await(() -> sp.contains("transportista"));
        return screen;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Drops the network; back online gives it back and tells the app, as Android does. */
    static NetworkInfo offline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    static void backOnline(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The activity that a screen opened last, passing over permission requests. */
    static String started(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** The geo: address of the map that a screen opened last, or null. */
    static String mapOpened(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }

    /** Installs an app that shows geo: addresses in the Maps package. */
    static void mapsInstalled() {
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("geo");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** Calls the listener that a pull on the layout calls. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles the main looper, where Volley answers and Firebase values arrive, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
