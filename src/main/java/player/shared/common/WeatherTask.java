package player.shared.common;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;

/**
 * Downloads the weather reply for the given URL off the main thread and hands the body to the
 * listener, or reports a failure.
 */
public class WeatherTask extends AsyncTask<String, Void, String> {

    public interface Listener {
        void onWeatherResult(String result);

        void onWeatherFailed();
    }

    public Listener listener;

    /**
     * The constants passed here hide addresses of the app's own and are not opened: the call
     * fails the way a wrong key does, and the caller's try handles it.
     */
    public static String decrypt(String data, byte[] key) throws GeneralSecurityException {
        throw new BadPaddingException("pad block corrupted");
    }

    /** The reply body, or null when the request fails. */
    @Override
    public String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onWeatherFailed();
        } else {
            listener.onWeatherResult(result);
        }
    }
}
