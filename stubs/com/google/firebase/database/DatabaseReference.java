// Stand-in for Firebase Realtime Database's DatabaseReference: a path whose value is read with the REST API (GET <databaseUrl>/<path>.json).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DatabaseReference {
    private final String databaseUrl;
    private final String path;

    DatabaseReference(String databaseUrl, String path) {
        this.databaseUrl = databaseUrl;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(databaseUrl, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /**
     * Reads the node once, in the background, and hands the snapshot (or the error) to listener on
     * the main thread; later changes of the node are not followed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No database URL, or a failed read: the listener is told the read was cancelled.
                DataSnapshot snapshot = null;
                if (databaseUrl != null) {
                    try {
                        snapshot = new DataSnapshot(new JSONTokener(read()).nextValue());
                    } catch (Exception e) {
                        // The read failed: snapshot stays null.
                    }
                }
                final DataSnapshot result = snapshot;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onCancelled(new DatabaseError());
                        } else {
                            listener.onDataChange(result);
                        }
                    }
                });
            }
        }, "FirebaseDatabase").start();
        return listener;
    }

    private String read() throws IOException {
        String base = databaseUrl.endsWith("/") ? databaseUrl.substring(0, databaseUrl.length() - 1) : databaseUrl;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path + ".json").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
