/*
 * Home screen of the converter: it creates the app folder, loads the FFmpeg binary, starts ads,
 * wires the menu buttons and fills a two-column grid of recommended apps asynchronously. Button
 * clicks open the matching screens and then request an interstitial ad. The folder button instead
 * starts a system picker for video content. Its result comes back in onActivityResult, where the
 * URI is turned into a file path and checked by extension before the video screen opens.
 * getFilePath resolves document, content and file URIs, using getDataColumn to read the _data
 * column from a content provider.
 */
package com.zalratec;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import showcase.tutorial.ui.view.TutorialOverlay;

import com.custom.videogallery.CommonUtils;
import com.custom.videogallery.NewVideoAlbumActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beltatia.view.AppAdapter;
import com.beltatia.view.AppItem;
import com.beltatia.view.AppsListener;
import com.beltatia.view.RecommendedAppsTask;
import com.videolib.libffmpeg.FFmpeg;
import com.videolib.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.videolib.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.ArrayList;

@TargetApi(23)
public class MainActivity extends Activity implements View.OnClickListener, AppsListener {

    AppAdapter adapter;
    ArrayList<AppItem> apps = new ArrayList<>();
    private String tutorialId = "demo_select_video";
    private RecyclerView recyclerView;
    private AdView adView;

    /**
     * Asks the shared FFmpeg instance to load its binary; success and failure messages only go to
     * the log, and the other callbacks do nothing. The exception means the device is not
     * supported, and onCreate stops its setup when it is thrown.
     */
    private void loadFFmpeg() throws FFmpegNotSupportedException {
        FFmpeg.getInstance(this).loadBinary(new FFmpegLoadBinaryResponseHandler() {

            @Override
            public void onFailure(String s) {

                Log.e("ffmpeg", s);
            }

            @Override
            public void onSuccess(String s) {
                Log.e("ffmpeg", s);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * These three checks compare the URI authority with the document providers for external
     * storage, downloads and media; a null authority matches none of them.
     */
    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Resolves a URI to a filesystem path, or returns null when it can't. Document URIs are
     * handled per provider, and other URIs fall back on their scheme.
     */
    @TargetApi(19)
    public String getFilePath(Uri uri) {
        Uri contentUri;
        boolean isKitKat = Build.VERSION.SDK_INT >= 19;
        String selection = "_id=?";
        if (isKitKat && DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            if (isExternalStorageUri(uri)) {
                // An external storage document id has the form "volume:relative/path". Only the
                // "primary" volume maps to a path, so "primary:Movies/a.mp4" becomes the external
                // storage directory plus "/Movies/a.mp4".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (isDownloadsUri(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // Only numeric ids are rows of public_downloads. Others, such as "msf:12" on newer
                // systems, can't be resolved.
                try {
                    return getDataColumn(ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaUri(uri)) {
                // A media document id looks like "video:42": the part before the colon picks the
                // MediaStore table, and the number after it is matched against _id.
                String[] typeSplit = DocumentsContract.getDocumentId(uri).split(":");
                String type = typeSplit[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = null;
                    }
                }
                return getDataColumn(contentUri, selection, new String[]{typeSplit[1]});
            } else {
                return null;
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(uri, null, null);
        } else {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        }
    }

    /**
     * Queries a single _data column and returns its value from the first row, or null when there
     * is no cursor or no row. The cursor is closed in finally on every path, including the early
     * return, and a provider without the column makes getColumnIndexOrThrow throw.
     */
    public String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
        String column = "_data";
        String[] projection = {column};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * RecommendedAppsTask calls this on the UI thread with a non-empty list, which replaces the
     * adapter's data.
     */
    public void onAppsLoaded(ArrayList<AppItem> _apps) {
        apps = _apps;
        adapter.setApps(apps);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1769 is the request code sent by the btnFolder click.
        if (requestCode == 1769 && resultCode == RESULT_OK) {
            // A null path means the URI could not be resolved, and that case shows the dialog
            // below instead of the error toast.
            String filePath = getFilePath(data.getData());
            if (filePath != null) {
                // The extension check is case-sensitive, so a name ending ".MP4" gets the toast.
                if (filePath.endsWith(".mp4") || filePath.endsWith(".mkv") || filePath.endsWith(".flv") || filePath.endsWith(".wmv") || filePath.endsWith(".mpg") || filePath.endsWith(".mpeg") || filePath.endsWith(".mov") || filePath.endsWith(".avi") || filePath.endsWith(".3gp") || filePath.endsWith(".divx") || filePath.endsWith(".m4v") || filePath.endsWith(".swf") || filePath.endsWith(".webm")) {
                    Intent in = new Intent(getApplicationContext(), VideoViewActivity.class);
                    in.putExtra("videoPath", filePath);
                    startActivity(in);
                    MyApplication.getInstance().showAd(getApplicationContext());
                    return;
                }
                Toast.makeText(getApplicationContext(), "sorry, choose valid video file.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Closing the dialog through rlCancel or cancelling it both request an interstitial
            // ad.
            final Dialog dialog = new Dialog(this, R.style.LollipopDialogTheme);
            View view = getLayoutInflater().inflate(R.layout.notif_share_dialog, null);
            dialog.setContentView(view);
            ((RippleView) view.findViewById(R.id.rlCancel)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                public void onComplete(RippleView rippleView) {
                    dialog.dismiss();
                    MyApplication.getInstance().showAd(getApplicationContext());
                }
            });
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialogInterface) {
                    MyApplication.getInstance().showAd(getApplicationContext());
                }
            });
        }
    }

    public void onBackPressed() {
        // super is not called, so back handling depends entirely on CommonUtils.
        CommonUtils.handleBackPressed(this);
    }

    /**
     * Each menu button maps to one target screen, which is started before an ad request; an
     * unknown id returns without either.
     */
    public void onClick(View v) {
        Intent in;
        switch (v.getId()) {
            case R.id.btnFolder:
                    // Restricted here to video types.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    // The result returns to onActivityResult under request code 1769, and this
                    // branch returns before the ad request.
                    startActivityForResult(intent, 1769);
                    return;
            case R.id.btnMyMp3:
                in = new Intent(getApplicationContext(), MyMp3Activity.class);
                break;
            case R.id.btnSelectVideo:
                in = new Intent(getApplicationContext(), NewVideoAlbumActivity.class);
                break;
            case R.id.btnSettings:
                in = new Intent(getApplicationContext(), SettingActivity.class);
                break;
            default:
                return;
        }
        startActivity(in);
        MyApplication.getInstance().showAd(getApplicationContext());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The folder is named after the app on external storage; the result of mkdirs is ignored.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            // If the device can't run FFmpeg, onCreate returns here, so ads, buttons, the grid and
            // the recommendations are never set up.
            loadFFmpeg();
        } catch (FFmpegNotSupportedException e) {
            return;
        }
        this.adView = (AdView) findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        // The typeface and screen size go into static fields of CommonUtils for use by other
        // screens.
        CommonUtils.typeface = Typeface.createFromAsset(getAssets(), "tf.ttf");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        CommonUtils.screenWidth = displayMetrics.widthPixels;
        CommonUtils.screenHeight = displayMetrics.heightPixels;
        findViewById(R.id.btnSelectVideo).setOnClickListener(this);
        findViewById(R.id.btnMyMp3).setOnClickListener(this);
        findViewById(R.id.btnSettings).setOnClickListener(this);
        findViewById(R.id.btnFolder).setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.recyclerView.setHasFixedSize(true);
        // Two spans, vertical, and not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with the empty apps list and onAppsLoaded replaces it later, so the
        // adapter must exist before the task below starts.
        this.adapter = new AppAdapter(this, this.apps);
        this.recyclerView.setAdapter(this.adapter);
        // Points a tutorial overlay at the select-video button, passing tutorialId to singleUse.
        new TutorialOverlay.Builder(this).setTarget(findViewById(R.id.btnSelectVideo)).setDismissText("GOT IT").setTitleText("Select a Video").withRectangleShape().setDismissOnTouch(true).setDismissOnTargetTouch(true).setShapePadding(10).setTargetTouchable(true).renderOverNavigationBar().setContentText("Select a video you want to convert to MP3!").setDelay(1000).singleUse(this.tutorialId).show();
        // The thread pool executor keeps this from queueing behind other AsyncTasks on the default
        // serial executor.
        new RecommendedAppsTask(this, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that returned early, before adView was set.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    public void onPause() {
        // The ad view pauses before super.onPause and resumes before super.onResume, following the
        // activity lifecycle.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
        super.onResume();
    }
}
