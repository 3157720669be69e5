/*
 * Tests the rate dialog, the strip of other apps fetched as JSON from a PromoServer, and the
 * interstitial popups that are counted on card taps. The server serves the stubs/promo folder; it
 * starts before each test and stops after it. openAndFetch waits until the app's request queue
 * reports a finished request, so the strip is built before the test checks it. Store pages open
 * through a VIEW intent, which resolves only after installStore has registered a matching
 * activity.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static com.braradex.mossi9a_3indama_tofakir.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braradex.mossi9a_3indama_tofakir.application.StarterApplication;
import com.braradex.mossi9a_3indama_tofakir.model.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.PromoServer;

/** J7 rate dialog, J8 promo strip from the JSON server, J9 interstitials. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
    /**
     * Prefix of every store page the app is expected to open; the package name is appended to it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private PromoServer server;

    @Before
    public void startServer() throws Exception {
        server = new PromoServer(Paths.get("stubs/promo"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Registers an activity with an ACTION_VIEW filter for https, so the app's store intent has a
     * target. Without it, no activity matches the intent.
     */
    private static void installStore(MainActivity main) {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        ShadowPackageManager packageManager = shadowOf(main.getPackageManager());
        packageManager.addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(store, filter);
    }

    private static String startedPage(MainActivity main) {
        // Takes the next started activity that has not been read yet, so each call uses up one
        // intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    private static ViewGroup strip(MainActivity main) {
        return (ViewGroup) main.findViewById(R.id.childContainerOtherApps);
    }

    private static MainActivity openAndFetch(String apiUrl) throws Exception {
        // A one-element array lets the lambda set the flag. The listener is added before the
        // activity opens, so the fetch that opening starts cannot finish unnoticed.
        final boolean[] finished = {false};
        StarterApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished[0] = true);
        MainActivity main = openMain(apiUrl).get();
        idleUntil(() -> finished[0]);
        return main;
    }

    private static Dialog openRateDialog(MainActivity main) {
        main.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rateDialogNamesTheAppAndYesOpensTheStorePage() throws Exception {
        MainActivity main = openMain("").get();
        installStore(main);
        Dialog dialog = openRateDialog(main);
        // The dialog title is vote_message with the app name filled in.
        assertEquals(String.format(main.getString(R.string.vote_message), main.getString(R.string.app_name)),
                text(dialog.findViewById(android.R.id.content), R.id.tvDialogTitle));
        dialog.findViewById(R.id.bNo).performClick();
        assertFalse(dialog.isShowing());

        dialog = openRateDialog(main);
        dialog.findViewById(R.id.bYes).performClick();
        assertEquals(STORE_PAGE + "com.example.ringtones", startedPage(main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutAStoreRateAndStripButtonsShowTheError() throws Exception {
        // installStore is not called here, so the VIEW intent has no target.
        MainActivity main = openAndFetch(server.url("apps.json"));
        Dialog dialog = openRateDialog(main);
        dialog.findViewById(R.id.bYes).performClick();
        assertEquals(main.getString(R.string.error), toastText());
        assertFalse(dialog.isShowing());

        // A strip tile without a store also leads to the error toast and starts no activity.
        strip(main).getChildAt(0).performClick();
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void promoStripShowsTheBannerAppsAndOpensTheirStorePages() throws Exception {
        MainActivity main = openAndFetch(server.url("apps.json"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerOtherApps).getVisibility());
        // Both apps from apps.json are in the strip, and the first one's image is already set.
        assertEquals(2, strip(main).getChildCount());
        assertNotNull(((ImageView) strip(main).getChildAt(0)).getDrawable());

        installStore(main);
        strip(main).getChildAt(1).performClick();
        assertEquals(STORE_PAGE + "com.example.dailyquotes", startedPage(main));

        // promoApps is static and openMain is not called again, so the second activity finds the
        // fetched list. The server is stopped, so its strip can only come from that list.
        ArrayList<Track> fetched = MainActivity.promoApps;
        server.stop();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(fetched, MainActivity.promoApps);
        assertEquals(2, strip(second).getChildCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.containerOtherApps).getVisibility());
    }

    @Test
    public void serverErrorBadJsonOrNoApiUrlLeaveTheStripHidden() throws Exception {
        // A missing file gives an error response: the list stays null and the strip stays hidden.
        MainActivity main = openAndFetch(server.url("missing.json"));
        assertEquals(View.GONE, main.findViewById(R.id.containerOtherApps).getVisibility());
        assertNull(MainActivity.promoApps);

        Path folder = Files.createTempDirectory("promo");
        // Keeps the apps.json text up to its first "}," and adds that back. It then appends an
        // entry that has only a title and closes the array.
        String good = new String(Files.readAllBytes(Paths.get("stubs/promo/apps.json"))).split("\\},")[0] + "},";
        Files.write(folder.resolve("apps.json"), (good + "{\"title\": \"No other keys\"}]").getBytes());
        PromoServer badServer = new PromoServer(folder);
        main = openAndFetch(badServer.url("apps.json"));
        badServer.stop();
        // One entry is expected in promoApps, yet no tile is shown and the strip stays hidden.
        assertEquals(1, MainActivity.promoApps.size());
        assertEquals(View.GONE, main.findViewById(R.id.containerOtherApps).getVisibility());
        assertEquals(0, strip(main).getChildCount());

        // openMain sets promoApps to null, and with an empty API URL it is expected to stay null.
        main = openMain("").get();
        assertNull(MainActivity.promoApps);
        assertEquals(View.GONE, main.findViewById(R.id.containerOtherApps).getVisibility());
    }

    @Test
    public void thirdTapShowsThePopupOfTheFirstInterstitialApp() throws Exception {
        MainActivity main = openAndFetch(server.url("apps.json"));
        installStore(main);
        // No dialog may appear before the third tap; the third tap shows the popup.
        for (int tap = 1; tap <= 3; tap++) {
            assertNull(ShadowDialog.getLatestDialog());
            tap(main, 0, R.id.ibPlayer);
        }
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Star Atlas", text(dialog.findViewById(android.R.id.content), R.id.tvTitle));
        assertEquals("The night sky, star by star.", text(dialog.findViewById(android.R.id.content), R.id.tvDescription));
        // The logo loads on another thread, so the looper is polled until it is set.
        idleUntil(() -> ((ImageView) dialog.findViewById(R.id.ivLogo)).getDrawable() != null);

        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(STORE_PAGE + "com.example.staratlas", startedPage(main));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void installedAppIsPassedOverAndAnAppWithoutPopupOpensAtOnce() throws Exception {
        MainActivity main = openAndFetch(server.url("apps.json"));
        installStore(main);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.staratlas";
        // With com.example.staratlas installed, that app is expected to be passed over for the
        // next one. The next app has no popup, so its store page opens without a dialog.
        shadowOf(main.getPackageManager()).installPackage(installed);
        for (int tap = 1; tap <= 3; tap++) {
            tap(main, 1, R.id.ibPlayer);
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(STORE_PAGE + "com.example.dailyquotes", startedPage(main));
    }
}
