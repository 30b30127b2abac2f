package com.syritia.cdvm.bitacoramobile;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
}
