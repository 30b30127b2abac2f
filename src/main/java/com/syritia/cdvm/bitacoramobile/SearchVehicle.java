/*
 * Lists the vehicles the server returns for the logged-in account, lets the user narrow them by
 * text and stores the chosen one before moving on to home. onCreate wires the views and a
 * connectivity receiver, picks the base URL and then either loads at once or, when there is no
 * connection, sets the shared preference flag "waitingconVehicle" so the receiver loads once the
 * network returns. LoadVehicles posts the account IDs, sorts the reply by Device and hands it to
 * VehiclesAdapter, whose filter the text box drives. Tapping a row writes Device, Nick and
 * placeholder driver strings to shared preferences, starts home and finishes this activity.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

//-- esta clase permite buscar los vehiculos desde servidor y enlistarlos para su uso en esta actividad se permite observar y recalcar lo diferentes tipos de clases populares que podemos usar
//en servicios web, por ejemplo se hace uso del tipo gson (json, para la transmision de datos), y otra de volley (para el encolamiento y envio de peticiones a servidor), aqui se puede
//observar que la peticion se hace con el tipado establecido, sin necesidad de realizar un parseo consecuente ya que eso ahora es parte de las clases gson que se usan.
public class SearchVehicle extends AppCompatActivity implements View.OnClickListener{

    ListView ListVehicles;
    /**
     * Replaced by a new sorted list on every successful response, and the adapter is built on that
     * same list object.
     */
    static ArrayList<vehicle> ListaVehiculos;
    EditText EtFilter;
    VehiclesAdapter adapter;
    ProgressBar InitialLoader;
    SharedPreferences sp;
    Context context;

    FloatingActionButton fab;

    /**
     * Gson target for each element of the response array; only the JSON keys "Device" and "Nick"
     * are mapped.
     */
    class vehicle{
        @SerializedName("Device")
        String Device;
        @SerializedName("Nick")
        String Nick;

        public vehicle(){}
    }

    /**
     * Set by LoadConfigureWs and read by LoadVehicles, so LoadConfigureWs must run first.
     */
    public static String URL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vehicle);
        LoadControls();
        // sp has to be assigned before LoadConfigureWs and LoadVehicles, because both read it.
        sp = adminclas.getsharedpref();
        LoadConfigureWs();
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network and a network that is not connected are handled the same way: the
        // loader is hidden and the deferred-load flag is set for the receiver.
        if(network!=null){
            if(network.isConnected()){

                LoadVehicles();
            }else{

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("waitingconVehicle",true);
                editor.commit();
                InitialLoader.setVisibility(View.GONE);

            }

        }else{


            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("waitingconVehicle",true);
            editor.commit();
            InitialLoader.setVisibility(View.GONE);

        }
        // context is only read in the response listener of LoadVehicles, which Volley delivers
        // later on the main thread, so setting it after the request is queued still comes before
        // that use.
        context = this;
    }

    public BroadcastReceiver crv = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();

            if(network!=null){
                // This check accepts connecting as well as connected, while onCreate requires
                // isConnected.
                if(network.isConnectedOrConnecting()){
                    // Loads only when onCreate deferred the load, then clears the flag so later
                    // connectivity changes do not reload the list.
                    if( sp.getBoolean("waitingconVehicle",false)){
                        LoadVehicles();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("waitingconVehicle",false);
                        editor.commit();
                    }


                }
            }
        }
    };

    /**
     * Numclient 1 selects url_tg; any other value, including the missing-key default 0, selects
     * url_syritia.
     */
    private void LoadConfigureWs(){

        if(sp.getInt("Numclient",0) == 1){
            URL = getResources().getString(R.string.url_tg);
        }else{
            URL = getResources().getString(R.string.url_syritia);
        }
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.flotante){

            // Pairs with the scroll listener: jumping back to the top also hides the button that
            // offered the jump.
            ListVehicles.smoothScrollToPosition(0);
            fab.setVisibility(View.INVISIBLE);
        }
    }


    public void LoadControls() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(crv,filter);
        fab = findViewById(R.id.flotante);
        fab.setOnClickListener(this);

        InitialLoader = findViewById(R.id.initialloader);
        ListVehicles = findViewById(R.id.listvehicles);
        ListVehicles.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                // i is the first visible row index, so the button appears once row 4 or later
                // reaches the top and hides again at row 3.
                if(i>=4){
                    fab.setVisibility(View.VISIBLE);
                }else{
                    fab.setVisibility(View.INVISIBLE);
                }
            }
        });
        ListVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences.Editor editor = sp.edit();
                // getItem reads the adapter's current, possibly filtered list, so i matches the
                // row the user actually tapped.
                editor.putString("CurrentVehicle", adapter.getItem(i).Device);
                editor.putString("CurrentNick",adapter.getItem(i).Nick);
                // These driver fields get fixed placeholder texts here, which the adapfornav
                // header then shows as the driver name.
                editor.putString("username","Nombre de conductor");
                editor.putString("nolicencia","No de licencia");
                editor.putString("vigenlicencia","Vigencia");
                editor.putString("tipolicencia","Tipo de licencia");
                editor.commit();
                startActivity(new Intent(getApplicationContext(),home.class));
                finish();
            }
        });
        EtFilter = findViewById(R.id.txtfilter);
        EtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence currentText, int i, int i1, int i2) {
                try{
                    // adapter is null until the first response arrives, so text typed before then
                    // filters nothing and is not applied to the list once it loads.
                    if(adapter!=null){
                        adapter.getFilter().filter(currentText);
                    }

                }catch (Exception ex){}
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void LoadVehicles(){

        InitialLoader.setVisibility(View.VISIBLE);
        // Expects at least four comma-separated fields; for example "x,D1,C2,A3" sends dealerID
        // D1, clientID C2 and accountID A3, and index 0 is not used.
        String[] usar = sp.getString("sesion_data","notdata").split(",");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dealerID", usar[1]);
        params.put("clientID", usar[2]);
        params.put("accountID", usar[3]);
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");

        String url = URL + "Vehicle/SearchVehicle";
        // POST with the params map as a JSON body; the listener receives an already typed vehicle
        // array.
        GsonRequest<vehicle[]> gs = new GsonRequest<vehicle[]>(
                    Request.Method.POST,
                    url,
                    vehicle[].class,
                    headers,
                    new Response.Listener<vehicle[]>() {
                        @Override
                        public void onResponse(vehicle[] response) {

                            InitialLoader.setVisibility(View.GONE);

                            ListaVehiculos = new ArrayList<vehicle>(Arrays.asList(response));
                            Collections.sort(ListaVehiculos, new Comparator<vehicle>() {
                                @Override
                                public int compare(vehicle o1, vehicle o2) {
                                    // Plain String ordering by Device, so "A10" sorts before "A9".
                                    return o1.Device.compareTo(o2.Device);
                                }
                            });
                            adapter = new VehiclesAdapter(context,R.layout.vehicleview,ListaVehiculos);
                            ListVehicles.setAdapter(adapter);
                            InitialLoader.setVisibility(View.GONE);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Shows the Volley error text and hides the loader; the list and
                            // adapter stay as they were.
                            Toast.makeText(getApplicationContext(),error.toString(),Toast.LENGTH_LONG).show();
                            InitialLoader.setVisibility(View.GONE);
                        }
                    },
                new JSONObject(params)
                );
            MyConnection.getInstance(getApplicationContext()).addToRequestQue(gs);
    }



    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in LoadControls.
        unregisterReceiver(crv);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; the launcher's home screen is
        // brought to the front instead.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory( Intent.CATEGORY_HOME );
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }
}
