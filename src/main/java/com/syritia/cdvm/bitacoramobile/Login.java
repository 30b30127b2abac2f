/*
 * Login screen that signs a customer in against two servers in turn. A stored sesion_data skips
 * the form and opens home or SearchVehicle, depending on whether CurrentVehicle is stored.
 * Otherwise Access checks the email and password and posts them to the url_tg server. On a null
 * reply or an "Invalid user" error, SearchCorrectAcces posts the same parametros and Headers to
 * the url_syritia server. A success from either server stores the session and opens SearchVehicle,
 * while error dialogs that arrive while the screen is stopped are saved as pending_notID and shown
 * by onStart.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class Login extends AppCompatActivity implements View.OnClickListener{

    EditText txtUser,txtPassword;
    Button btnAcceder;
    ImageView imgPerfil;
    Context context;
    private AlertDialog showresponse;
    HashMap<String, String> parametros,Headers;
    private ProgressDialog waiting;
    public static String URL;
    /**
     * Shared preferences from adminclas, holding the session, the pending-dialog flags and
     * CurrentVehicle.
     */
    private static SharedPreferences sp ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp=adminclas.getsharedpref();

        if (sp.getString("sesion_data","notdata") != "notdata"){
            if (sp.getString("CurrentVehicle","null")!="null"){
                startActivity(new Intent(this,home.class));
                // finish() does not end this method, so the layout below is still built before the
                // activity closes.
                finish();
            }else{
                startActivity(new Intent(this,SearchVehicle.class));
                finish();
            }


        }
        context=this;

        // Login.this is passed because CameraHelper casts its context to an Activity.
        CameraHelper cameraHelper=new CameraHelper(Login.this);
        cameraHelper.checkpermission();

        setContentView(R.layout.login_layout);

        LoadControls();
    }


    public void LoadControls(){

        waiting=new ProgressDialog(this);
        txtUser=findViewById(R.id.txtuser);
        txtPassword=findViewById(R.id.txtpassword);
        btnAcceder=findViewById(R.id.btnacceder);
        btnAcceder.setOnClickListener(this);
        imgPerfil=findViewById(R.id.perfil);
    }

    public void Access(){

        String pass=txtPassword.getText().toString();

        if(isValidEmail(txtUser.getText())){

            // matches("") is true only for an empty string, so a password made of spaces passes.
            if (pass.matches("")){

                makeDialogs("CREDENCIALES INVALIDAS","Ingrese contraseña valida");
                return;
            }

        }else{
            makeDialogs("CREDENCIALES INVALIDAS","Ingrese un correo valido");
            return;
        }

        // Kept in waiting so each listener can dismiss it when a reply or error arrives.
        waiting= ProgressDialog.show(this,"Conectando...","Espere un momento",true);

        // Kept in fields because SearchCorrectAcces reuses them, so Access must run first; the
        // password travels under the key "token".
        parametros = new HashMap<>();
        parametros.put("email",txtUser.getText().toString());
        parametros.put("token",txtPassword.getText().toString());

        Headers = new HashMap<>();
        Headers.put("Content-Type", "application/json");

        URL=getResources().getString(R.string.url_tg);
        // Both servers use the same "user/getLogin" path under different base URLs from resources.
        String url=URL+"user/getLogin";
        GsonRequest<objresponselogin> request = new GsonRequest<objresponselogin>(
                Request.Method.POST,
                url,
                objresponselogin.class,
                Headers,
                new Response.Listener<objresponselogin>() {
                    @Override
                    public void onResponse(objresponselogin response) {
                        if (response != null){
                            try {
                                if(waiting.isShowing()){
                                    waiting.dismiss();
                                }

                                // Only the first accessCollection entry decides; Master and Dealer
                                // accounts are refused and the button is enabled again.
                                if (response.accessCollection[0].Level.equals("Master")| response.accessCollection[0].Level.equals("Dealer")){
                                    Toast.makeText(getApplicationContext(),"ACCESO PERMITIDO SOLO A CLIENTES",Toast.LENGTH_LONG).show();
                                    btnAcceder.setEnabled(true);
                                    return;
                                }

                                SharedPreferences.Editor editor = sp.edit();
                                // Saved as userName,Dealer,Client,Account from the first entry of
                                // each array; an empty array throws and ends in the catch's toast.
                                editor.putString("sesion_data",response.User[0].userName+","+response.accessCollection[0].Dealer+","+response.accessCollection[0].Client+","+response.accessCollection[0].Account);
                                // masterpass holds what adminclas.hashpass returns for the
                                // password and a new random UUID, and parametros is cleared right
                                // after.
                                editor.putString("masterpass",adminclas.hashpass(parametros.get("token"),UUID.randomUUID().toString()));
                                // Numclient records which server accepted the login: 1 for url_tg,
                                // 2 for url_syritia.
                                editor.putInt("Numclient",1);

                                parametros.clear();
                                editor.commit();
                                startActivity(new Intent(getApplicationContext(),SearchVehicle.class));
                                finish();
                            }catch (Exception ex){
                                Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_LONG).show();
                            }

                        }else {

                            // A null parsed reply is treated like an unknown user and retried on
                            // the second server.
                            SearchCorrectAcces();
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(waiting.isShowing()){
                        waiting.dismiss();
                    }

                    // Drops the first and last byte of the error body before comparing. A missing
                    // networkResponse or a body under two bytes throws and is shown as a toast.
                    byte[] htmlBodyBytes = new byte[error.networkResponse.data.length-2];
                    System.arraycopy(error.networkResponse.data, 1, htmlBodyBytes, 0, error.networkResponse.data.length-2);
                    String result = new String(htmlBodyBytes);
                    // Only an exact "Invalid user" moves on to the second server; any other text
                    // goes to ShowErrorLogin.
                    if(result.equals("Invalid user")){

                        SearchCorrectAcces();

                    }else{
                        ShowErrorLogin(result);
                    }

                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        },new JSONObject(parametros));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(request);

    }

    public void SearchCorrectAcces(){

        // Second attempt, reached only from Access's listeners, so parametros and Headers still
        // hold that attempt's values.
        URL=getResources().getString(R.string.url_syritia);
        String url=URL+"user/getLogin";
        GsonRequest<objresponselogin> request = new GsonRequest<objresponselogin>(
                Request.Method.POST,
                url,
                objresponselogin.class,
                Headers,
                new Response.Listener<objresponselogin>() {
                    @Override
                    public void onResponse(objresponselogin response) {
                        try {
                            if(waiting.isShowing()){
                                waiting.dismiss();
                            }

                            if (response.accessCollection[0].Level.equals("Master")|response.accessCollection[0].Level.equals("Dealer")){
                                Toast.makeText(getApplicationContext(),"ACCESO PERMITIDO SOLO A CLIENTES",Toast.LENGTH_LONG).show();
                                btnAcceder.setEnabled(true);
                                return;
                            }
                            SharedPreferences.Editor editor = sp.edit();

                            editor.putString("sesion_data",response.User[0].userName+","+response.accessCollection[0].Dealer+","+response.accessCollection[0].Client+","+response.accessCollection[0].Account);
                            editor.putString("masterpass",adminclas.hashpass(parametros.get("token"),UUID.randomUUID().toString()));
                            editor.putInt("Numclient",2);
                            parametros.clear();
                            editor.commit();
                            startActivity(new Intent(getApplicationContext(),SearchVehicle.class));
                            finish();

                        }catch (Exception ex){
                            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_LONG).show();
                        }

                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    if(waiting.isShowing()){
                        waiting.dismiss();
                    }
                    byte[] htmlBodyBytes = new byte[error.networkResponse.data.length-2];

                    System.arraycopy(error.networkResponse.data, 1, htmlBodyBytes, 0, error.networkResponse.data.length-2);

                    String result = new String(htmlBodyBytes);

                    // Here every error text, including "Invalid user", goes to ShowErrorLogin,
                    // since no further server is tried.
                    ShowErrorLogin(result);

                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        },new JSONObject(parametros));
        MyConnection.getInstance(getApplicationContext()).addToRequestQue(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the screen as not visible so ShowErrorLogin saves its dialog instead of showing
        // it.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pending_notification",true);
        editor.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pending_notification",false);
        // 1 means invalid password and 2 means invalid user, as saved by ShowErrorLogin; 0 means
        // nothing is pending.
        int id=sp.getInt("pending_notID",0);
        if(id != 0){
            if(id==1){
                makeDialogs("CREDENCIALES INVALIDAS","Contraseña invalida");
                editor.putInt("pending_notID",0);
            }else if(id==2){
                makeDialogs("CREDENCIALES INVALIDAS","Usuario invalido");
                editor.putInt("pending_notID",0);
            }
        }
        editor.commit();
        // btnAcceder is set by LoadControls in onCreate, which runs before onStart.
        btnAcceder.setEnabled(true);
    }
    public void ShowErrorLogin(String err){

        // Case-insensitive, so "INVALID USER" also matches; at most one of the two results can be
        // zero.
        int resultado1 = err.compareToIgnoreCase("Invalid user");
        int resultado2 = err.compareToIgnoreCase("Invalid credentials");

        // Errores desconocidos no se muestran ni reactivan el boton
        if (resultado1 != 0 && resultado2 != 0){
            return;
        }

        switch (resultado1){
            case 0:
                // While the screen is stopped, the dialog is deferred as pending_notID 2 for
                // onStart to show.
                if(!sp.getBoolean("pending_notification",false)){
                    makeDialogs("CREDENCIALES INVALIDAS","Usuario invalido");
                }else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("pending_notID",2);
                    editor.commit();
                }

            break;

        }
        switch (resultado2){
            case 0:
                if(!sp.getBoolean("pending_notification",false)){
                    makeDialogs("CREDENCIALES INVALIDAS","Contraseña invalida");
                }else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("pending_notID",1);
                    editor.commit();
                }
                break;
        }
        btnAcceder.setEnabled(true);
    }

    public final static boolean isValidEmail(CharSequence cs) {
        // TextUtils.isEmpty also accepts null, so an empty or null text fails before the pattern
        // is tried.
        return !TextUtils.isEmpty(cs) && Patterns.EMAIL_ADDRESS.matcher(cs).matches();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnacceder:
             if(isNetworkAvailable()){
                 // Access returns after queuing the request, before any reply arrives.
                 btnAcceder.setEnabled(false);
                 Access();
                 btnAcceder.setEnabled(true);
             }else{
                 makeDialogs("ERRROR DE CONEXION","Sin conexion a internet, Intente de nuevo");
             }

             break;
        }
    }
    public void makeDialogs(String title,String mensaje) {

        // Uses the context field set in onCreate, so this must not run before onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(mensaje);
        builder.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showresponse = null;
                // Closing the dialog enables the login button again.
                btnAcceder.setEnabled(true);

            }
        });
        showresponse = builder.create();
        showresponse.show();
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
