/*
 * Queries the external video table for id, path, display name and folder name, ordered by
 * DATE_ADDED descending, and shows the name and folder in a two-line list through a
 * SimpleCursorAdapter. A tap reads the row's DATA path from the cursor at that position and starts
 * VideoViewActivity with that path as the "videoPath" extra. onDestroy gives the adapter a null
 * cursor.
 */
package com.custom.videogallery;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zalratec.VideoViewActivity;

/**
 * Lists the device's videos from the media store, newest first, with each file's name and album
 * (folder). A tap opens the video screen on the file.
 */
public class NewVideoAlbumActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // _ID is included because cursor adapters need an _id column; DATA is read only when a row
        // is clicked.
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{columns[2], columns[3]}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // For a cursor adapter the item at a position is the cursor itself, moved to that row.
        Cursor cursor = (Cursor) list.getItemAtPosition(position);
        Intent in = new Intent(getApplicationContext(), VideoViewActivity.class);
        in.putExtra("videoPath", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        ((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
        super.onDestroy();
    }
}
