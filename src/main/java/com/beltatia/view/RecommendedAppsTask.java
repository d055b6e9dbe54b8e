/*
 * Fetches a JSON list of apps from the server in the background and reports those that are neither
 * this app nor already installed. doInBackground runs the blocking HTTP request. onPostExecute, on
 * the UI thread, parses the body, filters each entry and passes the collected list to the listener
 * only when it is non-empty. A failed request yields null, which ends the task with no callback.
 */
package com.beltatia.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.custom.videogallery.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedAppsTask extends AsyncTask<Void, Void, String> {
    Activity activity;

    AppsListener listener;
    public ArrayList<AppItem> apps = new ArrayList<AppItem>();
    private String url;

    PackageManager packageManager;

    public RecommendedAppsTask(Activity activity, AppsListener listener) {
        this.activity = activity;
        this.listener = listener;

        // The path is appended as is, so any separator must come from the base URL.
        url = CommonUtils.getBaseUrl() + "videotomp3";

        packageManager = activity.getPackageManager();
    }


    protected String fetchAppList(Void... urls) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).build();

        try {
            // execute() blocks, which is why it runs only from doInBackground; an HTTP error
            // status still returns its body, and only an IOException gives null.
            Response response = client.newCall(request).execute();
            String data = response.body().string();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    protected void parseApps(String data) {
        // Null means the request failed, so nothing is parsed and the listener is not called.
        if (data == null) {
            super.onPostExecute(data);
            return;
        }
        // A non-JSON body or a missing key throws JSONException, which is swallowed; entries
        // collected before it stay in apps, but the listener is not called.
        try {
            JSONObject jObject = new JSONObject(data);
            int success = jObject.getInt("success");
            if (success == 1) {
                JSONArray jArray = jObject.getJSONArray("apps");
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject appObject = jArray.getJSONObject(i);
                    String img = appObject.getString("imageurl");
                    String name = appObject.getString("name");
                    String packageLink = appObject.getString("link");
                    // the package name follows "?id=" in the store link
                    String packageName = packageLink.substring(packageLink.lastIndexOf("?id=") + 4, packageLink.length());
                    // packageName is the text after the last "?id="; a link ending
                    // "?id=com.example.tool" gives "com.example.tool". Entries whose link contains
                    // this app's own package name, or whose package is installed, are skipped.
                    if (!packageLink.contains(activity.getPackageName())) {
                        if (!isInstalled(packageName, packageManager)) {
                            AppItem app = new AppItem(name, img, packageLink);
                            apps.add(app);
                        }
                    }
                }
                // An empty or fully filtered list produces no callback.
                if (apps.size() > 0) {
                    listener.onAppsLoaded(apps);
                }
            }
        } catch (JSONException e) {
        }
        super.onPostExecute(data);
    }

    boolean isInstalled(String packageName, PackageManager pm) {
        try {
            // The lookup succeeds only for an installed package; NameNotFoundException means it is
            // absent.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @Override
    protected String doInBackground(Void... params) {
        return fetchAppList(params);
    }

    @Override
    protected void onPostExecute(String s) {
        parseApps(s);
    }
}
