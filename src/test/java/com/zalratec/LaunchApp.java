/*
 * Under Robolectric, it finds the launcher activity from the package manager's launch intent,
 * builds and sets it up with that intent, and waits for pending work. It then prints the title,
 * the text of every Button found by walking the content view, and the names of the laid-out cells
 * in the recommended-apps grid. Nothing is asserted; the printed output is the result.
 */
package com.zalratec;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not part of the test run): the host starts the app as its manifest declares it, the
 * application and then the launcher activity, lets its background work finish, and prints what the
 * home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // Called before the activity exists; settle below is what lets the held-back work run.
        TestSupport.pauseBackground();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class name in the launch intent is loaded and checked to be an Activity subclass.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.settle();

        System.out.println("== " + home.getTitle() + " (" + launcher.getSimpleName() + ")");
        printButtons(home.findViewById(android.R.id.content));
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // getChildCount counts only the cells that are laid out, not every adapter item.
        System.out.println("Recommended apps: " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.tvAppName)).getText());
        }
    }

    private static void printButtons(View view) {
        // Depth-first, so buttons are printed in view-tree order.
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
