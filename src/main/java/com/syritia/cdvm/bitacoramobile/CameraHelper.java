/*
 * Asks at run time for camera, external storage read/write and phone-state permissions through
 * PermissionUtils, and receives the outcome through the PermissionResultCallback methods. The host
 * activity must forward its onRequestPermissionsResult here, since only that call reaches
 * PermissionUtils. PermissionGranted is the only place that sets isPermissionGranted, and nothing
 * resets it.
 */
package com.syritia.cdvm.bitacoramobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class CameraHelper implements PermissionUtils.PermissionResultCallback{

    // Variables globales aqui
    private ArrayList<String> permissions=new ArrayList<>();
    private PermissionUtils permissionUtils;
    private boolean isPermissionGranted;
    private Activity current_activity;

    private static final int REQUEST_CHECK_SETTINGS = 2000;
    private static final int PLAY_SERVICES_REQUEST = 1000;

    private Context context;


    /**
     *
     * Inicializar las variables aqui
     *
     * **/

    public CameraHelper(Context context){

        this.context = context;
        // The cast throws ClassCastException unless the context passed in is an Activity.
        this.current_activity = (Activity) context;

        permissionUtils = new PermissionUtils(context,this);

        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

    }

    public void checkpermission(){
        // Requests all four permissions together under request code 1, with the given text as the
        // explanation.
        permissionUtils.check_permission(permissions,"NECESITA PERMISOS DE CAPTURA",1);
    }

    private boolean isPermissionGranted(){
        return isPermissionGranted;
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults){
        // Passes the system result on to PermissionUtils; the callbacks below are this class's
        // side of that exchange.
        permissionUtils.onRequestPermissionsResult(requestCode,permissions, grantResults);
    }

    /**
     *
     * Implementación de metodos de la interfaz PermissionResultCallback
     *
     **/

    @Override
    public void PermissionGranted(int request_code) {
        Log.i("PERMISSION","GRANTED");
        isPermissionGranted = true;
    }

    @Override
    public void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions) {
        Log.i("PERMISSION PARTIALLY","GRANTED");
    }

    @Override
    public void PermissionDenied(int request_code) {
        Log.i("PERMISSION","DENIED");
    }

    @Override
    public void NeverAskAgain(int request_code) {
        Log.i("PERMISSION","NEVER ASK AGAIN");
    }

    private void showToast(String text){
        Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only REQUEST_CHECK_SETTINGS is recognised, and neither of its results changes any state.
        switch (requestCode){
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        //user clicked ok
                        break;
                    case Activity.RESULT_CANCELED:
                        //user clicked cancel
                        break;
                }
                break;
        }

    }



}
