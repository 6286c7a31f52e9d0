package dk.velberel.bnet.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import dk.velberel.bnet.api.image.LocalImageLoader;

/**
 * The app's one Volley request queue and image loader, and the session token of the logged-in user.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    /**
     * Null until setToken is called.
     */
    private String token;

    private VolleySingleton(Context context) {
        // The application context is kept rather than the caller's, so this process-wide queue
        // never holds an Activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new LocalImageLoader(requestQueue);
    }

    /**
     * Synchronized so two threads cannot each build a separate queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton(ApplicationContext.getAppContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** Cancels every request still waiting for its answer (when the user leaves a screen or logs out). */
    public void cancelPendingRequests() {
        // The filter matches every request, so requests made by any screen are cancelled.
        requestQueue.cancelAll(request -> true);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
