/*
 * Shows the vehicle activity log kept in shared preferences as JSON, then fills in place names for
 * its entries. onCreate reads the stored model only when a network is up and the stored message
 * says READY. filterdata puts the entries into the list in reverse of the stored order and, when
 * the model asks for geocoding, saves its token and calls LoadRTDB. LoadRTDB listens on a Firebase
 * node keyed by the stored UUID; a long enough value there makes launchgeo stop listening, reset
 * the node and start Geotask. Geotask fetches geocoding pages on a background thread, writes each
 * Location into the shared data list, then refreshes the adapter and clears the token.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class bitacoraActivity extends AppCompatActivity implements View.OnClickListener{

    public ListView listActivity;
    /**
     * The list behind adapter; Geotask's response listener edits its items in place, so this list
     * and the adapter must stay the same objects until onPostExecute refreshes the view.
     */
    ArrayList<ActivityModel.Responseobj> data;
    public ActivityAdapter adapter;
    Context context;
    TextView sindatos;
    ImageView backs;


    GsonRequest Reques;
    /**
     * Headers and Parameters go with every geocoding request, Parameters as the JSONObject
     * argument; nothing in this class adds entries to either.
     */
    HashMap<String,String> Headers = new HashMap<String,String>();
    HashMap<String,String> Parameters = new HashMap<String,String>();
    SharedPreferences sp;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Base URL picked in loadControls; Geotask appends "geocoder/getFile/" and the token to it.
     */
    public String urlGeotask;

    DatabaseReference myRef;
    /**
     * Set together with myRef in LoadRTDB, so a non-null value here means myRef is set as well,
     * which onDestroy relies on.
     */
    ValueEventListener chismoso;

    Activity currentActivity;

    Geotask geotask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bitacora_activity);


        // Must come before loadControls, which reads Numclient through sp.
        sp = adminclas.getsharedpref();

        loadControls();
        boolean networkAvailable = isNetworkAvailable();
        context = this;

        currentActivity = this;

        SharedPreferences.Editor edit = sp.edit();
        // The countUpdate reset and any waitingconnect flag are written only when edit.apply()
        // runs at the end of onCreate.
        edit.putInt("countUpdate", 0);

        sindatos.setVisibility(View.GONE);
        // isNetworkAvailable needs a network that is connected now, so with none the screen only
        // records waitingconnect and loads nothing.
        if(!networkAvailable)
        {
            edit.putBoolean("waitingconnect",true);
        }
        else
        {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if(activeNetwork.isConnectedOrConnecting()){
                    //Show that the network is OK
                    String msg = sp.getString("msg","null");
                    // The stored "msg" must contain READY before the stored "data" JSON is read;
                    // with the default "null" the no-data label and a toast are shown instead.
                    if(msg.contains("READY")){

                        sindatos.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        // Type 1 is the only case filterdata acts on.
                        ActivityModel activityModel = gson.fromJson(sp.getString("data",""),ActivityModel.class);

                        filterdata(activityModel, 1);

                    }
                    else{

                        sindatos.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(),"SIN DATOS",Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    //show a toast that mobile data or wifi is not available
                    Toast.makeText(getApplicationContext(),"SIN CONEXIÓN",Toast.LENGTH_LONG).show();
                }
            }
        }

        edit.apply();
    }

    public void loadControls()
    {
        listActivity = findViewById(R.id.listaActividad);

        // Tapping a row opens the maps app centred on that record, with a pin label built from its
        // event and location.
        listActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String Event = "";
                    String loc = "";
                    if (data.get(position).eventName.contains("RUN")) {
                        Event = "Evento: Movimiento;";
                    } else {
                        Event = "Evento: Detenido;";
                    }

                    // Locations of three characters or fewer count as missing; "#" is replaced
                    // because in a URI it would start a fragment and cut off the rest of the
                    // label.
                    if (data.get(position).Location.length() > 3) {
                        loc = " Ubicación: " + data.get(position).Location.replace("#", "Num ");
                    } else {
                        loc = " Sin referencia";
                    }

                    // Example: Lat 19.4, Lon -99.1, eventName "RUN", Location "Av 5 #12" gives
                    // geo:19.4,-99.1?q=19.4,-99.1(Evento: Movimiento; Ubicación: Av 5 Num 12).
                    Uri gmmIntentUri = Uri.parse("geo:" + data.get(position).Lat + "," + data.get(position).Lon + "?q=" + data.get(position).Lat + "," + data.get(position).Lon + "(" + Event + loc + ")");
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    // resolveActivity gives null when no installed app of that package handles the
                    // intent, so a toast is shown rather than calling startActivity, which would
                    // throw.
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {
                        Toast.makeText(getApplicationContext(), "No cuenta con alguna aplicación para realizar la tarea", Toast.LENGTH_LONG).show();
                    }

            }
        });

        sindatos = findViewById(R.id.sindatos);
        backs = findViewById(R.id.backs);
        backs.setOnClickListener(this);


        // Numclient 1 selects url_tg. Any other value, including the default 0, selects url_syritia.
        if(sp.getInt("Numclient",0)==1)
        {
            urlGeotask = getResources().getString(R.string.url_tg);
        }
        else
        {
            urlGeotask = getResources().getString(R.string.url_syritia);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; any other view sent here is ignored.
        switch (v.getId())
        {
            case R.id.backs:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }

    @Override
    protected void onDestroy() {
        // The place listener goes with the screen.
        if(chismoso != null)
        {
            myRef.removeEventListener(chismoso);
        }
        super.onDestroy();
    }

    /**
     * Returns true only for a network connected now, not one still connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Type 1 copies Response.Response into a new ArrayList so it can be reversed, and replaces the
     * adapter on each call; any other type does nothing.
     */
    public void filterdata(ActivityModel Response, int type)
    {
        SharedPreferences.Editor edit = sp.edit();
        if(type==1) {
            if(data!=null)
            {
                data = null;
            }

            data = new ArrayList<>(Arrays.asList(Response.Response));

            Collections.reverse(data);
            adapter = new ActivityAdapter(getApplicationContext(), R.layout.viewactivity, data);
            listActivity.setAdapter(adapter);

            if(Response.geoRequired)
            {

                // Applied right away because Geotask reads currentGeoToken from preferences, not
                // from Response.
                edit.putString("currentGeoToken",Response.geoToken);
                edit.apply();

                LoadRTDB();
            }
        }


    }

    ///ESCUCHA EL CAMBIO DE ESTADO EN FIREBASE
    ///TAREA ASINCRONA PARA DECODIFICAR LOS DATOS DE GPS

    public void LoadRTDB()
    {
        FirebaseDatabase DB = FirebaseDatabase.getInstance();
        String uuid = sp.getString("UUID","null");
        // The path is fixed apart from the UUID; with no UUID stored, the literal "null" becomes
        // the child key.
        myRef = DB.getReference("UTRAX").child("SYRITIA-DROIDBIT").child(uuid).child("RespuestaNLP");

        chismoso = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Every change to the node, including the first value delivered when the listener
                // is attached, goes to launchgeo.
                String msg = dataSnapshot.getValue(String.class);
                launchgeo(msg);
            }

            @Override
            public void onCancelled(DatabaseError er) {


            }
        };

        myRef.addValueEventListener(chismoso);

    }
    public void launchgeo(String msg)
    {
        // Values of six characters or fewer are ignored, such as the five-character "EMPTY" this
        // method writes back, so the reset itself starts no task.
        if(msg != null && msg.length()>6)
        {
            // Removed before the write, so later changes to the node start no further Geotask;
            // nothing in this class adds the listener back.
            myRef.removeEventListener(chismoso);
            myRef.setValue("EMPTY");
            geotask = new Geotask();
            geotask.execute();
        }
    }

    public void cleartask()
    {
        geotask=null;
    }

    private class Geotask extends AsyncTask<Void,Integer,Boolean>
    {

        /**
         * Pages still to fetch, set from totalPages by the first response; these flags are written
         * by the Volley listeners and read by the waiting loop, hence volatile.
         */
        volatile int countpages=0;
        SharedPreferences.Editor edit;
        GeocoderModel.geoObject[] datageo;
        /**
         * True until the first response or error, so the outer loop makes at least one request.
         */
        volatile boolean start = true;

        String url,token;
        volatile boolean succes = false;

        Geotask()
        {
            edit = sp.edit();
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Void... params) {

            try{
                // Example with totalPages 3: the first response sets countpages to 3 and
                // decrements it to 2, and two more responses bring it to 0, so three requests are
                // made; with totalPages 0 it drops to -1 and the loop ends after one request.
                while(countpages>0 || start) {

                    Log.e("REPORTER", "START GEOCODING");
                    // The token and URL are the same for every page.
                    token = sp.getString("currentGeoToken", null);
                    url = urlGeotask + "geocoder/getFile/" + token;

                    Reques = new GsonRequest<GeocoderModel>(Request.Method.GET, url, GeocoderModel.class, Headers,
                            new Response.Listener<GeocoderModel>() {

                                @Override
                                public void onResponse(GeocoderModel geocoderModel) {

                                    Gson gson = new Gson();

                                    datageo = geocoderModel.Response;
                                    String geodata = gson.toJson(geocoderModel.Response);

                                    Log.e("MOVILDATA",gson.toJson(data));
                                    Log.e("GEODATA",geodata);
                                    Log.e("REPORTER", "Numero de geocodificaciones: "+datageo.length);



                                    if (start) {
                                        // Only the first page sets the count; later pages only
                                        // decrement it.
                                        countpages = geocoderModel.totalPages;
                                    }


                                    // countset is used only for the log line below.
                                    int countset=0;
                                    for (GeocoderModel.geoObject geo : datageo) {

                                        // One geocoding entry can cover several records. For
                                        // example, "12,15" is split into "12" and "15", and each
                                        // piece matches the item with that same nRecord.
                                        if (geo.nRecord.contains(",")) {

                                            String[] division = geo.nRecord.split(",");

                                            for (int i = 0; i < division.length; i++) {

                                                // Every item with a matching nRecord is updated, so
                                                // duplicates all get the same reference.
                                                for (ActivityModel.Responseobj item : data) {

                                                    if (item.nRecord.equals(division[i])) {
                                                        countset++;
                                                        item.Location = getset(geo.Referencia);
                                                    }
                                                }
                                            }

                                        } else {

                                            for (ActivityModel.Responseobj item : data) {

                                                if (item.nRecord.equals(geo.nRecord)) {
                                                    countset++;
                                                    item.Location = getset(geo.Referencia);

                                                }
                                            }
                                        }
                                    }

                                    Log.e("REPORTER","Numero de elementos modificados: "+countset);
                                    countpages--;

                                    succes = true;
                                    start = false;

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            Log.e("REPORTER","OCURRIO ERROR AL CONSUMIR GEOCODIFICACION"+volleyError.toString());
                            // A failed page ends paging, so the wait below ends too.
                            countpages = 0;
                            start = false;
                            succes = true;

                        }
                    }, new JSONObject(Parameters));

                    // The listeners above set succes when this request completes or fails.
                    MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);


                    // Holds this background thread until a listener sets succes, so pages are
                    // fetched one at a time.
                    while (!succes) {

                        if (countpages > 0) {
                            Log.e("REPORTER", "PROCESANDO GEOCODIFICACION " + url+"\ncontador: " + countpages);
                        } else {
                            Log.e("REPORTER", "ESPERANDO RESPUESTA DE: " + url);
                        }
                    }
                    // Reset so the next page's wait starts over.
                    succes = false;
                }
            }
            catch(Exception e)
            {
                // Any exception ends the paging loop early; doInBackground returns true on every
                // path, so onPostExecute still logs and refreshes.
                Log.e("ERROR REPORTER",e.toString());
            }

            return true;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                Log.e("REPORTER","GEOCODER FINALIZADO");
            }
            // Runs on the main thread, so the list now shows the Locations written during the
            // task.
            adapter.notifyDataSetChanged();

            edit = sp.edit();
            // Stores the literal "null" once the task ends; filterdata writes a fresh token before
            // LoadRTDB can start another task.
            edit.putString("currentGeoToken","null");
            edit.apply();

            // Drops the reference to the finished task.
            cleartask();
        }


        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Returns Ref unchanged; every Location assignment in Geotask goes through it.
     */
    public String getset(String Ref)
    {
        return Ref;
    }

}
