package common.Moreapp.manager;

import android.content.Context;

import com.velteno.callernameannouncer.pro.R;

import common.Moreapp.model.SponsorAdItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the sponsor apps from the sponsor-ads server named by R.string.sponsor_ads_url.
 */
public class AdsSpotManager {

    /**
     * Downloads and parses the JSON array of sponsor apps; throws when the server can't be reached,
     * answers with an error or sends something that is no such array.
     */
    public static ArrayList<SponsorAdItem> getSponsorAdsList(Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.sponsor_ads_url)).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Sponsor ads server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            JSONArray items = new JSONArray(body.toString("UTF-8"));
            ArrayList<SponsorAdItem> list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                list.add(new SponsorAdItem(item.getString("title"), item.getString("category"), item.getString("iconurl"), item.getString("redirectLink")));
            }
            return list;
        } finally {
            connection.disconnect();
        }
    }
}
