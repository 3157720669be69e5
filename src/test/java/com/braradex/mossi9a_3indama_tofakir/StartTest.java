/*
 * Runs the app under Robolectric from launch to the ringtone list. A local promo server is started
 * and its app-list address put in AppConfig before either activity is built. The splash's start
 * button is clicked, and the intent it starts is fed into MainActivity to check the title and the
 * list.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.braradex.mossi9a_3indama_tofakir.application.StarterApplication;
import com.braradex.mossi9a_3indama_tofakir.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubs.PromoServer;

/**
 * J1: the application starts, the splash opens and its start button opens the ringtone list, with
 * the promo server stand-in behind AppConfig.apiUrl. The README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartButtonOpensMainScreenWithEveryRingtone() throws Exception {
        PromoServer promoServer = new PromoServer(Paths.get("stubs/promo"));
        AppConfig.apiUrl = promoServer.url("apps.json");
        assertTrue(RuntimeEnvironment.getApplication() instanceof StarterApplication);
        assertEquals("fonts/Braradex.otf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.ibStart).performClick();
        // getNextStartedActivity returns null when nothing was started, so a missing launch fails
        // on the next line with a NullPointerException.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Running the queued main-looper tasks lets work posted during setup finish before the
        // checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.label_main), ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvRingtones);
        // getChildCount counts only laid-out rows, so this holds only while every ringtone row
        // fits the test screen.
        assertEquals(main.getResources().getStringArray(R.array.ringtones_pistes).length, list.getChildCount());
        // A zero delay closes the server without waiting for open exchanges.
        promoServer.stop();
    }
}
