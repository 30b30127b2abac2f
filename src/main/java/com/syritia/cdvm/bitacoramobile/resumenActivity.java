/*
 * Shows a summary table of the current trip and asks a web service for the vehicle's activity
 * since the trip's start. onCreate resets a counter, picks the base URL, and when the network is
 * up builds the request parameters from values kept in the shared preferences `sp`. LoadActivity
 * sends them as the JSON body of a POST, and its callbacks call summary or viajeporcomenzar to
 * fill `listaResumen`. summary adds up driving and idle minutes, stores them as text in `sp`, and
 * reads them back as table rows. loadControls must run first, because onCreate and summary use the
 * views it looks up.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class resumenActivity extends AppCompatActivity implements View.OnClickListener{

    Context context;
    Activity currentActivity;
    DatabaseReference myRef;

    TextView resumen, sindatos;
    ImageView backto, zooms;
    SharedPreferences sp;

    /**
     * Static, so it is shared by every instance; LoadConfigureWs sets it and LoadActivity appends
     * the endpoint path to it.
     */
    public static String URL;
    /**
     * Passed as the request headers; nothing in this class adds entries.
     */
    HashMap<String, String> Headers = new HashMap<>();
    /**
     * Filled by onCreate and sent as the JSON body of the activity request.
     */
    HashMap<String, String> Parameters = new HashMap<>();

    GsonRequest Reques;
    public ListView listaResumen;
    /**
     * Formats both ends of the request window as year/month/day with 24-hour time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Holds the response entries of the latest summary call that ran with Validador 1.
     */
    ArrayList<ActivityModel.Responseobj> data;
    public resumenAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resumen);
        // Must come before the visibility calls below, which would otherwise use null views.
        loadControls();

        // Must be set before LoadConfigureWs, which reads Numclient from it.
        sp = adminclas.getsharedpref();
        boolean networkAvailable = isNetworkAvailable();
        context = this;
        currentActivity = this;
        // This editor collects countUpdate and, with no network, waitingconnect; it is applied
        // only once, at the end of onCreate.
        SharedPreferences.Editor editSP = sp.edit();
        editSP.putInt("countUpdate", 0);
        sindatos.setVisibility(View.GONE);
        zooms.setVisibility(View.GONE);

        LoadConfigureWs();

        if(!networkAvailable){

            editSP.putBoolean("waitingconnect", true);
        }else{

            // A second check, on the application context: the toast below appears only when an
            // active network exists but is neither connected nor connecting.
            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if(networkInfo!= null){
                if(networkInfo.isConnectedOrConnecting()){

                    //inicio y fin de intervals
                    // The request window ends now, in epoch milliseconds.
                    long finishInterval = Calendar.getInstance().getTime().getTime();
                    SharedPreferences.Editor editInterval = sp.edit();
                    editInterval.putLong("finishInterval", finishInterval);

                    // With no stored startDate the window starts at epoch 0.
                    long startInterval = sp.getLong("startDate", 0);

                    // A start later than now means the trip has not begun, so the table shows zero
                    // hours and no request is sent.
                    if(startInterval > finishInterval){

                        viajeporcomenzar();
                        Toast.makeText(getApplicationContext(), "VIAJE POR COMENZAR", Toast.LENGTH_LONG).show();
                    }else{

                        // finishInterval (put above) and startInterval are applied together here;
                        // apply updates the in-memory preferences at once, so the reads just below
                        // see these values.
                        editInterval.putLong("startInterval", startInterval);
                        editInterval.putBoolean("waitingconnect", false);
                        editInterval.putBoolean("modeblock", true);
                        editInterval.apply();

                        Calendar start = Calendar.getInstance();
                        start.setTimeInMillis(sp.getLong("startInterval", 0));
                        Parameters.put("startTime", sdf.format(start.getTime()));

                        Calendar end = Calendar.getInstance();
                        end.setTimeInMillis(sp.getLong("finishInterval", 0));
                        Parameters.put("endTime", sdf.format(end.getTime()));

                        Parameters.put("deviceID", sp.getString("CurrentVehicle", "notvehicle"));
                        String sesiondata = sp.getString("sesion_data", "not_sesion");
                        // The session string must hold at least three comma-separated fields:
                        // index 1 is the dealer and index 2 the client. The default "not_sesion"
                        // splits into one field, so derivedata[2] throws
                        // ArrayIndexOutOfBoundsException.
                        String[] derivedata = sesiondata.split(",");

                        Parameters.put("clientID", derivedata[2]);
                        Parameters.put("dealerID", derivedata[1]);
                        Parameters.put("selectionMode", "dates");
                        Parameters.put("apn", "SYRITIA-DROIDBIT");
                        Parameters.put("fcmAppID", sp.getString("UUID", "null"));

                        // Sends the request asynchronously; the table is filled later, in the
                        // callbacks.
                        LoadActivity(Headers, Parameters);
                    }
                }else{

                    Toast.makeText(getApplicationContext(), "SIN CONEXIÓN", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Only this editor's changes are written here; editInterval was applied separately.
        editSP.apply();

    }

    /**
     * Numclient 1 selects url_tg; any other value, including the default 0, selects url_syritia. URL
     * is static, so the choice is shared by every instance.
     */
    private void LoadConfigureWs(){

        if(sp.getInt("Numclient", 0) == 1){
            URL = getResources().getString(R.string.url_tg);

        }else{
            URL = getResources().getString(R.string.url_syritia);
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network that is fully connected; connecting does not
        // count.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void loadControls(){

        resumen = findViewById(R.id.resumen);
        backto = findViewById(R.id.backto);
        backto.setOnClickListener(this);
        zooms = findViewById(R.id.zooms);
        zooms.setOnClickListener(this);
        sindatos = findViewById(R.id.nodatas);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.backto:
                onBackPressed();
                break;
            case R.id.zooms:
                startActivity(new Intent(this, bitacoraActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends this activity after the default back handling.
        finish();
    }

    public void LoadActivity(HashMap<String, String> Header, HashMap<String, String> Params){

        // URL must already have been set by LoadConfigureWs.
        String url = URL + "Vehicle/getActivity";

        // GsonRequest parses the reply into ActivityModel; the parameter map becomes the JSON
        // request body.
        Reques = new GsonRequest<ActivityModel>(
                Request.Method.POST,
                url,
                ActivityModel.class,
                Headers,
                new Response.Listener<ActivityModel>() {
                    @Override
                    public void onResponse(ActivityModel response) {

                        if(response != null){

                            // Validador 1 makes summary add the driving and idle rows.
                            summary(response, 1);
                            SharedPreferences.Editor editSP = sp.edit();
                            Gson gson = new Gson();
                            // The whole reply is saved as JSON under "data" and committed
                            // synchronously; "msg" is then written by a separate apply on the same
                            // editor.
                            String jsondata = gson.toJson(response);
                            editSP.putString("data", jsondata);
                            editSP.commit();
                            editSP.putString("msg", "READY");
                            editSP.apply();
                            sindatos.setVisibility(View.GONE);
                        }else{

                            // A "servicio" value containing "no" marks a vehicle with no trip: the
                            // no-data label is shown. Any other value shows the trip table with
                            // zero hours.
                            if(sp.getString("servicio", "null").contains("no")){

                                Toast.makeText(getApplicationContext(), "SIN VIAJE ASIGNADO", Toast.LENGTH_LONG).show();
                                SharedPreferences.Editor editSP = sp.edit();
                                editSP.putString("msg", "SINDATOS");
                                editSP.apply();
                                sindatos.setVisibility(View.VISIBLE);

                            }else{
                                Toast.makeText(getApplicationContext(), "SIN ACTIVIDAD RECIENTE", Toast.LENGTH_LONG).show();
                                viajeporcomenzar();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "ERROR AL CARGAR LOS DATOS"+error.toString(), Toast.LENGTH_LONG).show();
                    }
                }, new JSONObject(Params));

        // Queued on the shared connection object, built from the application context.
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(Reques);
    }

    public void summary(ActivityModel Response, int Validador)
    {

        // The zoom button stays hidden until a summary is shown.
        zooms.setVisibility(View.VISIBLE);
        SharedPreferences.Editor editSP = sp.edit();

        if(data != null)
        {
            data = null;
        }

        ArrayList<tripModelo> modelo = new ArrayList<>();

       // Only Validador 1 adds the two hour rows; any other value gives the six trip rows alone.
       if (Validador == 1)
        {

            modelo.add(new tripModelo(1, "Fecha de elaboración", sp.getString("fechain", "Desconocido")));
            modelo.add(new tripModelo(2, "Fecha de salida", sp.getString("fechain", "Desconocido")));
            modelo.add(new tripModelo(3, "Fecha de llegada", sp.getString("fechafin", "No especificado")));
            modelo.add(new tripModelo(4, "Origen", sp.getString("origen", "Desconocido")));
            modelo.add(new tripModelo(5, "Destino", sp.getString("destino", "Desconocido")));
            modelo.add(new tripModelo(6, "Ruta", sp.getString("ruta", "Desconocido")));

            // Copies the reply's array into a new list, replacing the previous data.
            data = new ArrayList<ActivityModel.Responseobj>(Arrays.asList(Response.Response));
            int totalDriving = 0, totalIddle = 0;
            for(int i = 0; i < data.size(); i++){

                // Entries whose event name contains "RUN" count as driving; all others count as
                // idle. Times equal to "ND" are skipped, and any other value must parse as a
                // number.
                if(data.get(i).eventName.contains("RUN")){

                    if(!data.get(i).drivingTime.contains("ND")){

                        double Driving = Double.parseDouble(data.get(i).drivingTime);
                        // Each entry is rounded before it is added: two entries of 2.4 give 4, not
                        // 5.
                        totalDriving = totalDriving + (int) Math.round(Driving);
                    }

                }else{

                    if(!data.get(i).iddleTime.contains("ND")){

                        double Iddle = Double.parseDouble(data.get(i).iddleTime);
                        totalIddle = totalIddle + (int) Math.round(Iddle);
                    }

                }
            }

            if(totalDriving != 0){

                // Splits whole minutes into hours and minutes: 135 gives hora 2 and minutos 15,
                // stored as "02hrs 15min". Minutes are not zero-padded here, so 125 gives "02hrs
                // 5min".
                int hora = (totalDriving/60);
                int minutos = (totalDriving - (hora * 60));

                if(hora >= 1){
                    if(hora < 10){

                        editSP = sp.edit();
                        editSP.putString("enmovimiento", "0"+hora+"hrs "+minutos+"min");
                        editSP.apply();
                    }else{

                        editSP = sp.edit();
                        editSP.putString("enmovimiento", hora+"hrs "+minutos+"min");
                        editSP.apply();
                    }
                }else if(totalDriving > 0){

                    if(totalDriving < 10){
                        editSP = sp.edit();
                        editSP.putString("enmovimiento", "00hrs 0"+minutos+"min");
                        editSP.apply();
                    }else{

                        editSP = sp.edit();
                        editSP.putString("enmovimiento", "00hrs "+minutos+"min");
                        editSP.apply();
                    }

                }else{

                    editSP = sp.edit();
                    editSP.putString("enmovimiento", "00hrs 00min");
                    editSP.apply();
                }
            }else{

                editSP = sp.edit();
                editSP.putString("enmovimiento", "00hrs 00min");
                editSP.apply();
            }


            // Idle minutes go through the same formatting as driving minutes, stored under
            // "endetenido".
            if(totalIddle != 0){

                int hora = (totalIddle/60);

                int minutos = (totalIddle-(hora*60));
                if(hora >= 1){
                    if(hora < 10){

                        editSP = sp.edit();
                        editSP.putString("endetenido", "0"+hora+"hrs "+minutos+"min");
                        editSP.apply();
                    }else{

                        editSP = sp.edit();
                        editSP.putString("endetenido", hora+"hrs "+minutos+"min");
                        editSP.apply();
                    }
                }else if(totalIddle > 0){

                    if(totalIddle < 10){
                        editSP = sp.edit();
                        editSP.putString("endetenido", "00hrs 0"+minutos+"min");
                        editSP.apply();
                    }else{
                        editSP = sp.edit();
                        editSP.putString("endetenido", "00hrs "+minutos+"min");
                        editSP.apply();
                    }

                }else{
                    editSP = sp.edit();
                    editSP.putString("endetenido", "00hrs 00min");
                    editSP.apply();
                }

            }else{
                editSP = sp.edit();
                editSP.putString("endetenido", "00hrs 00min");
                editSP.apply();
            }

            // Reads back the strings stored just above; apply has already updated the in-memory
            // values.
            modelo.add(new tripModelo(7, "Horas de manejo", sp.getString("enmovimiento", "null")));
            modelo.add(new tripModelo(8, "Horas de detenido", sp.getString("endetenido", "null")));

        }
        else
        {
            modelo.add(new tripModelo(1, "Fecha de elaboración", sp.getString("fechain", "Desconocido")));
            modelo.add(new tripModelo(2, "Fecha de salida", sp.getString("fechain", "Desconocido")));
            modelo.add(new tripModelo(3, "Fecha de llegada", sp.getString("fechafin", "No especificado")));
            modelo.add(new tripModelo(4, "Origen", sp.getString("origen", "Desconocido")));
            modelo.add(new tripModelo(5, "Destino", sp.getString("destino", "Desconocido")));
            modelo.add(new tripModelo(6, "Ruta", sp.getString("ruta", "Desconocido")));
        }

        // Each call builds a new adapter, replacing the rows shown before.
        listaResumen = findViewById(R.id.listaResumen);
        adapter = new resumenAdapter(getApplicationContext(), R.layout.list_resumen_adapter, modelo);
        listaResumen.setAdapter(adapter);
    }

    /**
     * Shows the eight-row table with both hour rows fixed at zero. It does not read the server
     * reply and leaves the zoom button as it is.
     */
    public void viajeporcomenzar(){

        ArrayList<tripModelo> modelo = new ArrayList<>();

        modelo.add(new tripModelo(1, "Fecha de elaboración", sp.getString("fechain", "Desconocido")));
        modelo.add(new tripModelo(2, "Fecha de salida", sp.getString("fechain", "Desconocido")));
        modelo.add(new tripModelo(3, "Fecha de llegada", sp.getString("fechafin", "No especificado")));
        modelo.add(new tripModelo(4, "Origen", sp.getString("origen", "Desconocido")));
        modelo.add(new tripModelo(5, "Destino", sp.getString("destino", "Desconocido")));
        modelo.add(new tripModelo(6, "Ruta", sp.getString("ruta", "Desconocido")));
        modelo.add(new tripModelo(7, "Horas de manejo", "00hrs 00min"));
        modelo.add(new tripModelo(8, "Horas de detenido", "00hrs 00min"));

        listaResumen = findViewById(R.id.listaResumen);
        adapter = new resumenAdapter(getApplicationContext(), R.layout.list_resumen_adapter, modelo);
        listaResumen.setAdapter(adapter);
    }


    /**
     * One table row: a position number, a title, and the value shown beside it. As a non-static
     * inner class, each instance is tied to a resumenActivity.
     */
    public class tripModelo
    {
        public int ide;
        public String titles;
        public String valu;

        public tripModelo (int i, String Ti, String V)
        {
            ide = i;
            titles = Ti;
            valu = V;
        }
    }
}
