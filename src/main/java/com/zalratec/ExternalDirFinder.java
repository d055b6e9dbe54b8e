/*
 * Builds a list of folder paths. The "folderPath" preference comes first when it is non-empty;
 * then, for each external files directory the app reports, the path of that volume's root plus the
 * app_name string is added. The paths aren't checked for existence, and the same folder can appear
 * twice.
 */
package com.zalratec;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the other folders where the app's MP3s can be: the folderPath setting's folder, when set,
 * and the app-named folder at the root of each external storage volume.
 */
public class ExternalDirFinder {
    private final Context context;

    public ExternalDirFinder(Context context) {
        this.context = context;
    }

    public List<String> getDirectories() {
        List<String> dirs = new ArrayList<String>();
        String folderPath = PreferenceManager.getDefaultSharedPreferences(context).getString("folderPath", "");
        if (!folderPath.isEmpty()) {
            dirs.add(folderPath);
        }
        // Each volume's files folder is <volume root>/Android/data/<package>/files.
        for (File files : context.getExternalFilesDirs(null)) {
            // Null entries are skipped, and so are paths without "/Android/", since no volume root
            // can be cut from them.
            if (files != null && files.getPath().contains("/Android/")) {
                // Cuts everything from "/Android/" onward; e.g.
                // /storage/emulated/0/Android/data/x/files gives /storage/emulated/0.
                String root = files.getPath().substring(0, files.getPath().indexOf("/Android/"));
                dirs.add(root + "/" + context.getString(R.string.app_name));
            }
        }
        return dirs;
    }
}
