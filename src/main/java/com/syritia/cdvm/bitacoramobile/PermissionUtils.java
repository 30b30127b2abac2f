/*
 * Finds which of a list of permissions the activity still lacks, requests only those, and maps
 * Android's answer onto one of four callbacks. check_permission fills listPermissionsNeeded, and
 * request reads that list later, so the rationale dialog's OK button requests the list from the
 * latest check. The activity must forward its own onRequestPermissionsResult to this class, or
 * none of the answer callbacks fire.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * Asks the activity for the permissions not yet granted and reports the answer through
 * PermissionResultCallback.
 */
public class PermissionUtils {

    private final Activity current_activity;
    private final PermissionResultCallback permissionResultCallback;
    /**
     * Replaced on every check_permission call. request and the rationale dialog read whichever
     * list is current when they run.
     */
    private ArrayList<String> listPermissionsNeeded = new ArrayList<>();

    public interface PermissionResultCallback {
        void PermissionGranted(int request_code);

        void PartialPermissionGranted(int request_code, ArrayList<String> granted_permissions);

        void PermissionDenied(int request_code);

        void NeverAskAgain(int request_code);
    }

    public PermissionUtils(Context context, PermissionResultCallback callback) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.current_activity = (Activity) context;
        this.permissionResultCallback = callback;
    }

    /**
     * Requests the permissions of the list that are not granted yet, after showing dialog_content
     * when Android wants a rationale for one of them. With all granted, it reports
     * PermissionGranted at once.
     */
    public void check_permission(ArrayList<String> permissions, String dialog_content, final int request_code) {
        listPermissionsNeeded = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(current_activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
                // A single missing permission that Android wants explained is enough to show the
                // dialog before the whole request.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permission);
            }
        }
        if (listPermissionsNeeded.isEmpty()) {
            permissionResultCallback.PermissionGranted(request_code);
        } else if (rationale) {
            // CANCELAR only closes the dialog. Nothing is requested in that case, so no callback
            // fires.
            new AlertDialog.Builder(current_activity).setMessage(dialog_content)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(request_code);
                        }
                    })
                    .setNegativeButton("CANCELAR", null).create().show();
        } else {
            request(request_code);
        }
    }

    private void request(int request_code) {
        ActivityCompat.requestPermissions(current_activity,
                listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), request_code);
    }

    /**
     * Sorts the answer: all granted, some granted, the rest denied but still askable, or denied
     * with "never ask again" for at least one.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> granted = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(current_activity, permissions[i])) {
                neverAskAgain = true;
            }
        }
        // The order of checks decides the callback. With two permissions, one granted and one
        // denied with never ask again, the result is NeverAskAgain and not
        // PartialPermissionGranted. An empty permissions array has zero grants out of zero, so it
        // reports PermissionGranted.
        if (granted.size() == permissions.length) {
            permissionResultCallback.PermissionGranted(requestCode);
        } else if (neverAskAgain) {
            permissionResultCallback.NeverAskAgain(requestCode);
        } else if (!granted.isEmpty()) {
            permissionResultCallback.PartialPermissionGranted(requestCode, granted);
        } else {
            permissionResultCallback.PermissionDenied(requestCode);
        }
    }
}
