package com.syritia.cdvm.bitacoramobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The application. It keeps the app's default SharedPreferences, the same ones that dialogperiod,
 * ActivityAdapter and resumenAdapter open through PreferenceManager.
 */
public class adminclas extends Application {

    private static SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public static SharedPreferences getsharedpref() {
        return sp;
    }

    /**
     * The form in which the login password is kept: "salt:hash", the PBKDF2 hash of the password
     * with the salt. A saved form is matched by hashing the typed text with the salt before ":".
     */
    public static String hashpass(String password, String salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
