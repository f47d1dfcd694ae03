/*
 * List adapter showing one row per ServerEntry with its name, URL, expiry date and an online or
 * offline marker. The expiry comes from "M3UPreferences" keyed by the server name. The marker is
 * online only for the server whose name matches the last-activated name in
 * "Server_Activated_Playlist_Pref". Rows are reused through convertView, so every field is set on
 * each call to keep recycled rows from showing another server's values.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.model.ServerEntry;

import com.staff.faciltv.R;

import java.util.Vector;

public class ServerListAdapter extends BaseAdapter
{
    public Vector<ServerEntry> servers;
    public LayoutInflater inflater;
    public Context context;

    public ServerListAdapter(Context context,
                             Vector<ServerEntry> servers)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.servers = servers;
    }

    @Override
    public int getCount()
    {
        return servers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return servers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, so a server's id changes if the list is reordered or an
        // earlier entry is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflating with a null parent means the root view's layout_* attributes in
            // server_item are not applied.
            convertView = inflater.inflate(R.layout.server_item, null);
        }

        ServerEntry server = servers.get(position);

        TextView serverText = (TextView) convertView
                .findViewById(R.id.server_text);
        TextView serverUrl = (TextView) convertView
                .findViewById(R.id.server_url);
        TextView serverExpiry = (TextView) convertView
                .findViewById(R.id.server_expiry);
        TextView serverOnlineStatus = (TextView) convertView
                .findViewById(R.id.server_online_status);
        TextView serverOfflineStatus = (TextView) convertView
                .findViewById(R.id.server_offline_status);

        // Appending to an empty builder turns a null name or URL into the text "null" instead of
        // throwing.
        serverText.setText(new StringBuilder().append("").append(server.name)
                .toString());
        serverUrl.setText(
                new StringBuilder().append("").append(server.url).toString());
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("M3UPreferences", 0);
        // Expiry dates are keyed by the server name, as SettingsActivity writes them. A missing
        // or empty entry clears the text, which matters for recycled rows.
        String serverAccountExpirationDate = sharedPreferences
                .getString(server.name, "");
        if (!serverAccountExpirationDate.isEmpty())
        {
            serverExpiry.setText(
                    "Expiry Date: " + serverAccountExpirationDate);
        }
        else
        {
            serverExpiry.setText("");
        }

        serverOnlineStatus.setVisibility(View.GONE);
        serverOfflineStatus.setVisibility(View.GONE);
        // Both preference files are read on every getView call, so a change to the activated name
        // shows as soon as rows are redrawn.
        SharedPreferences sharedPreferences1 = context
                .getSharedPreferences("Server_Activated_Playlist_Pref", 0);
        String last_server = sharedPreferences1
                .getString("Server_Activated_Playlist_Pref_Name", "");
        // A row counts as online only when the stored last-activated name equals this server's
        // name exactly. An empty stored value marks every server offline.
        if (!(last_server != null && !last_server.isEmpty() && last_server
                .equals(server.name)))
        {
            serverOnlineStatus.setVisibility(View.GONE);
            serverOfflineStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            serverOnlineStatus.setVisibility(View.VISIBLE);
            serverOfflineStatus.setVisibility(View.GONE);
        }

        return convertView;
    }
}
