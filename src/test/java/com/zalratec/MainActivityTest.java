/*
 * Robolectric tests of MainActivity and MyApplication. Before each test, a local HTTP server on a
 * free loopback port serves the bytes in served at /videotomp3, and the apps.base.url property is
 * pointed at it, so the activity's recommended-apps request reaches this server. tearDown stops
 * the server and clears the property. start() builds the activity and waits for its background
 * work, so each test sets served before calling it.
 */
package com.zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.videogallery.CommonUtils;
import com.custom.videogallery.NewVideoAlbumActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import showcase.tutorial.ui.view.TutorialOverlay;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        TestSupport.pauseBackground();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/videotomp3", exchange -> {
            // served is read when the request arrives, not when the handler is registered.
            exchange.sendResponseHeaders(200, served.length);
            exchange.getResponseBody().write(served);
            exchange.close();
        });
        server.start();
        // Ends in "/" as getBaseUrl's callers expect.
        System.setProperty("apps.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("apps.base.url");
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    @Test
    public void startSetsUpTheHomeScreenAndWiresItsButtons() {
        served = "{\"success\":0}".getBytes();
        MainActivity activity = start();
        // Starting the activity creates the app-named folder at the storage root.
        assertTrue(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).isDirectory());
        assertNotNull(CommonUtils.typeface);
        // Idling for a second lets delayed posts run; the tutorial overlay is then the last child
        // of the decor view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        assertTrue(decor.getChildAt(decor.getChildCount() - 1) instanceof TutorialOverlay);

        ShadowActivity shadow = shadowOf(activity);
        // Parallel arrays: button i must start screen i.
        int[] buttons = {R.id.btnSelectVideo, R.id.btnMyMp3, R.id.btnSettings};
        Class<?>[] screens = {NewVideoAlbumActivity.class, MyMp3Activity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btnFolder).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1769, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showAdLoadsAgainOnlyAfterAFailedLoad() {
        MyApplication app = MyApplication.getInstance();
        // After the first idle the flag is set, meaning the initial load has failed on the host.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.adRetryPending);

        // With a retry pending, showAd clears the flag and queues a new load, so the looper has
        // work; that load fails too and sets the flag again.
        app.showAd(app);
        assertFalse(app.adRetryPending);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.adRetryPending);

        app.adRetryPending = false;
        // With no retry pending, showAd queues nothing.
        app.showAd(app);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void pickedFileOpensVideoRejectsOthersAndExplainsUnresolvable() {
        served = "{\"success\":0}".getBytes();
        MainActivity activity = start();
        // -1 is Activity.RESULT_OK; the path of the file URI becomes the videoPath extra.
        activity.onActivityResult(1769, -1, new Intent().setData(Uri.parse("file:///sdcard/Movies/clip.mp4")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/sdcard/Movies/clip.mp4", next.getStringExtra("videoPath"));

        // A file without a video extension gets a toast and starts nothing.
        activity.onActivityResult(1769, -1, new Intent().setData(Uri.parse("file:///sdcard/notes.txt")));
        assertEquals("sorry, choose valid video file.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // Registering a documents provider for the downloads authority lets the document URI
        // resolve as a document; the activity answers it with a dialog instead of starting a
        // screen.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        activity.onActivityResult(1769, -1, new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "msf:12")));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // An http URI can't be mapped to a file either. Cancelling its dialog closes it only after
        // the ripple ends, hence the idle.
        activity.onActivityResult(1769, -1, new Intent().setData(Uri.parse("http://example.invalid/clip.mp4")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rlCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridShowsServedAppsLessThisAndInstalledOnes() throws Exception {
        // The fixture is read relative to the test's working directory.
        served = Files.readAllBytes(Paths.get("stubs/apps-server/videotomp3"));
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.timer";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // An app installed on the device is left out of the grid, as is this app itself, so two of
        // the served entries remain.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getChildCount());
        assertEquals("Sample Notes", ((TextView) grid.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Sample Radio", ((TextView) grid.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString());
        // The second cell's link opens with ACTION_VIEW.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.example.radio", open.getDataString());
    }

    @Test
    public void gridStaysEmptyOnFailureBadDataOrNoServer() {
        // A success value of 0 counts as failure even when apps are listed.
        served = "{\"success\":0,\"apps\":[{\"name\":\"A\",\"imageurl\":\"x\",\"link\":\"market://details?id=a.b\"}]}"
                .getBytes(StandardCharsets.UTF_8);
        assertEquals(0, start().adapter.getItemCount());
        served = "<html>not json</html>".getBytes(StandardCharsets.UTF_8);
        assertEquals(0, start().adapter.getItemCount());
        // With the server stopped the request fails to connect, and the grid still ends up empty.
        server.stop(0);
        assertEquals(0, start().adapter.getItemCount());
    }
}
