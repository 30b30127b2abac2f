/*
 * Shows the home screen for the current vehicle, with carrier, driver licence and trip data taken
 * from a web service and kept in shared preferences. On create it clears stored period keys,
 * records a device id, clears a Firebase realtime node keyed by that id, picks the service base
 * URL and binds the views. When online it requests the current trip; otherwise it fills the views
 * from stored preferences. Shared preferences connect the parts: getLastTrip writes trip fields
 * there and the views read them back, and showdatos reads the same keys when offline. A
 * connectivity receiver and swipe-to-refresh turn the network-dependent shortcuts off and on and
 * repeat the trip request, while a Firebase reply can start a background task that pages geocoded
 * references into the activity records.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as the click listener for the launcher icons and as the dialogperiod.Communicator, whose
 * two callbacks are empty here.
 */
public class home extends AppCompatActivity implements View.OnClickListener, dialogperiod.Communicator {

    //data----------------------------------------------------------
    SharedPreferences sp;
    /**
     * Geotask.onPostExecute calls notifyDataSetChanged on this adapter after rewriting the
     * Location field of records in data.
     */
    public ActivityAdapter adapter;
    /**
     * Records whose nRecord values Geotask matches against geocoder results; set to null when the
     * vehicle is changed from the drawer.
     */
    ArrayList<ActivityModel.Responseobj> data;
    /**
     * Holds the most recently built request; showLastPosition, getLastTrip and each Geotask page
     * overwrite it before queuing.
     */
    GsonRequest Reques;
    Geotask geotask;
    /**
     * Shared by every request; onCreate adds the JSON content type before any request is built.
     */
    HashMap<String, String> Headers = new HashMap<>();
    /**
     * Request body source, copied into a JSONObject when each request is built; showLastPosition
     * clears it first, getLastTrip only overwrites its three keys, and Geotask sends whatever it
     * holds.
     */
    HashMap<String, String> Parameters = new HashMap<>();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * True until the first connected broadcast after the receiver is registered; the receiver uses
     * that broadcast only to clear this flag, so it does not repeat the trip request onCreate
     * already made. A disconnect also sets it false, so the next connect is handled in full.
     */
    boolean connectstart = true;
    /**
     * Pattern that dateformater formats with before it rebuilds the month part.
     */
    SimpleDateFormat formater = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
    /**
     * Kept in a field so launchgeo can detach this same listener instance.
     */
    ValueEventListener chismoso;

    //Ui inflater
    public static Context context;
    Activity currentActivity;
    View footerView, HeaderView;


    //Ui elements------------------------------------------------------
    public static boolean lastlocationActive = false;
    public static ListView listActivity, listnav;
    ImageView launchbitacora, launcheditbit, go_resumen, veinticuatro, LaunchLastPeriod, launcher;
    TextView r_social, dir_text,serv_text, mod_text, ope_text, lic_text, lic_no, vig_text, notresults, car_text,
            pla_text, last_text,txtempresa;
    TextView nickforempty, fecha_in;

    CircleImageView addpicture;
    //End ui elements--------------------------
    SwipeRefreshLayout refreshLayout;

    //matipulation
    EditText entryMP;
    adapfornav adapnav;
    DrawerLayout drawerLayout;
    DatabaseReference myRef;
    /**
     * Base service address chosen in LoadConfigureWs; every endpoint is this value with a path
     * appended, so it must be set before any request.
     */
    public static String URL, FOOTER = "FOOTER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Preferences are fetched first because resetvalues and nearly every later step read or
        // write them.
        sp = adminclas.getsharedpref();
        // Clears the stored period start and end keys and the dialogperiod calendars before the
        // screen is built.
        resetvalues();
        //context, current activty and sharedpreference
        boolean NetAvai = isNetworkAvailable();
        context = this;
        currentActivity = this;
        // If the phone-state permission is missing this only requests it, so the UUID key keeps
        // its earlier value and resetrtdb uses that.
        GetUUID();
        configureToolbar();
        // Writes the EMPTY marker so an earlier reply in the node is not taken as new by the
        // LoadRTDB listener.
        resetrtdb();
        ////////////////////
        SharedPreferences.Editor edit = sp.edit();
        //loaders and configure----------------------------------------------------------------------------------
        LoadConfigureWs();
        // Must run before showdatos and getLastTrip, which write to the views, and before the
        // listener calls below, since veinticuatro and LaunchLastPeriod are bound here.
        LoadControls();
        Headers.put("Content-Type", "application/json");
        // The editor opened above is only applied after the offline branch, so these puts are
        // saved together.
        edit.putInt("countUpdate", 0);
        if (!NetAvai) {
            // Marks that the screen started offline; the connectivity receiver reads this key when
            // a connection returns.
            edit.putBoolean("waitingconnect", true);
            showdatos();
        }
        edit.apply();
        //end loaderandconfig----------------------------------------------------------------------


        if (NetAvai) {
            // getLastTrip clears the two shortcut listeners when it starts, so the next two lines
            // put them back after the call.
            getLastTrip();
            veinticuatro.setOnClickListener(this);
            LaunchLastPeriod.setOnClickListener(this);
        }
    }


    /**
     * Must run before any request, since every endpoint is URL plus a path.
     */
    private void LoadConfigureWs() {
        // Numclient 1 selects the url_tg base. Any other value, including the 0 default when the
        // key is missing, selects url_syritia.
        if (sp.getInt("Numclient", 0) == 1) {
            URL = getResources().getString(R.string.url_tg);
        } else {
            URL = getResources().getString(R.string.url_syritia);
        }

    }

    //Checks whether there is a connected active network
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Resets the reply node to the EMPTY marker; any exception is swallowed, so a Firebase failure
     * does not stop onCreate or the connectivity receiver.
     */
    public void resetrtdb() {
        try {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // With no stored UUID the literal text null becomes the child key.
            String UUID = sp.getString("UUID", "null");
            myRef = database.getReference("UTRAX").child("SYRITIA-DROIDBIT").child(UUID).child("RespuestaNLP");
            myRef.setValue("EMPTY");
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the telephony device id as UUID only when the permission is already granted and the
     * stored value contains null; on a first run without the permission it requests it with
     * request code 1 and stores nothing, leaving the id to a later onCreate.
     */
    public void GetUUID() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(currentActivity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            String selectUUID = sp.getString("UUID", "null");
            // Uses contains, not equals, so any stored value that includes the text null is
            // replaced.
            if (selectUUID.contains("null")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("UUID", telephonyManager.getDeviceId());
                edit.apply();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A view whose listener was cleared while offline never reaches this switch, so those
        // shortcuts do nothing until a listener is set again.
        switch (v.getId()) {
            case R.id.menulauncher:
                // Opens the drawer from the right edge, the same side the drawer items close.
                drawerLayout.openDrawer(Gravity.RIGHT);
                break;
            case R.id.go_resumen:
                startActivity(new Intent(this, resumenActivity.class));
                break;
            case R.id.optLastPlace:
                lastlocationActive = true;
                showLastPosition();
                break;
            case R.id.edit_report:
                startActivity(new Intent(this, reportespendientesActivity.class));
                break;
            case R.id.view_report:
                startActivity(new Intent(this, historyActivity.class));
                break;
            case R.id.veinticuatro:
                startActivity(new Intent(this, ActivityVeinticuatro.class));
                break;
        }
    }

    public void showLastPosition() {
        if (Parameters != null) {
            // Parameters is created with the field and never set to null, so this always clears
            // keys left from earlier requests.
            Parameters.clear();
        }
        Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
        // Needs sesion_data to hold at least three comma-separated fields: index 1 is sent as
        // dealerID and index 2 as clientID.
        String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
        Parameters.put("clientID", sesiondata[2]);
        Parameters.put("dealerID", sesiondata[1]);
        String url = URL + "Vehicle/getStatus";

        Reques = new GsonRequest<status>(Request.Method.POST, url, status.class, Headers, new Response.Listener<status>() {
            @Override
            public void onResponse(status response) {
                if (response != null) {
                    // Only the first status entry is used; a tilde in either coordinate means
                    // there is no usable position.
                    if (response.data[0].Lat.contains("~") || response.data[0].Lon.contains("~")) {
                        Toast.makeText(getApplicationContext(), "Última ubicación no disponible ", Toast.LENGTH_LONG).show();
                    } else {
                        // A Location longer than three characters is used with each # turned into
                        // Num, so x#y becomes En: xNum y; shorter values give the no-reference
                        // label.
                        String referencia = response.data[0].Location.length() > 3 ? "En: " + response.data[0].Location.replace("#", "Num ") : "En: Sin referencia";
                        // The geo URI repeats the coordinates in q= with a bracketed label, so the
                        // maps app shows a labelled pin at that point.
                        Uri gmmIntentUri = Uri.parse("geo:" + response.data[0].Lat + "," + response.data[0].Lon + "?q=" + response.data[0].Lat + "," + response.data[0].Lon + "(Evento: última ubicación;  " + referencia + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Limited to the Google Maps package; when that app is missing
                        // resolveActivity returns null and a toast is shown instead.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "No cuenta con alguna aplicación para realizar la tarea ", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Estado no disponible", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "ERROR AL OBTENER ÚLTIMA UBICACIÓN " + error.toString(), Toast.LENGTH_LONG).show();
            }
        }, new JSONObject(Parameters));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
    }

    public void LoadControls() {
        //footer
        LayoutInflater infla = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer and header are inflated with no parent and are not attached to any list in this
        // class.
        footerView = infla.inflate(R.layout.loaderfooter, null, false);
        infla = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        HeaderView = infla.inflate(R.layout.headerview, null, false);
        ((TextView) HeaderView.findViewById(R.id.titlenick)).setText(sp.getString("CurrentNick", "null"));

        //data
        notresults = findViewById(R.id.notresults);
        nickforempty = findViewById(R.id.nickforempty);
        nickforempty.setText(sp.getString("CurrentNick", "null"));
        r_social = findViewById(R.id.r_social);
        dir_text = findViewById(R.id.dir_text);
        ope_text = findViewById(R.id.ope_text);
        lic_no = findViewById(R.id.lic_no);
        lic_text = findViewById(R.id.lic_text);
        vig_text = findViewById(R.id.vig_text);
        car_text = findViewById(R.id.car_text);
        // Shows the stored nick followed by the vehicle id in parentheses.
        car_text.setText(sp.getString("CurrentNick", "null") + " (" + sp.getString("CurrentVehicle", "null") + ")");
        pla_text = findViewById(R.id.pla_text);
        last_text = findViewById(R.id.last_text);
        txtempresa = findViewById(R.id.txtempresa);
        mod_text = findViewById(R.id.mod_text);
        serv_text = findViewById(R.id.serv_text);
        fecha_in = findViewById(R.id.fecha_in);

        // Driver fields start from stored values; getLastTrip or showdatos later overwrite them.
        ope_text.setText(sp.getString("username", "Nombre de conductor"));
        lic_no.setText("No de licencia: " + sp.getString("nolicencia", "Desconocido"));
        vig_text.setText("Vigencia: " + sp.getString("vigenlicencia", "Desconocido"));
        lic_text.setText("Tipo: " + sp.getString("tipolicencia", "Desconocido"));
        /////////////////////////////////////////////////////////////////////////////////////////////
        //configure refreshLayout

        refreshLayout = findViewById(R.id.refreshitems);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // On a pull the trip is requested again when online, or the two shortcuts are disabled
        // when offline; the spinner is stopped right away in both cases.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkAvailable()) {
                    getLastTrip();
                    veinticuatro.setOnClickListener(home.this);
                    LaunchLastPeriod.setOnClickListener(home.this);
                    refreshLayout.setRefreshing(false);
                } else {
                    veinticuatro.setOnClickListener(null);
                    LaunchLastPeriod.setOnClickListener(null);
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy; registering for CONNECTIVITY_ACTION also
        // delivers the current state at once, which connectstart absorbs.
        registerReceiver(crv, filter);
        launcher = findViewById(R.id.menulauncher);
        launcher.setOnClickListener(this);
        // LaunchLastPeriod holds the last-place view, whose id routes to showLastPosition in
        // onClick.
        LaunchLastPeriod = findViewById(R.id.optLastPlace);
        LaunchLastPeriod.setOnClickListener(this);
        launchbitacora = findViewById(R.id.edit_report);
        launchbitacora.setOnClickListener(this);
        launcheditbit = findViewById(R.id.view_report);
        launcheditbit.setOnClickListener(this);
        go_resumen = findViewById(R.id.go_resumen);
        go_resumen.setOnClickListener(this);
        // Other code sets listeners on veinticuatro, so this binding must happen before them.
        veinticuatro = findViewById(R.id.veinticuatro);
        veinticuatro.setOnClickListener(this);

        addpicture = findViewById(R.id.profile_image);

    }

    /**
     * Listens on the same node resetrtdb clears; each change passes the node's string value, which
     * is null when the node is missing, to launchgeo.
     */
    public void LoadRTDB() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        String UUID = sp.getString("UUID", "null");
        myRef = database.getReference("UTRAX").child("SYRITIA-DROIDBIT").child(UUID).child("RespuestaNLP");
        chismoso = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String reply = snapshot.getValue(String.class);
                launchgeo(reply);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };// END NEW EVENT LISTENER
        myRef.addValueEventListener(chismoso);
    }

    public void launchgeo(String response) {
        // A reply must be longer than six characters, so null and the five-letter EMPTY marker are
        // both ignored.
        if (response != null && response.length() > 6) {
            // The listener is removed before EMPTY is written, so that write does not trigger it
            // again; each reply starts only one task, and LoadRTDB must run again to wait for the
            // next one.
            myRef.removeEventListener(chismoso);
            myRef.setValue("EMPTY");
            geotask = new Geotask();
            geotask.execute();
        }
    }

    public void cleartask() {
        // Called from Geotask.onPostExecute so the finished task is no longer referenced.
        geotask = null;
    }

    //BroadcastReceiver for detect connectivity
    public BroadcastReceiver crv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extraInfo = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
            // The broadcast counts as a disconnect when it reports no connectivity or its extra
            // info contains the unknown-ssid text; the null check stops the second test from
            // failing on a missing extra.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) | (extraInfo != null && extraInfo.contains("<unknown ssid>"))) {
                // Clearing the flag here means the next connected broadcast is handled in full
                // rather than ignored as the first one.
                connectstart = false;
                Toast.makeText(getApplicationContext(), "SIN CONEXIÓN A INTERNET", Toast.LENGTH_LONG).show();
                // While offline, the 24-hour, last-place and summary shortcuts stop responding.
                veinticuatro.setOnClickListener(null);
                LaunchLastPeriod.setOnClickListener(null);
                go_resumen.setOnClickListener(null);
                if (geotask != null && geotask.getStatus() == AsyncTask.Status.RUNNING) {
                    geotask = null;
                }
            } else {
                //connected
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // isConnectedOrConnecting also accepts a network that is still being set up.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    // Only the first connected broadcast after registration is ignored, because
                    // onCreate already handled the starting state.
                    if (connectstart) {
                        connectstart = false;
                    } else {
                        veinticuatro.setOnClickListener(home.this);
                        LaunchLastPeriod.setOnClickListener(home.this);
                        go_resumen.setOnClickListener(home.this);
                        // The reply node is cleared again after each reconnect.
                        resetrtdb();
                        // Both branches show the same toast and request the trip; the second also
                        // sets the three shortcut listeners a second time.
                        if (sp.getBoolean("waitingconnect", false)) {
                            Toast.makeText(getApplicationContext(), "CONEXIÓN ESTABLECIDA", Toast.LENGTH_LONG).show();
                            getLastTrip();
                        } else {
                            veinticuatro.setOnClickListener(home.this);
                            LaunchLastPeriod.setOnClickListener(home.this);
                            go_resumen.setOnClickListener(home.this);
                            Toast.makeText(getApplicationContext(), "CONEXIÓN ESTABLECIDA", Toast.LENGTH_LONG).show();
                            getLastTrip();
                        }
                        // getLastTrip clears the shortcuts' listeners, so they are set after it.
                        veinticuatro.setOnClickListener(home.this);
                        LaunchLastPeriod.setOnClickListener(home.this);
                    }
                }
            }
        }
    };


    //fill data
    public void showdatos() {
        // Fills the views from stored values only and is used when there is no trip or no network.
        String tran=sp.getString("transportista", "Razón social");
        // Names longer than 36 characters are cut to their first 36, so a 40-character name shows
        // indexes 0 to 35.
        String titulo=tran.length()>36?tran.substring(0,36):tran;

        r_social.setText(titulo);
        dir_text.setText(sp.getString("direccion", "Dirección"));

        pla_text.setText(sp.getString("marca", "Marca") +" "+ sp.getString("modelo", "Modelo") +
                " (" + sp.getString("placas", "") + ")");
        mod_text.setText("Modalidad: " + sp.getString("modalidad", "Modalidad"));
        serv_text.setText("Servicio: " + sp.getString("servicio", "Servicio"));
        last_text.setText("Sin viaje asignado");
        ope_text.setText(sp.getString("username", "Nombre de conductor"));
        lic_no.setText("No de licencia: " + sp.getString("nolicencia", ""));
        vig_text.setText("Vigencia: " + sp.getString("vigenlicencia", ""));
        lic_text.setText("Tipo: " + sp.getString("tipolicencia", ""));
        car_text.setText(sp.getString("CurrentNick", "null") + " (" + sp.getString("CurrentVehicle", "null") + ")");
        fecha_in.setText("");
        // The summary shortcut stays disabled while no trip is shown.
        go_resumen.setOnClickListener(null);

    }

    //formatear fecha para visualizarla
    public String dateformater(String date) {
        // Expects at least 19 characters with year, month, day, hour, minute and second at fixed
        // positions split by single separator characters, and reads each field by index.
        Calendar calendar = Calendar.getInstance();
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));
        int hour = Integer.parseInt(date.substring(11, 13));
        int minute = Integer.parseInt(date.substring(14, 16));
        int second = Integer.parseInt(date.substring(17, 19));
        // Calendar months count from zero, so month 09 is set as 8.
        calendar.set(year, month - 1, day, hour, minute, second);
        String Fecha = formater.format(calendar.getTime());
        // The full month name, in the default locale, supplies the first three letters used below.
        SimpleDateFormat shortformat = new SimpleDateFormat("MMMM");
        String mes = shortformat.format(calendar.getTime());
        // The result keeps dd- from Fecha, then three letters of the month, then the rest of
        // Fecha. For a month shortened to three letters plus a dot, such as xxx., Fecha is
        // dd-xxx.-yy HH:mm:ss; substring(6) starts at the dot, which replace removes. September
        // takes the literal sep and resumes at index 8, one place further.
        return month == 9 ? Fecha.substring(0, 3) + "sep" + Fecha.substring(8) : (Fecha.substring(0, 3) + mes.substring(0, 3) + Fecha.substring(6)).replace(".", "");
    }


    //obtejemos datso obtenidos
    public void getLastTrip() {
        // Both shortcuts are disabled until the caller sets them again after this method returns.
        veinticuatro.setOnClickListener(null);
        LaunchLastPeriod.setOnClickListener(null);
        String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
        // Parameters is not cleared here; only these three keys are overwritten, so other keys
        // from earlier requests stay.
        Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
        Parameters.put("clientID", sesiondata[2]);
        Parameters.put("dealerID", sesiondata[1]);
        String url = URL + "vehicle/checktrip";
        Reques = new GsonRequest<TripModel>(Request.Method.POST, url, TripModel.class, Headers, new Response.Listener<TripModel>() {
            @Override
            public void onResponse(TripModel response) {
                if (response != null) {
                    // An id whose text contains ND takes the no-trip path: only carrier and
                    // vehicle are stored, and showdatos shows them with the no-trip label.
                    if (String.valueOf(response.id).contains("ND")) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("transportista", response.Carrier.razonSocial);
                        edit.putString("direccion", response.Carrier.ubicacion);
                        edit.putString("modalidad", response.Carrier.modalidad);
                        edit.putString("servicio", response.Carrier.srv);
                        edit.putString("placas", response.vehiculo.placas);
                        edit.putString("modelo", response.vehiculo.modelo);
                        edit.putString("marca", response.vehiculo.marca);
                        edit.apply();
                        showdatos();
                    } else {
                        // With a trip, the summary shortcut is enabled.
                        go_resumen.setOnClickListener(home.this);
                        String fecin = dateformater(response.fechaInicio);
                        String vigencia = dateformater(response.operador.licencia.vigencia);
                        // Keeping the first nine characters drops the time and leaves the
                        // dd-mmm-yy date part of dateformater's result.
                        vigencia = vigencia.substring(0, 9);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("transportista", response.Carrier.razonSocial);
                        edit.putString("direccion", response.Carrier.ubicacion);
                        edit.putString("modalidad", response.Carrier.modalidad);
                        edit.putString("servicio", response.Carrier.srv);
                        edit.putString("username", response.operador.nombre);
                        edit.putString("nolicencia", response.operador.licencia.id);
                        edit.putString("vigenlicencia", vigencia);
                        edit.putString("placas", response.vehiculo.placas);
                        edit.putString("modelo", response.vehiculo.modelo);
                        edit.putString("marca", response.vehiculo.marca);
                        edit.putString("fechain", fecin);
                        edit.putString("destino", response.destino);
                        edit.putString("ruta", response.ruta);
                        edit.putString("origen", response.Origen);
                        edit.putString("fechafin", "No especificado");
                        edit.putString("tipolicencia", response.operador.licencia.type);
                        edit.apply();
                        // The start date is parsed with the same fixed positions as dateformater
                        // and stored as epoch milliseconds under startDate.
                        String f_in = response.fechaInicio;
                        Calendar f_inn = Calendar.getInstance();
                        int year = Integer.parseInt(f_in.substring(0, 4));
                        int month = Integer.parseInt(f_in.substring(5, 7));
                        int day = Integer.parseInt(f_in.substring(8, 10));
                        int hour = Integer.parseInt(f_in.substring(11, 13));
                        int minute = Integer.parseInt(f_in.substring(14, 16));
                        int second = Integer.parseInt(f_in.substring(17, 19));
                        f_inn.set(year, month - 1, day, hour, minute, second);
                        edit.putLong("startDate", f_inn.getTimeInMillis());
                        // The same editor is applied a second time because startDate was added
                        // after the first apply.
                        edit.apply();

                        //retset text view
                        String tran=sp.getString("transportista", "Razón social");
                        String titulo=tran.length()>36?tran.substring(0,36):tran;
                        lic_text.setText("Tipo: " + sp.getString("tipolicencia", "NA"));
                        fecha_in.setText("Desde: "+ sp.getString("fechain", "NA"));
                        r_social.setText(titulo);
                        dir_text.setText(sp.getString("direccion", "Desconocido"));
                        ope_text.setText(sp.getString("username", "Nombre de conductor"));
                        lic_no.setText("No: " + sp.getString("nolicencia", "Desconocido"));
                        vig_text.setText("Vigencia: " + sp.getString("vigenlicencia", "Desconocido"));
                        pla_text.setText(sp.getString("marca", "NA") + " " + sp.getString("modelo", "NA")  + " (" + sp.getString("placas", "NA") + ")");
                        mod_text.setText("Modalidad: " + sp.getString("modalidad", "NA"));
                        serv_text.setText("Servicio: " + sp.getString("servicio", "NA"));
                    }
                } else {
                    // A null body is treated like having no trip registered.
                    go_resumen.setOnClickListener(null);
                    Toast.makeText(getApplicationContext(), "SIN REGISTRAR", Toast.LENGTH_LONG).show();
                    last_text.setText("Sin viaje asignado");

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 404 status means the vehicle has no registered trip, which is saved as viaje
                // set to no; any other error only shows its text.
                if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    go_resumen.setOnClickListener(null);
                    Toast.makeText(getApplicationContext(), "SIN REGISTRAR", Toast.LENGTH_LONG).show();
                    last_text.setText("Sin viaje asignado");
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("viaje", "no");
                    edit.apply();
                } else {
                    go_resumen.setOnClickListener(null);
                    Toast.makeText(getApplicationContext(), "ERROR AL CARGAR DATOS " + error.toString(), Toast.LENGTH_LONG).show();
                }

                // Stops the spinner if a pull-to-refresh triggered this request.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }


            }
        }, new JSONObject(Parameters));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
    }

    //navigation toolbar
    private void configureToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle icon is hidden; the drawer opens from the menulauncher view in onClick
        // instead.
        toggle.setDrawerIndicatorEnabled(false);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        //create listview for navigationview
        listnav = findViewById(R.id.viewfornav);
        ArrayList<String> optionnav = new ArrayList<>();
        listnav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the list order set below: 0 is the header, with no action, then
                // configuration, vehicle change and exit.
                switch (position) {
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), configActivity.class);
                        startActivity(intent);
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        break;
                    case 2:
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(currentActivity);
                        LayoutInflater inflater = LayoutInflater.from(context);
                        View dialogview = inflater.inflate(R.layout.changevehicle, null);
                        entryMP = dialogview.findViewById(R.id.txtpasschange);
                        alertdialog.setView(dialogview).setTitle("ADMINISTRADOR").setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String txtMP = entryMP.getText().toString();
                                // The field is cleared once the typed text has been read.
                                entryMP = null;
                                // The vehicle can be changed only when the typed text hashes,
                                // with the stored salt, to the stored master password.
                                String savedMP = sp.getString("masterpass", "noMP");
                                // The part of the stored value before the first colon is passed as
                                // the salt, and the whole stored value must equal the hash result.
                                if (savedMP.equals(adminclas.hashpass(txtMP, savedMP.split(":")[0]))) {
                                    SharedPreferences.Editor edit = sp.edit();
                                    // Removes the same keys as the exit option before moving to
                                    // vehicle search.
                                    edit.remove("deviceID");
                                    edit.remove("defaultActive");
                                    edit.remove("idforprocces");
                                    edit.apply();
                                    if (data != null) {
                                        data = null;
                                    }
                                    Intent intent = new Intent(context, SearchVehicle.class);
                                    context.startActivity(intent);
                                    // Finishing keeps Back from returning to this screen with the
                                    // old vehicle.
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "PASSWORD INCORRECTO", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                                .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertdialog.create().show();
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        break;
                    case 3:
                        SharedPreferences.Editor edit = sp.edit();
                        edit.remove("deviceID");
                        edit.remove("defaultActive");
                        edit.remove("idforprocces");
                        edit.apply();
                        finish();
                        break;

                }
            }
        });
        // Order must match the positions handled in the click switch above.
        optionnav.add("HEADER");
        optionnav.add("CONFIGURACION");
        optionnav.add("CAMBIAR UNIDAD");
        optionnav.add("SALIR");
        adapnav = new adapfornav(getApplicationContext(), R.layout.optionsview, optionnav);
        listnav.setAdapter(adapnav);
    }

    /**
     * Requests geocoder pages on a background thread one at a time and writes each page's
     * references into the Location of matching records in data.
     */
    private class Geotask extends AsyncTask<Void, Integer, Boolean> {

        GeocoderModel.geoObject[] datageo;
        String token;
        String url;
        /**
         * These flags are written by the request listeners and read by the background loop, so
         * they are volatile to keep writes visible across threads.
         */
        volatile int countpages = 0;
        volatile boolean start = true;
        volatile boolean succes = false;
        SharedPreferences.Editor edit = sp.edit();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // start makes the loop run at least once; after that it runs while pages remain.
                while (countpages > 0 || start) {
                    Log.e("REPORTER", "START GEOCODING");
                    token = sp.getString("currentGeoToken", null);
                    url = URL + "geocoder/getFile/" + token;
                    Reques = new GsonRequest<GeocoderModel>(Request.Method.GET, url, GeocoderModel.class, Headers, new Response.Listener<GeocoderModel>() {
                        @Override
                        public void onResponse(GeocoderModel response) {
                            Gson gson = new Gson();
                            int mod = 0;
                            datageo = response.Response;
                            String datasend = gson.toJson(response.Response);
                            Log.e("MOVILDATA", gson.toJson(data));
                            Log.e("GEODATA", datasend);
                            Log.e("REPORTER", "Numero de geocodificaciones: " + datageo.length);
                            // The total page count is read only from the first response.
                            if (start) {
                                countpages = response.totalPages;
                            }
                            //assign each geocoded reference to the records whose nRecord matches
                            for (GeocoderModel.geoObject geoobject : datageo) {
                                // nRecord can list several record ids separated by commas. Every
                                // activity record whose nRecord equals one of them gets this
                                // reference as its Location.
                                if (geoobject.nRecord.contains(",")) {
                                    String[] records = geoobject.nRecord.split(",");

                                    for (int x = 0; x < records.length; x++) {
                                        for (Iterator<ActivityModel.Responseobj> iterator = data.iterator(); iterator.hasNext(); ) {
                                            ActivityModel.Responseobj acrecord = iterator.next();
                                            if (acrecord.nRecord.equals(records[x])) {
                                                mod++;
                                                acrecord.Location = geoobject.Referencia;
                                            }
                                        }
                                    }

                                } else {
                                    for (Iterator<ActivityModel.Responseobj> iterator = data.iterator(); iterator.hasNext(); ) {
                                        ActivityModel.Responseobj acrecord = iterator.next();
                                        if (acrecord.nRecord.equals(geoobject.nRecord)) {
                                            mod++;
                                            acrecord.Location = geoobject.Referencia;
                                        }
                                    }

                                }
                            }
                            Log.e("REPORTER", "Numero de elementos modificados: " + mod);
                            // Each page lowers the counter by one; with totalPages 3 it goes 2, 1,
                            // 0, and the loop ends after the third page.
                            countpages = countpages - 1;
                            succes = true;
                            start = false;


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("REPORTER", "OCURRIO ERROR AL CONSUMIR GEOCODIFICACION" + error.toString());
                            // A failed page ends paging, so the wait below ends too.
                            countpages = 0;
                            start = false;
                            succes = true;
                        }
                    }, new JSONObject(Parameters));
                    MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
                    // Holds this background thread until a listener marks the current page done.
                    // The listeners run on the main thread through the shared request queue.
                    // succes is reset afterwards so the next page waits again.
                    while (!succes) {
                        if (countpages > 0) {
                            Log.e("REPORTER", "PROCESANDO GEOCODIFICACION " + url + "\n" + "contador: " + countpages);
                        } else {
                            Log.e("REPORTER", "ESPERANDO RESPUESTA DE: " + url);
                        }
                    }
                    succes = false;
                }
                // Both the normal and the exception paths return true, so onPostExecute always
                // logs the finish.
                return true;
            } catch (Exception ex) {
                Log.e("ERROR REPORTER", ex.toString());
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.e("REPORTER", "GEOCODER FINALIZADO");
            }
            // Redraws the list so the new Location values appear.
            adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = sp.edit();
            // The token is replaced with the text null once paging ends.
            editor.putString("currentGeoToken", "null");
            editor.apply();
            cleartask();
        }

        @Override
        protected void onCancelled() {

        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in LoadControls.
        unregisterReceiver(crv);
        resetvalues();
        super.onDestroy();
    }

    public void updateActivity() {
    }

    public void LoadActivity(HashMap<String, String> header, HashMap<String, String> Paramete) {
    }

    public void filterdata(ActivityModel datapay, int mode) {
    }

    //back override
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDialogMessage(Calendar mycalendar, Calendar myCalendarEnd) {

    }

    public void resetvalues() {
        // Resets the update counter and clears the stored start and end date parts; the same
        // editor is applied after each group.
        SharedPreferences.Editor edit1 = sp.edit();
        edit1.putInt("countUpdate", 0);
        edit1.remove("yearofdatestart");
        edit1.remove("monthofdatestart");
        edit1.remove("dayofdatestart");
        edit1.remove("hourofdatestart");
        edit1.remove("minuteofdatestart");
        edit1.apply();
        edit1.remove("yearofdateEnd");
        edit1.remove("monthofdateEnd");
        edit1.remove("dayofdateEnd");
        edit1.remove("hourofdateEnd");
        edit1.remove("minuteofdateEnd");
        edit1.apply();
        // Also clears the static calendars kept by dialogperiod.
        dialogperiod.myCalendar = null;
        dialogperiod.mycalendarEnd = null;
    }

    @Override
    public void Back24HourStyle() {

    }


}
