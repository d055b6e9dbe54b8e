/*
 * Binds a list of AppItem values to grid cells inflated from app_item. Each bind sets the name,
 * clears the icon and starts an IconTask on the shared thread pool; the task downloads the icon
 * with one static OkHttpClient and decodes it to a Bitmap. The icon view's tag holds the URL the
 * cell currently wants, and the task applies its result on the main thread only while that tag
 * still matches, so a recycled cell doesn't take a late icon. setApps replaces the whole list and
 * rebinds every cell.
 */
package com.beltatia.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Grid cells of the recommended apps: the name and the icon, fetched off the main thread. A tap
 * opens the app's link.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
    /**
     * One client is shared by every task and every adapter instance.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Activity activity;
    private ArrayList<AppItem> apps;

    public AppAdapter(Activity activity, ArrayList<AppItem> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    public void setApps(ArrayList<AppItem> apps) {
        this.apps = apps;
        // A whole-list refresh; no per-item change is reported.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AppItem app = apps.get(position);
        holder.nameView.setText(app.name);
        // Cleared before the download starts, so a recycled cell doesn't keep showing the previous
        // app's icon in the meantime.
        holder.iconView.setImageBitmap(null);
        // The tag tells a recycled cell's late icon from the one it shows now.
        holder.iconView.setTag(app.imageUrl);
        // Every bind starts a new download, even for a URL that was fetched before; nothing here
        // caches icons.
        new IconTask(holder.iconView, app.imageUrl).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            nameView = (TextView) itemView.findViewById(R.id.tvAppName);
        }
    }

    static class IconTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView iconView;
        private final String url;

        IconTask(ImageView iconView, String url) {
            this.iconView = iconView;
            this.url = url;
        }

        /** Returns null when the icon can't be fetched or decoded. */
        @Override
        protected Bitmap doInBackground(Void... params) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                // The whole body is read into memory before decoding; decodeByteArray returns null
                // for bytes that aren't an image.
                byte[] data = response.body().bytes();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap icon) {
            // If the cell was rebound to another URL in the meantime, the result is dropped. When
            // the tag does match, a null result still clears the view.
            if (url.equals(iconView.getTag())) {
                iconView.setImageBitmap(icon);
            }
        }
    }
}
