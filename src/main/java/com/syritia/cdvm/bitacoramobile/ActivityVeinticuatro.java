/*
 * Shows a vehicle's activity events in a list, starting with the 24 hours before the screen opens,
 * then loading newer events on pull-to-refresh and older days on demand, all through POST requests
 * to URL plus Vehicle/getActivity. The request window is kept in shared preferences as
 * finishInterval, the time of the entry at index 0 of data, and startInterval, the oldest
 * requested time. Each non-null response goes to filterdata, whose action code selects first load
 * (1), an older day appended (2) or newer events prepended (3). When a response sets geoRequired,
 * a realtime database node is watched, and a value there starts Geotask, which fetches reference
 * texts and writes them into the loaded events' Location fields. A connectivity receiver delays
 * the first load until the network returns, and tapping a row opens a map at that event's
 * coordinates.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class ActivityVeinticuatro extends AppCompatActivity implements View.OnClickListener{
    //Vistas
    public static ListView listActivity;
    /**
     * notresults carries the offline and empty-result messages set by onCreate and LoadActivity.
     */
    TextView titlhead, notresults,nickforempty;
    public  ActivityAdapter adapter;
    /**
     * Loaded events. It is null until the first successful load, and the refresh listener uses
     * that to choose between a first load and an update. Older days are appended at the end, and
     * newer events are inserted at index 0.
     */
    ArrayList<ActivityModel.Responseobj> data;
    static private ArrayList<String> ListdefineWS;
    //vista Footer
    View footerView;
    View HeaderView;
    Button btnLoadMore;
    ImageView backs, gotoresumen;
    /**
     * Base address set by LoadConfigureWs; every request path is appended to it.
     */
    public static String URL;
    //Varibles globales
    GsonRequest Reques;
    Geotask geotask;
    /**
     * Passed as the footer's data object when filterdata adds the load-more footer.
     */
    public static String FOOTER = "FOOTER";
    /**
     * Headers holds only the JSON content type and is sent with every request. Parameters is the
     * JSON body shared by all loads and by Geotask's GET.
     */
    HashMap<String, String> Headers = new HashMap<>();
    HashMap<String, String> Parameters = new HashMap<>();
    /**
     * Static. Set only while an updateActivity request is in flight and cleared when its response
     * arrives.
     */
    public static Calendar calforupdate;
    /**
     * Request bounds are sent in this layout. The response DateTime strings are parsed by the
     * fixed offsets in filterdata instead.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Activity currentActivity;
    Context contexto;
    SharedPreferences sp;
    //Database
    DatabaseReference myRef;
    /**
     * The listener on the RespuestaNLP node. It is non-null once LoadRTDB has run, which is what
     * onDestroy checks before removing it.
     */
    ValueEventListener chismoso;
    //Refrescar
    SwipeRefreshLayout refreshLayout;
    /**
     * Starts true so the first connected broadcast after registration is ignored. Any loss of
     * connection sets it to false.
     */
    boolean connectstart=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_veinticuatro);
        // sp must be assigned before loadControls, which reads the nick for the header from it.
        sp = adminclas.getsharedpref();
        SharedPreferences.Editor editor = sp.edit();
        loadControls();
        boolean connectstatus=isNetworkAvailable();
        // Must run before LoadActivity, because the request address is built from URL.
        LoadConfigureWs();
        contexto=this;
        currentActivity=this;
        Headers.put("Content-Type", "application/json");
        // countUpdate counts older days fetched by loadMore and is capped at 14, so each visit to
        // the screen starts again from 0.
        editor.putInt("countUpdate", 0);
        if (!connectstatus){
            // crv reads this flag when the network comes back and performs the 24-hour load that
            // was skipped here.
            editor.putBoolean("waitingconnect",true);
            notresults.setText("Sin conexión a internet");
        }
        editor.apply();
        if (connectstatus) {
            long intervaloTiempo2 = Calendar.getInstance().getTime().getTime();
            SharedPreferences.Editor editor2 = sp.edit();
            editor2.putLong("finishInterval", intervaloTiempo2);
            // The initial window is the 24 hours ending now.
            // apply updates the in-memory values at once, so the reads below see them.
            editor2.putLong("startInterval", intervaloTiempo2 - DateUtils.DAY_IN_MILLIS);
            // filterdata adds the load-more footer only while modeblock is true.
            editor2.putBoolean("modeblock",true);
            editor2.apply();
            Calendar caly = Calendar.getInstance();
            caly.setTimeInMillis(sp.getLong("startInterval", 0));
            Parameters.put("startTime", sdf.format(caly.getTime()));
            caly.setTimeInMillis(sp.getLong("finishInterval", 0));
            Parameters.put("endTime", sdf.format(caly.getTime()));
            Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
            // sesion_data must hold at least three comma-separated fields. With fewer fields, for
            // example the "not_sesion" default, reading index 2 throws.
            String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
            Parameters.put("clientID", sesiondata[2]);
            Parameters.put("dealerID", sesiondata[1]);
            Parameters.put("selectionMode", "dates");
            Parameters.put("apn", "SYRITIA-DROIDBIT");
            Parameters.put("fcmAppID", sp.getString("UUID", "null"));
            // The response arrives later on the callback in LoadActivity; nothing is shown until
            // then.
            LoadActivity(Headers, Parameters);
        }
    }

    /**
     * Returns false when there is no active network, and also while a network is only connecting,
     * because isConnected is false until it is up.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void LoadConfigureWs(){
        // Numclient 1 selects url_tg; any other value, including an absent one, selects url_syritia.
        if (sp.getInt("Numclient", 0) == 1){
            URL = getResources().getString(R.string.url_tg);
        }else {
            URL = getResources().getString(R.string.url_syritia);
        }
    }
    /**
     * Writes "EMPTY" to this device's RespuestaNLP node. At five characters this value never
     * passes the length check in launchgeo. Any exception is swallowed.
     */
    public void resetrtdb(){
        try {
            FirebaseDatabase database=FirebaseDatabase.getInstance();
            String fuuid=sp.getString("UUID","null");
            myRef=database.getReference("UTRAX").child("SYRITIA-DROIDBIT")
                    .child(fuuid).child("RespuestaNLP");
            myRef.setValue("EMPTY");
        }catch (Exception e){
        }
    }
    /**
     * Watches UTRAX/SYRITIA-DROIDBIT/<UUID>/RespuestaNLP. The listener fires once with the current
     * value and then on each change. A missing UUID puts the literal "null" into the path.
     */
    public void LoadRTDB(){
            FirebaseDatabase database=FirebaseDatabase.getInstance();
            String fuuid=sp.getString("UUID","null");
            myRef=database.getReference("UTRAX").child("SYRITIA-DROIDBIT")
                    .child(fuuid).child("RespuestaNLP");
            chismoso = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue gives null when the node is absent; launchgeo treats that like a
                    // short value.
                    String setinfo = dataSnapshot.getValue(String.class);
                    launchgeo(setinfo);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            myRef.addValueEventListener(chismoso);
    }
    /**
     * Only a value longer than six characters starts geocoding, so "EMPTY" (five) is ignored. The
     * listener is removed before "EMPTY" is written, so this write is not delivered back to it and
     * each signal starts at most one task.
     */
    public void launchgeo(String setinfo){
        if (setinfo!=null && setinfo.length()>6){
            myRef.removeEventListener(chismoso);
            myRef.setValue("EMPTY");
            geotask=new Geotask();
            geotask.execute();
        }
    }
    /**
     * Called from Geotask.onPostExecute so the field no longer points at a finished task.
     */
    public void cleartask(){
        geotask=null;
    }
    @Override
    public void onClick(View v) {
        // Pressing back finishes the activity. The load button is disabled until filterdata, the
        // loadMore error listener or Geotask enables it again. When countUpdate has reached 14,
        // nothing is requested and the button stays disabled.
        switch (v.getId()) {
            case R.id.backs_b:
                this.onBackPressed();
                break;
            case R.id.btnloader:
                if(isNetworkAvailable()){
                    btnLoadMore.setEnabled(false);
                    if (sp.getInt("countUpdate", 0) < 14) {
                        loadMore();
                    }
                }
                break;
        }
    }
    public void loadControls(){
        listActivity = findViewById(R.id.listaActividades);
        listActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list position is one higher than the data index because the header occupies
                // position 0. Tapping the header (index -1) or the footer (index data.size())
                // throws, and the empty catch turns the tap into a no-op.
                try {
                    String caseinfo;
                    // An event whose name contains "RUN" is labelled as movement; any other event
                    // is labelled as stopped.
                    if (data.get(i-1).eventName.contains("RUN")){
                        caseinfo="Evento: Movimiento;";
                    }else {
                        caseinfo="Evento: Detenido;";
                    }
                    String refinfo;
                    // A Location of three characters or fewer shows as no reference. A "#" would
                    // start the URI fragment and cut the label, so it is replaced.
                    if (data.get(i-1).Location.length()>3){
                        refinfo=" Ubicación: "+data.get(i-1).Location.replace("#", "Num ");
                    }else {
                        refinfo=" Sin referencia";
                    }
                    // Builds geo:lat,lon?q=lat,lon(label), which centres the map on the point and
                    // pins it with the event label.
                    Uri gmmIntentUri = Uri.parse("geo:"+data.get(i-1).Lat+","+data.get(i-1).Lon+"?q="+data.get(i-1).Lat+","+data.get(i-1).Lon+"("+caseinfo+refinfo+")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Pins the intent to a single maps package. resolveActivity is null when that
                    // package is not installed; the toast then replaces startActivity, which would
                    // otherwise throw ActivityNotFoundException.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        ActivityVeinticuatro.this.startActivity(mapIntent);
                    }else {
                        Toast.makeText(getApplicationContext(), "No cuenta con alguna aplicación para realizar la tarea", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception f){}
            }
        });
        // Footer and header are inflated once here; filterdata attaches them to the list the first
        // time a load succeeds.
        LayoutInflater inflater =  (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.loaderfooter, null, false);
        HeaderView = inflater.inflate(R.layout.headerview, null, false);
        titlhead = HeaderView.findViewById(R.id.titlenick);
        titlhead.setText(sp.getString("CurrentNick","null"));
        notresults = findViewById(R.id.notresults);
        nickforempty = findViewById(R.id.nickforempty);
        nickforempty.setText(sp.getString("CurrentNick", "ACTIVIDAD RECIENTE"));
        nickforempty.setOnClickListener(this);
        nickforempty.setOnClickListener(null);
        HeaderView.setOnClickListener(this);
        HeaderView.setOnClickListener(null);
        refreshLayout = findViewById(R.id.refreshitems);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {if (isNetworkAvailable()){
                // With events already loaded, refresh fetches only what is newer than
                // finishInterval. With an empty list it does nothing.
                if (data !=null){
                    if (data.size() >= 1) {
                        updateActivity();
                    }
                }else {
                    // No list has been built yet, so the full 24-hour load from onCreate is
                    // repeated. Clearing waitingconnect stops crv from running it again.
                    long intervaloTiempo2 = Calendar.getInstance().getTime().getTime();
                    SharedPreferences.Editor editor2 = sp.edit();
                    editor2.putLong("finishInterval", intervaloTiempo2);
                    editor2.putLong("startInterval", intervaloTiempo2 - DateUtils.DAY_IN_MILLIS);
                    editor2.putBoolean("waitingconnect",false);
                    editor2.putBoolean("modeblock",true);
                    editor2.apply();
                    Calendar caly = Calendar.getInstance();
                    caly.setTimeInMillis(sp.getLong("startInterval", 0));
                    Parameters.put("startTime", sdf.format(caly.getTime()));
                    caly.setTimeInMillis(sp.getLong("finishInterval", 0));
                    Parameters.put("endTime", sdf.format(caly.getTime()));
                    Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
                    String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
                    Parameters.put("clientID", sesiondata[2]);
                    Parameters.put("dealerID", sesiondata[1]);
                    Parameters.put("selectionMode", "dates");
                    Parameters.put("apn", "SYRITIA-DROIDBIT");
                    Parameters.put("fcmAppID", sp.getString("UUID", "null"));
                    LoadActivity(Headers, Parameters);
                }
            }else {
                // Offline: the spinner is stopped at once, because no response will arrive to stop
                // it.
                refreshLayout.setRefreshing(false);
            }
            }
        });
        IntentFilter intent= new IntentFilter();
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so crv receives the current state as soon as
        // it is registered. onDestroy unregisters it.
        registerReceiver(crv, intent);
        backs = findViewById(R.id.backs_b);
        backs.setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshitems);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // setOnRefreshListener keeps only the last listener set, so this is the one in effect.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {if (isNetworkAvailable()){
                if (data !=null){
                    if (data.size() >= 1) {
                        updateActivity();
                    }
                }else {
                long intervaloTiempo2 = Calendar.getInstance().getTime().getTime();
                SharedPreferences.Editor editor2 = sp.edit();
                editor2.putLong("finishInterval", intervaloTiempo2);
                editor2.putLong("startInterval", intervaloTiempo2 - DateUtils.DAY_IN_MILLIS);
                editor2.putBoolean("waitingconnect",false);
                editor2.putBoolean("modeblock",true);
                editor2.apply();
                Calendar caly = Calendar.getInstance();
                caly.setTimeInMillis(sp.getLong("startInterval", 0));
                Parameters.put("startTime", sdf.format(caly.getTime()));
                caly.setTimeInMillis(sp.getLong("finishInterval", 0));
                Parameters.put("endTime", sdf.format(caly.getTime()));
                Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
                String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
                Parameters.put("clientID", sesiondata[2]);
                Parameters.put("dealerID", sesiondata[1]);
                Parameters.put("selectionMode", "dates");
                Parameters.put("apn", "SYRITIA-DROIDBIT");
                Parameters.put("fcmAppID", sp.getString("UUID", "null"));
                LoadActivity(Headers, Parameters);
                }
            }else {
                refreshLayout.setRefreshing(false);
            }
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public BroadcastReceiver crv=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treated as offline when the system reports no connectivity, or when the extra info
            // names an unknown Wi-Fi network.
            boolean nointernet=intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String extraInfo=intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
            if (nointernet|(extraInfo!=null && extraInfo.contains("<unknown ssid>"))){
                connectstart=false;
                Toast.makeText(getApplicationContext(),"SIN CONEXION A INTERNET",Toast.LENGTH_LONG).show();
                // Clears only the field. The running AsyncTask is not cancelled and keeps its
                // loop.
                if (geotask!=null){
                    if (geotask.getStatus()== AsyncTask.Status.RUNNING){
                        geotask=null;
                    }
                }
            }else {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    // Entered only after connectstart has been cleared, that is, after a loss or
                    // after the first sticky broadcast. connectstart is never set back to true, so
                    // every later connected broadcast takes this branch again.
                    if (!connectstart){
                        // Hides the empty-result panel that LoadActivity shows, and resets the
                        // realtime node so a stale value does not start geocoding.
                        RelativeLayout RL=findViewById(R.id.headerandnotifications);
                        RL.setVisibility(View.GONE);
                        resetrtdb();
                        // True only when onCreate started offline and no load has cleared the flag
                        // since. The 24 hours ending now are loaded, so the window matches what
                        // onCreate would have sent.
                        if (sp.getBoolean("waitingconnect", false)) {
                            long intervaloTiempo2 = Calendar.getInstance().getTime().getTime();
                            SharedPreferences.Editor editor2 = sp.edit();
                            editor2.putLong("finishInterval", intervaloTiempo2);
                            editor2.putLong("startInterval", intervaloTiempo2 - DateUtils.DAY_IN_MILLIS);
                            editor2.putBoolean("waitingconnect",false);
                            editor2.putBoolean("modeblock",true);
                            editor2.apply();
                            Calendar caly = Calendar.getInstance();
                            caly.setTimeInMillis(sp.getLong("startInterval", 0));
                            Parameters.put("startTime", sdf.format(caly.getTime()));
                            caly.setTimeInMillis(sp.getLong("finishInterval", 0));
                            Parameters.put("endTime", sdf.format(caly.getTime()));
                            Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
                            String[] sesiondata = sp.getString("sesion_data", "not_sesion").split(",");
                            Parameters.put("clientID", sesiondata[2]);
                            Parameters.put("dealerID", sesiondata[1]);
                            Parameters.put("selectionMode", "dates");
                            Parameters.put("apn", "SYRITIA-DROIDBIT");
                            Parameters.put("fcmAppID", sp.getString("UUID", "null"));
                            LoadActivity(Headers, Parameters);
                            Toast.makeText(getApplicationContext(), "CONEXION ESTABLECIDA", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getApplicationContext(), "CONEXION ESTABLECIDA", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        // The first connected broadcast, delivered on registration, only clears
                        // the flag.
                        connectstart=false;
                    }
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        // The receiver is unregistered first. The realtime listener is removed only if LoadRTDB
        // has created it, because myRef is set at the same time.
        unregisterReceiver(crv);
        if (chismoso!=null){
            myRef.removeEventListener(chismoso);
        }
        resetvalues();
        super.onDestroy();
    }
    /**
     * Resets the older-day counter and removes the stored start and end date fields. It also
     * clears the static calendars held by dialogperiod, so another screen does not see this
     * visit's values.
     */
    public void resetvalues(){
        SharedPreferences.Editor eddite=sp.edit();
        eddite.putInt("countUpdate",0);
        eddite.remove("yearofdatestart");
        eddite.remove("monthofdatestart");
        eddite.remove("dayofdatestart");
        eddite.remove("hourofdatestart");
        eddite.remove("minuteofdatestart");
        eddite.apply();
        eddite.remove("yearofdateEnd");
        eddite.remove("monthofdateEnd");
        eddite.remove("dayofdateEnd");
        eddite.remove("hourofdateEnd");
        eddite.remove("minuteofdateEnd");
        eddite.apply();
        dialogperiod.myCalendar=null;
        dialogperiod.mycalendarEnd=null;
    }

    /**
     * Sends pars as the JSON body with the shared Headers. A non-null response is handled as a
     * first load. A null response removes the header and footer and shows the empty message panel.
     */
    public void LoadActivity(HashMap<String,String> set,final HashMap<String, String> pars ) {
        String url = URL + "Vehicle/getActivity";
        Response.Listener<ActivityModel> ReqWSact = new Response.Listener<ActivityModel>() {
            @Override
            public void onResponse(ActivityModel response) {
                if (response != null) {
                    filterdata(response,1);
                    // Stops the spinner when this load was started by pull-to-refresh; for the
                    // onCreate load it is not spinning.
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                }else{
                    if (refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    listActivity.removeFooterView(footerView);
                    listActivity.removeHeaderView(HeaderView);
                    notresults.setText("Sin resultados en ultimas 24 horas  :(");
                    RelativeLayout RL=findViewById(R.id.headerandnotifications);
                    RL.setVisibility(View.VISIBLE);
                }
            }
        };
        Response.ErrorListener errorid = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is appended to the toast, and the spinner is stopped so refresh
                // can be tried again.
                Toast.makeText(getApplicationContext(), "ERROR AL CARGAR 24 HORAS" + error.toString(), Toast.LENGTH_LONG).show();
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }
        };
        Reques = new GsonRequest<ActivityModel>(Request.Method.POST, url, ActivityModel.class, Headers, ReqWSact, errorid, new JSONObject(pars));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
    }
    /**
     * Fetches from one second after finishInterval up to now. For example, a newest entry at
     * 10:00:00 gives a startTime of 10:00:01.
     */
    public void updateActivity(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long intervaloTiempo2=sp.getLong("finishInterval",0);
        calforupdate = Calendar.getInstance();
        calforupdate.setTimeInMillis(intervaloTiempo2+DateUtils.SECOND_IN_MILLIS);
        String firsday = sdf.format(calforupdate.getTime());
        calforupdate = Calendar.getInstance();
        String toyear=sdf.format(calforupdate.getTime());
        // Cleared first so no key from an earlier window remains; all keys are then written again.
        Parameters.clear();
        Parameters.put("startTime", firsday);
        Parameters.put("endTime", toyear);
        Parameters.put("deviceID", sp.getString("CurrentVehicle","notvehicle"));
        String[] sesiondata=sp.getString("sesion_data","not_sesion").split(",");
        Parameters.put("clientID", sesiondata[2]);
        Parameters.put("dealerID", sesiondata[1]);
        Parameters.put("selectionMode", "dates");
        Parameters.put("apn", "SYRITIA-DROIDBIT");
        Parameters.put("fcmAppID", sp.getString("UUID", "null"));
        String url = URL + "Vehicle/getActivity";
        Response.Listener<ActivityModel> ReqWSact = new Response.Listener<ActivityModel>() {
            @Override
            public void onResponse(ActivityModel response) {
                if (response != null) {
                    calforupdate=null;
                    // Newer events go in at the top as action 3. A null response only stops the
                    // spinner.
                    filterdata(response,3);
                }else{
                    refreshLayout.setRefreshing(false);
                    calforupdate=null;
                }
            }
        };
        Response.ErrorListener errorid = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "ERROR AL OBTENER ACTUALIZACION DE EVENTOS: " + error.toString(), Toast.LENGTH_LONG).show();
                // calforupdate stays set here, because only the response listener clears it.
                refreshLayout.setRefreshing(false);
            }
        };
        Reques = new GsonRequest<ActivityModel>(Request.Method.POST, url, ActivityModel.class, Headers, ReqWSact, errorid, new JSONObject(Parameters));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
    }

    /**
     * Each call requests one day older than the last; see the note on startInterval below.
     */
    public void loadMore() {
        long intervaloTiempo2 = sp.getLong("startInterval", 0);
        // startInterval is 0 only when it was never stored. Nothing is sent, and the button stays
        // disabled.
        if (intervaloTiempo2 != 0) {
            Parameters.clear();
            Calendar caly = Calendar.getInstance();
            caly.setTimeInMillis(sp.getLong("startInterval", 0));
            String toyear = sdf.format(caly.getTime());
            // Requests the 24 hours before startInterval. startInterval then moves
            // back by the same amount, so each call reaches one more day back.
            caly.setTimeInMillis(sp.getLong("startInterval", 0) - DateUtils.DAY_IN_MILLIS);
            String firsday = sdf.format(caly.getTime());
            SharedPreferences.Editor editor2 = sp.edit();
            // startInterval is moved as soon as the request is queued, before any reply arrives.
            editor2.putLong("startInterval", intervaloTiempo2 - DateUtils.DAY_IN_MILLIS);
            editor2.apply();
            Parameters.put("startTime", firsday);
            Parameters.put("endTime", toyear);
            Parameters.put("deviceID", sp.getString("CurrentVehicle","notvehicle"));
            String[] sesiondata=sp.getString("sesion_data","not_sesion").split(",");
            Parameters.put("clientID", sesiondata[2]);
            Parameters.put("dealerID", sesiondata[1]);
            Parameters.put("selectionMode", "dates");
            Parameters.put("apn", "SYRITIA-DROIDBIT");
            Parameters.put("fcmAppID", sp.getString("UUID", "null"));
            String url = URL + "Vehicle/getActivity";
            Response.Listener<ActivityModel> ReqWSact = new Response.Listener<ActivityModel>() {
                @Override
                public void onResponse(ActivityModel response) {
                    if (response != null) {
                        // Entries found: appended as action 2, and filterdata advances
                        // countUpdate.
                        filterdata(response,2);
                    } else {
                        // An empty day counts as one step and the next older day is requested at
                        // once. For example, countUpdate 12 followed by two empty days becomes 13,
                        // then 14. A third empty reply then hits the else branch, which removes
                        // the footer and shows the no-more-results toast.
                        int conts = sp.getInt("countUpdate", 0);
                        if (conts < 14) {
                            SharedPreferences.Editor editor2 = sp.edit();
                            editor2.putInt("countUpdate", conts + 1);
                            editor2.apply();
                            bridgeforload();
                        } else {
                            listActivity.removeFooterView(footerView);
                            Toast.makeText(getApplicationContext(),"No hay más resultados",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            };
            Response.ErrorListener errorid = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only the button is re-enabled, so the user can try again.
                    btnLoadMore.setEnabled(true);
                }
            };
            Reques = new GsonRequest<ActivityModel>(Request.Method.POST, url, ActivityModel.class, Headers, ReqWSact, errorid, new JSONObject(Parameters));
            MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
        }
    }
    /**
     * Re-entry point used when a day comes back empty.
     */
    public void bridgeforload(){
        loadMore();
    }
    /**
     * actionget 1 builds a new list, 2 appends an older day, and any other value prepends newer
     * events. Each branch reads DateTime through fixed offsets: year 0-3, month 5-6 (minus 1,
     * because Calendar months start at 0), day 8-9, hour 11-12, minute 14-15, second 17-18.
     * DateTime therefore needs at least 19 characters laid out that way.
     */
    public void filterdata(ActivityModel response,int actionget){
        SharedPreferences.Editor editor = sp.edit();
        if (actionget==1){
        if (data!=null){data=null;}
        // The footer is added once, while modeblock is set. The load button is looked up and wired
        // only after the footer is attached.
        if (sp.getBoolean("modeblock",false)) {
            if (listActivity.getFooterViewsCount()==0) {
                listActivity.addFooterView(footerView, FOOTER, true);
                btnLoadMore = ActivityVeinticuatro.this.findViewById(R.id.btnloader);
                btnLoadMore.setOnClickListener(ActivityVeinticuatro.this);
            }
        }
        if (listActivity.getHeaderViewsCount()==0) {
            listActivity.addHeaderView(HeaderView);
        }
        // response.Response must hold at least one entry, because get(0) follows. After the
        // reversal, the response's last entry sits at index 0.
        data= new ArrayList<ActivityModel.Responseobj>(Arrays.asList(response.Response));
        Collections.reverse(data);
        String fecha=data.get(0).DateTime;
        Calendar caly = Calendar.getInstance();
        caly.set(Integer.parseInt(fecha.substring(0,4))
        ,Integer.parseInt(fecha.substring(5,7))-1,
                Integer.parseInt(fecha.substring(8,10)),
                Integer.parseInt(fecha.substring(11,13)),
                Integer.parseInt(fecha.substring(14,16)),
                Integer.parseInt(fecha.substring(17,19)));
        // The index-0 entry's time becomes finishInterval, the point from which updateActivity
        // continues.
        editor.putLong("finishInterval",caly.getTimeInMillis());
        editor.apply();
        adapter=new ActivityAdapter(getApplicationContext(), R.layout.viewactivity, data);
        listActivity.setAdapter(adapter);
        // Stores the token that Geotask puts in its request path, then starts watching the
        // realtime node for the signal to begin.
        if (response.geoRequired){
            editor.putString("currentGeoToken",response.geoToken);
            editor.apply();
            LoadRTDB();
        }
    }else if (actionget==2){
        ArrayList<ActivityModel.Responseobj> dataadd = new ArrayList<ActivityModel.Responseobj>(Arrays.asList(response.Response));
        Collections.reverse(dataadd);
        // fechaini is the time of the current last row of the list. fechafin is the time of the
        // first row about to be appended, which is the older day's last response entry after the
        // reversal.
        String fecha=data.get(data.size() - 1).DateTime;
        Calendar caly = Calendar.getInstance();
        caly.set(Integer.parseInt(fecha.substring(0,4))
                ,Integer.parseInt(fecha.substring(5,7))-1,
                Integer.parseInt(fecha.substring(8,10)),
                Integer.parseInt(fecha.substring(11,13)),
                Integer.parseInt(fecha.substring(14,16)),
                Integer.parseInt(fecha.substring(17,19)));
        long fechaini=caly.getTimeInMillis();
        String fechadata1=dataadd.get(0).DateTime;
        caly.set(Integer.parseInt(fechadata1.substring(0,4))
                ,Integer.parseInt(fechadata1.substring(5,7))-1,
                Integer.parseInt(fechadata1.substring(8,10)),
                Integer.parseInt(fechadata1.substring(11,13)),
                Integer.parseInt(fechadata1.substring(14,16)),
                Integer.parseInt(fechadata1.substring(17,19)));
        long fechafin=caly.getTimeInMillis();
        // The subtraction and division are done on longs, so minutes are truncated before the
        // value becomes a double. For example, 150000 ms gives 2, and the field is set to "2.0".
        double differencetime=(fechaini- fechafin)/DateUtils.MINUTE_IN_MILLIS;
        // The gap is stored on the new first row: as drivingTime when its event name contains
        // "RUN", otherwise as iddleTime.
        if (dataadd.get(0).eventName.contains("RUN")){
            dataadd.get(0).drivingTime=String.valueOf(differencetime);
        }else {
            dataadd.get(0).iddleTime=String.valueOf(differencetime);
        }
        for (ActivityModel.Responseobj resposeobject : dataadd) {
            data.add(resposeobject);
        }
        adapter.notifyDataSetChanged();
        if (response.geoRequired){
            editor.putString("currentGeoToken",response.geoToken);
            editor.apply();
            LoadRTDB();
        }
        // Both branches add one; the else branch sets 1 when the counter was 0. Reaching 14
        // removes the footer, ending paging. When geoRequired is set, the button stays disabled
        // until Geotask finishes.
        if (sp.getInt("countUpdate", 0) != 0) {
            int conta = sp.getInt("countUpdate", 0) + 1;
            editor.putInt("countUpdate", conta);
            editor.apply();
            if (conta == 14) {
                listActivity.removeFooterView(footerView);
            }
            if (!response.geoRequired){
                btnLoadMore.setEnabled(true);
            }
        } else {
            editor.putInt("countUpdate", 1);
            editor.apply();
            if (!response.geoRequired){
                btnLoadMore.setEnabled(true);
            }
        }
    }else {
        ArrayList<ActivityModel.Responseobj> dataupdate = new ArrayList<ActivityModel.Responseobj>(Arrays.asList(response.Response));
        // fechafinant is the time of the current index-0 row. fechafin is the time of the first
        // entry in the update.
        String fecha=data.get(0).DateTime;
        Calendar caly = Calendar.getInstance();
        caly.set(Integer.parseInt(fecha.substring(0,4))
                ,Integer.parseInt(fecha.substring(5,7))-1,
                Integer.parseInt(fecha.substring(8,10)),
                Integer.parseInt(fecha.substring(11,13)),
                Integer.parseInt(fecha.substring(14,16)),
                Integer.parseInt(fecha.substring(17,19)));
        long fechafinant=caly.getTimeInMillis();
        String fechadata1=dataupdate.get(0).DateTime;
        caly.set(Integer.parseInt(fechadata1.substring(0,4))
                ,Integer.parseInt(fechadata1.substring(5,7))-1,
                Integer.parseInt(fechadata1.substring(8,10)),
                Integer.parseInt(fechadata1.substring(11,13)),
                Integer.parseInt(fechadata1.substring(14,16)),
                Integer.parseInt(fechadata1.substring(17,19)));
        long fechafin=caly.getTimeInMillis();
        // The minutes from the old top row to the first newer event are stored on that old top
        // row. The same truncating long division applies.
        double differencetime=(fechafin - fechafinant)/DateUtils.MINUTE_IN_MILLIS;
        if (data.get(0).eventName.contains("RUN")){
            data.get(0).drivingTime=String.valueOf(differencetime);
        }else {
            data.get(0).iddleTime=String.valueOf(differencetime);
        }
        for (ActivityModel.Responseobj resposeobject : dataupdate) {
            // Inserting each entry at index 0 reverses the update, so the update's last entry ends
            // up at index 0.
            data.add(0, resposeobject);
        }
        String timel=dataupdate.get(dataupdate.size() - 1).DateTime;
        Calendar caly2 = Calendar.getInstance();
        caly2.set(Integer.parseInt(timel.substring(0,4))
                ,Integer.parseInt(timel.substring(5,7))-1,
                Integer.parseInt(timel.substring(8,10)),
                Integer.parseInt(timel.substring(11,13)),
                Integer.parseInt(timel.substring(14,16)),
                Integer.parseInt(timel.substring(17,19)));
        // finishInterval moves to that new index-0 entry, so the next refresh starts after it.
        editor.putLong("finishInterval",caly2.getTimeInMillis());
        editor.apply();
        adapter.notifyDataSetChanged();
        // Redraws the rows already on screen, whose positions have all moved down.
        listActivity.invalidateViews();
        refreshLayout.setRefreshing(false);
        if (response.geoRequired){
            editor.putString("currentGeoToken",response.geoToken);
            editor.apply();
            LoadRTDB();
        }
    }
        }
    /**
     * Pages through geocoder results on a background thread, one GET at a time, and copies each
     * reference text into the events whose nRecord matches. The loop in doInBackground waits for
     * each reply before requesting again. The page state is read there and written by the response
     * callbacks, so the shared flags are volatile.
     */
    private class Geotask extends AsyncTask<Void,Integer,Boolean> {
        /**
         * Pages still to fetch. Set from totalPages on the first reply and decremented after each
         * page.
         */
        volatile int countpages=0;
        /**
         * True until the first reply or error, so the loop runs at least once before countpages is
         * known.
         */
        volatile boolean start=true;
        String token;
        String url;
        /**
         * Set by either callback to end the wait for the current page, and reset before the next
         * request.
         */
        volatile boolean succes=false;
        GeocoderModel.geoObject[] datageo;
        SharedPreferences.Editor edit = sp.edit();
        Geotask(){
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            // For example, totalPages 3: the first reply sets countpages to 3 and it drops to 2.
            // Two more passes bring it to 0, and the loop ends after three requests.
            try { while (countpages>0 || start) {
                Log.e("REPORTER","START GEOCODING");
                // The token is read again on each pass. Each pass sends a GET to the same path,
                // with Parameters as the body.
                token=sp.getString("currentGeoToken",null);
                url=URL+"geocoder/getFile/"+token;
                Reques = new GsonRequest<GeocoderModel>(Request.Method.GET, url, GeocoderModel.class, Headers, new Response.Listener<GeocoderModel>() {
                    @Override
                    public void onResponse(GeocoderModel response) {
                        Gson objetojson= new Gson();
                        datageo=response.Response;
                        String geo=objetojson.toJson(response.Response);
                        Log.e("MOVILDATA",objetojson.toJson(data));
                        Log.e("GEODATA",geo);
                        Log.e("REPORTER","Numero de geocodificaciones: "+ datageo.length);
                        // Only the first reply sets the page count; later replies just count down.
                        if (start){countpages=response.totalPages;}
                        int counter=0;
                        for (GeocoderModel.geoObject elementGeo: datageo){
                           // nRecord from the geocoder may list several record numbers separated
                           // by commas. Each part is matched against every loaded event's own
                           // nRecord, so one reference can fill several rows.
                           if (elementGeo.nRecord.contains(",")) {
                               String[] particion=elementGeo.nRecord.split(",");
                               for (int i=0;i<particion.length;i++){
                                   // Every loaded row is checked, so duplicate nRecord values in
                                   // data all receive the reference.
                                   for(ActivityModel.Responseobj elementActivity : data){
                                       if (elementActivity.nRecord.equals(particion[i])){
                                           counter++;
                                           elementActivity.Location=elementGeo.Referencia;
                                       }
                                   }
                               }
                           }else{
                               // A single record number is compared with every loaded row in the
                               // same way.
                               for(ActivityModel.Responseobj elementActivity : data){
                                   if (elementActivity.nRecord.equals(elementGeo.nRecord)){
                                       counter++;
                                       elementActivity.Location=elementGeo.Referencia;
                                   }
                                   }
                               }
                            }
                        Log.e("REPORTER","Numero de elementos modificados: "+ counter);
                        // countpages is decremented before succes is set, so the loop condition
                        // already sees the new count when the wait ends.
                        countpages--;
                        succes=true;
                        start=false;
                        }
                },new  Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("REPORTER","OCURRIO ERROR AL CONSUMIR GEOCODIFICACION"+error.toString());
                        // A failed page ends paging, so the wait below ends too.
                        countpages=0;
                        start=false;
                        succes=true;
                    }
                }, new JSONObject(Parameters));
                MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
                // Espera activa hasta que llegue la respuesta de la pagina solicitada
                while (!succes){
                    if (countpages>0) {
                        Log.e("REPORTER","PROCESANDO GEOCODIFICACION "+url+"\ncontador: "+countpages);
                    }else {
                        Log.e("REPORTER","ESPERANDO RESPUESTA DE: "+url);
                    }
                }
                // Reset so the next page's wait blocks until its own callback runs.
                succes=false;
            }
            }catch (Exception o){
                // Any exception ends the loop, and the method still returns true below.
                Log.e("ERROR REPORTER",o.toString());
            }
            return true;
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(Boolean result){
            // result is always true, because doInBackground returns true on every path.
            if (result) {
                Log.e("REPORTER","GEOCODER FINALIZADO");
                // Re-enables the load button that filterdata left disabled for a geoRequired
                // response.
                btnLoadMore.setEnabled(true);
            }
            // Redraws the rows so the Location values written during paging are shown.
            adapter.notifyDataSetChanged();
            SharedPreferences.Editor editor = sp.edit();
            // The literal string "null" is stored rather than the key being removed.
            editor.putString("currentGeoToken","null");
            editor.apply();
            cleartask();
        }
        @Override
    protected void onCancelled(){
        }
    }
}
