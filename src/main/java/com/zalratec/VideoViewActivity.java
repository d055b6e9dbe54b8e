/*
 * Lets the user play a chosen video and turn it into an mp3 file by running an ffmpeg process.
 * onCreate resolves the video's file path from an intent extra or a shared content Uri, sets up
 * the player, seek bar and thumbnail, and registers the player callbacks. While playback runs, a
 * main-thread Handler re-posts progressUpdater to move the seek bar. onConvertClick picks a free
 * numbered output name, runs ffmpeg on a background thread, turns its stderr lines into a
 * percentage in a dialog, registers the result with the media store and opens MyMp3Activity.
 * outputPath holds the video path until conversion starts and the mp3 path afterwards, while
 * sourcePath keeps the video path.
 */
package com.zalratec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.custom.videogallery.CommonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own seek bar listener, so dragging the bar ends in onStopTrackingTouch, which seeks
 * the player to the chosen millisecond.
 */
public class VideoViewActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
     * is alive.
     */
    public static VideoViewActivity instance;
    ProgressDialog progressDialog;
    Context context;
    SharedPreferences preferences;
    VideoView videoView;
    ImageView thumbnailView;
    SeekBar seekBar;
    TextView startTimeView;
    TextView endTimeView;
    RelativeLayout videoLayout;
    ImageButton playButton;
    TextView nameView;
    /**
     * Last percentage shown in the conversion dialog, written on the main thread by
     * reportProgress.
     */
    double progressPercent = 0;
    /**
     * True while the thumbnail is shown instead of the video view; the first tap on play swaps
     * them, and onCompletion sets it back.
     */
    boolean firstPlay = true;
    /**
     * Starts as the video path read in onCreate and is overwritten with the mp3 path when
     * conversion starts; initViews and ThumbnailTask read it while it still names the video.
     */
    String outputPath = "";
    /**
     * Copy of the video path taken before any conversion, so the ffmpeg input stays correct after
     * outputPath changes.
     */
    String sourcePath;
    boolean playing = false;
    /**
     * Video length in milliseconds, filled in onPrepared; until then it is 0. It is the seek bar
     * maximum, the ffmpeg -t value and the duration stored in the media store.
     */
    int durationMillis = 0;
    Handler handler = new Handler();
    /**
     * Video length in whole seconds, set by parseProgress before each reportProgress call so the
     * percentage divides by a current value.
     */
    private float durationSeconds;
    /**
     * Matches ffmpeg progress text such as "time=00:01:30.50" so that parseProgress can pull the
     * elapsed time out of a stderr line.
     */
    String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    File currentFile;
    File outputFolder;
    /**
     * Percentage from the last stderr line that held a time, returned again for lines without one.
     */
    int lastProgress = 0;
    private AdView adView;

    @SuppressLint({ "NewApi", "DefaultLocale" })
    @TargetApi(9)
    public static String formatTime(final long millis) {
        // Splits the milliseconds into whole minutes and the seconds left over; 125000 ms gives 2
        // minutes and 125 - 120 = 5 seconds, so "02:05". Minutes are not wrapped into hours, so
        // 3725000 ms gives "62:05".
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Set up video view and play buttons
     */
    private void initViews() {
        videoView = (VideoView) findViewById(R.id.vvScreen);
        thumbnailView = (ImageView) findViewById(R.id.ivScreen);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        startTimeView = (TextView) findViewById(R.id.tvStartVideo);
        endTimeView = (TextView) findViewById(R.id.tvEndVideo);
        startTimeView.setTypeface(CommonUtils.typeface);
        endTimeView.setTypeface(CommonUtils.typeface);

        // Play button click listener
        videoLayout = (RelativeLayout) findViewById(R.id.flVideoView);
        videoLayout.setOnClickListener(playClickListener);
        playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
        playButton.setOnClickListener(playClickListener);
        nameView = (TextView) findViewById(R.id.tvVideoNAme);

        // Shows the file name only when the path names an existing file; otherwise the title stays
        // empty.
        currentFile = new File(outputPath);
        if (currentFile.exists()) {
            Log.e("Don't", "......name           ...." + currentFile.getName());
            nameView.setText(currentFile.getName());
        } else {
            nameView.setText("");

        }
    }

    /**
     * Clear pending messages from the queue
     */
    Runnable clearCallbacksTask = new Runnable() {
        @Override
        public void run() {
            // Removes any pending posts of this runnable from the shared handler.
            handler.removeCallbacks(clearCallbacksTask);
        }
    };

    @TargetApi(19)
    public String getPathFromUri(Uri uri) {
        String selection = null;
        String[] selectionArgs = null;


        int sdk = Build.VERSION.SDK_INT;
        // Document Uris from the system picker are resolved by their provider, other content Uris
        // by querying their _data column directly, and file Uris by taking their path. Any other
        // case returns null, which onCreate treats as an invalid choice.
        if (sdk >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as "primary:Movies/a.mp4" splits into the volume name and the
                // path on it; only the primary volume is mapped, other volumes fall through to
                // null.
                String[] split = docId.split(":");
                String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Only numeric ids are rows of public_downloads. Others, such as "msf:12" on newer
                // systems, can't be resolved.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));

                    return queryDataColumn(contentUri, selection, selectionArgs);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // A media id such as "video:42" gives the collection from its prefix and the row
                // id from its suffix, which becomes the _id argument of the query.
                String[] split = docId.split(":");
                Uri contentUri = null;
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };

                return queryDataColumn(contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(uri, selection, selectionArgs);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the _data value of the first matching row, or null when the query yields no cursor
     * or no rows. The finally block closes the cursor on every path, including the early return.
     */
    public String queryDataColumn(Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.Video.Media.DATA;
        String[] projection = {
                column
        };

        try {
            cursor = getContentResolver().query(contentUri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Get the path of the first numbered mp3 name not yet taken in the output folder
     *
     * @param sourcePath : source video path
     * @return : output file path
     */
    public String nextOutputFile(final String sourcePath) {
        File source = new File(sourcePath);
        // The source name must contain a dot, because every use of lastIndexOf(".") below cuts the
        // extension off with substring.
        final String name = source.getAbsoluteFile().getName();

        String outputName;
        File listFolder;
        // An empty stored folder path falls back to the default folder under external storage; the
        // default argument only applies when the key is missing, so this check covers a key that
        // was saved as "".
        if (preferences.getString("folderPath",
                Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).isEmpty()) {
            listFolder = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name));
        } else {
            listFolder = new File(preferences.getString("folderPath",
                    Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)));
        }
        // Lists only files ending in the base name plus ".mp3", so names for other sources never
        // block a number. The folder must exist, because list returns null for a missing folder
        // and Arrays.asList would then fail.
        String[] currentList = listFolder
                .getAbsoluteFile().list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return (filename != null) && filename.endsWith(name.substring(0, name.lastIndexOf(".")) + ".mp3");
                    }
                });

        List<String> list = Arrays.asList(currentList);

        int i = 0;
        // The body and the condition format the same i before it is incremented, so the loop stops
        // on the first free name. With "000-clip.mp3" taken, it tries 000, finds it listed, then
        // tries 001 and returns "001-clip.mp3".
        do {
            outputName = String.format("%03d", i) + "-"
                    + name.substring(0, name.lastIndexOf(".")) + ".mp3";
        } while (list.contains(String.format("%03d", i++) + "-" + name.substring(0, name.lastIndexOf("."))
                + ".mp3"));

        File destFile;
        if (preferences.getString("folderPath",
                Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)).isEmpty()) {
            destFile = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name),
                    outputName);
        } else {
            destFile = new File(preferences.getString("folderPath",
                    Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)), outputName);
        }


        return destFile.getPath();
    }

    /**
     * Add the file to the media store as music, or ask the media scanner for it on older versions.
     */
    public void addToMediaStore(Context ctx, File fileToBeConverted) {
        // Before KitKat the media scanner is asked to scan the file; from KitKat on a music row is
        // inserted directly, with durationMillis from the played video as its duration, which is 0
        // if the player never prepared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToBeConverted)));
        } else {
            ContentValues content = new ContentValues();
            content.put(MediaStore.MediaColumns.DATA, fileToBeConverted.getAbsolutePath());
            content.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            content.put(MediaStore.Audio.Media.ALBUM, "Unknown");
            content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
            content.put(MediaStore.MediaColumns.TITLE, fileToBeConverted.getName());
            content.put(MediaStore.Audio.Media.DURATION, durationMillis);
            ctx.getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(fileToBeConverted.getAbsolutePath()), content);
        }
    }

    @Override
    public void onBackPressed() {
        // Pauses before leaving so playback does not continue while the activity is being closed.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        super.onBackPressed();
    }

    /**
     * Convert mp4 to mp3
     *
     * @param v
     */
    public void onConvertClick(View v) {
        if (videoView.isPlaying())
            videoView.pause();
        // The dialog is created on the main thread here and shown in onPreExecute, before the
        // background work starts.
        progressDialog = new ProgressDialog(VideoViewActivity.this);
        new AsyncTask<Void, String, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Runs on the background thread and replaces outputPath, so onPostExecute hands
                // the mp3 path to MyMp3Activity.
                outputPath = nextOutputFile(sourcePath);
                String[] command = {
                        FileUtils.getFFmpeg(VideoViewActivity.this), "-y", "-ss", "0", "-t",
                        durationMillis + "", "-i", sourcePath, "-vn", "-vcodec", "copy", "-preset",
                        "ultrafast", outputPath
                };

                System.gc();
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec(command);
                    String feedback = "";
                    // The outer loop keeps reading stderr until the process has ended; the inner
                    // loop passes each line to parseProgress, which updates the dialog through the
                    // main looper.
                    while (!Util.isProcessCompleted(process)) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        while ((feedback = reader.readLine()) != null) {
                            parseProgress(feedback);
                        }
                    }
                    // Reached only when exec did not throw; after an IOException the file is not
                    // registered, and the finally block still destroys the process.
                    addToMediaStore(context, new File(outputPath));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    Util.destroyProcess(process);
                }
                return null;
            }

            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setTitle("Converting");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected void
            onPostExecute(Void aVoid) {
                try {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Success. Mp3 Created.", Toast.LENGTH_SHORT).show();
                    // NEW_TASK with CLEAR_TOP starts the result screen from the application
                    // context and removes activities above it if it is already in the stack.
                    Intent mainIntent = new Intent(getApplicationContext(), MyMp3Activity.class);
                    mainIntent.putExtra("filePath", outputPath);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    MyApplication.getInstance().showAd(getApplicationContext());


                    finish();
                    // After finish, the app process is killed, so nothing placed after this line
                    // in the try block would run.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                }
                super.onPostExecute(aVoid);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Runnable task updating the seek bar and elapsed time while the video plays
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Dropping any pending copy before posting again keeps at most one update queued on
            // the handler.
            handler.removeCallbacks(progressUpdater);
            if (videoView.isPlaying()) {
                int currentTime = videoView.getCurrentPosition();
                seekBar.setProgress(currentTime);
                try {
                    startTimeView.setText(formatTime(currentTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Another update is posted every 500 ms until the position equals durationMillis;
                // at that point the bar and the timer are reset to the start.
                if (currentTime != durationMillis) {
                    handler.postDelayed(progressUpdater, 500);
                } else {
                    // Video is playing first and completed at last. update progressbar and timer.
                    seekBar.setProgress(0);
                    startTimeView.setText("00:00");
                }
            } else {
                // Video is paused at the end
                seekBar.setProgress(durationMillis);
                try {
                    startTimeView.setText(formatTime(durationMillis));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Play button click listener for video and button
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // On the first tap after start-up or after the video ended, the thumbnail is hidden
            // and the video view shown.
            if (firstPlay) {
                thumbnailView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                firstPlay = false;
            }
            if (!playing) {
                // Playback resumes from the seek bar position, so a point chosen by dragging while
                // paused becomes the starting point.
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressUpdater, 500);
                playButton.setVisibility(View.GONE);
            } else {
                videoView.pause();
                handler.removeCallbacks(progressUpdater);
                playButton.setVisibility(View.VISIBLE);
            }
            // Flipped after both branches, so the next tap takes the other branch.
            playing = !playing;

        }
    };

    /**
     * Report conversion progress in the progress dialog
     *
     * @param progress : converted seconds
     */
    private void reportProgress(float progress) {
        // parseProgress calls this from the conversion thread, so the dialog update is posted to
        // the main looper instead of touching the view directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Elapsed seconds over total seconds, plus 15 points capped at 100. With a 60 s
                // video, 30 s gives 50 + 15 = 65%, and 90 s gives 105, shown as 100%.
                progressPercent = progress * 100.0 / durationSeconds;

                if (progressPercent + 15 > 100) {
                    progressPercent = 100;
                } else {
                    progressPercent += 15;
                }
                progressDialog.setMessage("Converting..." + String.format("%.0f", progressPercent) + "%");


            }
        });

    }

    /**
     * Parse progress from process output
     *
     * @param response : process output line
     * @return : progress
     */
    private int parseProgress(final String response) {

        Pattern p = Pattern.compile(timePattern);
        Matcher m = p.matcher(response);

        // Lines without "time=" leave the state unchanged and return the previous percentage.
        if (!TextUtils.isEmpty(response) && response.contains("time=")) {
            int progressInPercentage = 0;
            while (m.find()) {
                String timeStr = m.group();
                String value = timeStr.substring(timeStr.lastIndexOf('=') + 1);
                String[] units = value.split(":");
                // Adds the hours, minutes and seconds into one number of seconds;
                // "time=00:01:30.50" gives 0 + 60 + 30.5 = 90.5 seconds.
                float hours = Float.valueOf(units[0]) * 60 * 60;
                float minutes = Float.valueOf(units[1]) * 60;
                float secondsInMilli = Float.valueOf(units[2]);
                final float progress = hours + minutes + secondsInMilli;
                // getDuration is divided as an int, so 95400 ms becomes 95 seconds before the
                // float conversion.
                durationSeconds = videoView.getDuration() / 1000;
                progressInPercentage = (int) (progress * 100 / durationSeconds);
                reportProgress(progress);
            }
            lastProgress = progressInPercentage;
            return lastProgress;
        } else {
            return lastProgress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while playing or converting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_view_layout);
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        context = this;
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Uses the stored output folder, or the default folder if the stored one cannot be
        // created, so nextOutputFile can list it later.
        outputFolder = new File(preferences.getString("folderPath",
                Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name)));
        if ((!outputFolder.exists()) && (!outputFolder.mkdirs())) {
            outputFolder = new File(
                    Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!outputFolder.exists()) {
                outputFolder.mkdirs();
            }
        }

        // Init set up
        Intent intent = getIntent();
        // A "videoPath" extra is taken as a file path as given; otherwise the shared stream Uri is
        // turned into a path by getPathFromUri.
        if (intent.hasExtra("videoPath")) {
            outputPath = intent.getStringExtra("videoPath");
        } else {
            Uri videoPath = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            outputPath = getPathFromUri(videoPath);
        }
        // A shared video without a file path here (another volume, or no _data) can't be played
        // or converted.
        if (outputPath == null) {
            Toast.makeText(getApplicationContext(), "sorry, choose valid video file.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The video path is copied before initViews, which reads outputPath to show the file name,
        // and before conversion can replace outputPath.
        sourcePath = outputPath;
        initViews();

        // Set thumbnail, video path and player callbacks

        firstPlay = true;
        // The thumbnail is built off the main thread from outputPath while the player prepares the
        // same file.
        new ThumbnailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        videoView.setVideoPath(outputPath);
        seekBar.setProgress(0);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                // Returning true marks the error handled, so the player shows no dialog of its own
                // and does not call the completion listener.
                return true;
            }
        });

        // Video player ready callback
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                durationMillis = videoView.getDuration();
                // The seek bar range is in milliseconds, the same unit as getCurrentPosition and
                // seekTo, so progress values pass between them unchanged.
                seekBar.setMax(durationMillis);
                startTimeView.setText("00:00");
                try {
                    endTimeView.setText(formatTime(durationMillis));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // Video end callback
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Puts the screen back into its starting state: thumbnail visible, bar and timer
                // at zero, no updates pending, and the next tap treated as a first play.
                playButton.setVisibility(View.VISIBLE);
                seekBar.setProgress(0);
                startTimeView.setText("00:00");
                handler.removeCallbacks(progressUpdater);
                playing = false;
                thumbnailView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                firstPlay = true;
            }
        });
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // The bar value is already in milliseconds, so it is passed to seekTo unchanged. Playback
        // restarts only if it was running before the drag.
        int currentTime = seekBar.getProgress();
        videoView.seekTo(currentTime);
        try {
            startTimeView.setText(formatTime(currentTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (playing) {
            videoView.start();
        }
    }

    /**
     * Android video thumbnail task
     *
     * @Params: Bitmap : Thumbnail bitmap
     */
    public class ThumbnailTask extends AsyncTask<String, String, Bitmap> {

        protected Bitmap doInBackground(String... params) {
            return createThumbnail(params);
        }

        protected void onPostExecute(Bitmap result) {
            setThumbnail(result);
        }


        private Bitmap createThumbnail(String... params) {
            // Reads outputPath when the task runs; onCreate starts it before any conversion, so at
            // that point the path still names the video.
            return ThumbnailUtils.createVideoThumbnail(outputPath, MediaStore.Video.Thumbnails.MINI_KIND);
        }

        /**
         * Set video thumbnail into video view
         *
         * @param thumb
         */
        protected void setThumbnail(Bitmap thumb) {
            thumbnailView.setImageBitmap(thumb);
        }

    }
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Passes the activity lifecycle on to the ad view, here and in onPause and onResume,
        // before the superclass call.
        if(adView!=null){
            adView.destroy();
        }
        // Cleared so the static reference no longer points at a destroyed activity.
        instance = null;
        if (videoView != null && videoView.isActivated()){
            videoView.suspend();
            videoView.destroyDrawingCache();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        if(adView!=null){
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        if(adView!=null){
            adView.resume();
        }
        super.onResume();
    }
}
