/*
 * The application object sets up app-wide services at startup: a font override through FontLoader
 * and Mobile Ads initialisation. It keeps a static reference to itself so other code can reach a
 * single lazily created Volley request queue.
 */
package com.braradex.mossi9a_3indama_tofakir.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.braradex.mossi9a_3indama_tofakir.utils.FontLoader;

public class StarterApplication extends Application {

    public static final String TAG = StarterApplication.class
            .getSimpleName();

    private RequestQueue requestQueue;
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static StarterApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FontLoader.overrideFont(getApplicationContext(), "SERIF", "fonts/Braradex.otf");
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    }

    public static synchronized StarterApplication getInstance() {
        return instance;
    }

    /**
     * Created on first use from the application context, so the queue is not tied to any activity.
     * Later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so all queued requests can be cancelled together with
        // Volley's cancelAll(TAG).
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
