/*
 * Callback that receives the list of apps once a background load has finished.
 */
package com.beltatia.view;

import java.util.ArrayList;

public interface AppsListener {
    void onAppsLoaded(ArrayList<AppItem> apps);
}
