/*
 * Helpers shared by the Robolectric tests. openMain resets the static state that MainActivity and
 * Glide keep between tests, sets the API URL and opens MainActivity up to resumed. The other
 * helpers run the main looper and read the ringtone grid, the toasts and the notifications.
 * Nothing runs until the looper is idled by hand, so a test must idle, or call a helper that does,
 * before it checks what a click or a posted task did.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braradex.mossi9a_3indama_tofakir.config.AppConfig;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Opens MainActivity as the app does and reads what it shows. */
final class AppTestSupport {
    /**
     * Duration in milliseconds that every sound reports. 75000 ms shows as 01:15, and playToTheEnd
     * waits 500 ms past it.
     */
    static final int DURATION_MS = 75000;

    private AppTestSupport() {
    }

    /**
     * Clears what MainActivity and Glide keep in static fields from an earlier test's application,
     * gives sounds a duration, and opens MainActivity.
     */
    static ActivityController<MainActivity> openMain(String apiUrl) throws Exception {
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
        MainActivity.playlistMode = false;
        MainActivity.promoApps = null;
        // Zeroing adCounter makes the interstitial count in each test start again from the first
        // tap.
        Field adCounter = MainActivity.class.getDeclaredField("adCounter");
        adCounter.setAccessible(true);
        adCounter.setInt(null, 0);
        Field currentRingtone = MainActivity.class.getDeclaredField("currentRingtone");
        currentRingtone.setAccessible(true);
        currentRingtone.set(null, null);
        AppConfig.apiUrl = apiUrl;
        // Every data source reports 75000 ms and a preparation delay of 0, so a prepared sound can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that setup posted to the main looper before the test looks at the screen.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads hand to it. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls for up to 10000 ms of wall time. The condition is checked first, so a condition
        // that already holds returns without idling. Each miss sleeps 20 ms so other threads can
        // hand over their results before the looper runs again.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            idle();
        }
    }

    static View item(MainActivity main, int position) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvRingtones);
        idle();
        // Precondition: the position must have a laid-out view holder, so tests only ask for cards
        // that are on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(MainActivity main, int position, int buttonId) {
        item(main, position).findViewById(buttonId).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int imageRes(View root, int id) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the clock past the end of the sound that plays, so that it completes. */
    static void playToTheEnd() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION_MS + 500));
    }

    static String notificationText(MainActivity main) {
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(440761006);
        // Returns null when no notification is posted under this id; tests use that to check a
        // notification was cancelled.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static String toastText() {
        // Reads tv_toast from the latest toast's view, so it only fits toasts built with that
        // layout.
        return text(ShadowToast.getLatestToast().getView(), R.id.tv_toast);
    }
}
