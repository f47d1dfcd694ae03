package app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley queue that the screens share. It is made on first use from the application
 * context, so it outlives the activity that asked first, and made again for a new application.
 */
public class RequestQueueSingleton {

    private static RequestQueueSingleton instance;

    private final Context applicationContext;

    private final RequestQueue requestQueue;

    private RequestQueueSingleton(Context context) {
        applicationContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(applicationContext);
    }

    public static synchronized RequestQueueSingleton getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new RequestQueueSingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
