/*
 * Downloads a JSON promo list over HTTP on a worker thread, turns its data array into AppList
 * objects, stores the raw text in preferences and delivers the list on the UI thread. Parsing
 * comes before storing, so only text that yields a full list replaces what is kept.
 */
package oblevo.easytouchv.parser;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import oblevo.easytouchv.activity.MyPhotoThemeActivity;

/**
 * Fetches and parses the promo list: {"data": [{"app_name", "app_image", "app_url"}, …]}.
 */
public class AppListJSONParser {
    private static final String TAG = "AppListJSONParser";

    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists);

        void OnAppListReceivedExit(ArrayList<AppList> appLists);
    }

    /**
     * Requests the list off the main thread. A response that parses is kept under "exit_json" for
     * offline use and handed to the activity, which must be an AppListListener, on the main
     * thread. A failed request or bad JSON calls nothing.
     */
    public void SelectAllAppsExit(final Activity activity, final String url) {
        // Each call starts a new thread that keeps a reference to the activity until the request
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = download(url);
                    final ArrayList<AppList> appLists = SetAppListPropertiesFromJSONArray(new JSONObject(response).getJSONArray("data"));
                    // Reached only after every item parsed, so bad JSON never overwrites the kept
                    // copy.
                    PreferencesUtils.getInstance(activity).setPrefString("exit_json", response);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((AppListListener) activity).OnAppListReceivedExit(appLists);
                        }
                    });
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "SelectAllAppsExit: " + e);
                }
            }
        }).start();
    }

    /**
     * Any item missing one of the three keys throws, which discards the whole list rather than
     * skipping that item; an empty array gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jArray) throws JSONException {
        ArrayList<AppList> appLists = new ArrayList<>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject app = jArray.getJSONObject(i);
            appLists.add(new AppList(app.getString("app_name"), app.getString("app_image"), app.getString("app_url")));
        }
        return appLists;
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException, which the caller treats like a
            // network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MyPhotoThemeActivity.copyStream(connection.getInputStream(), out);
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, releasing the connection.
            connection.disconnect();
        }
    }
}
