package com.syritia.cdvm.bitacoramobile;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue. Geotask adds its requests from a background thread, so the
 * instance is created under a lock.
 */
public class MyConnection {

    private static MyConnection instance;
    private final RequestQueue requestQueue;

    private MyConnection(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyConnection getInstance(Context context) {
        if (instance == null) {
            instance = new MyConnection(context);
        }
        return instance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
