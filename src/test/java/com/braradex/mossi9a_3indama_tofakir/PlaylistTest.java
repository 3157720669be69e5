/*
 * Covers playlist mode, which the toolbar menu turns on and off. In this mode the grid becomes one
 * column without option buttons, and each sound that completes starts the next card. Back or the
 * menu item returns to two columns. Outside playlist mode, Back stops playback and goes to
 * SplashActivity.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static com.braradex.mossi9a_3indama_tofakir.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.braradex.mossi9a_3indama_tofakir.utils.RingtonePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J4: playlist mode plays one ringtone after another; Back leaves it, or the screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static int spanCount(MainActivity main) {
        return ((GridLayoutManager) ((RecyclerView) main.findViewById(R.id.rvRingtones)).getLayoutManager()).getSpanCount();
    }

    private static int playlistIcon(MainActivity main) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Gives the resource id the menu icon was built from; the icon switches between stop and
        // play with the mode.
        return shadowOf(toolbar.getMenu().findItem(R.id.action_playlist).getIcon()).getCreatedFromResId();
    }

    @Test
    public void playlistPlaysTheNextRingtoneWhenOneCompletesAndBackReturnsToTheGrid() throws Exception {
        ActivityController<MainActivity> controller = openMain("");
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        idle();
        // One column and no ibOption on the card mark playlist mode.
        assertEquals(1, spanCount(main));
        assertNull(item(main, 0).findViewById(R.id.ibOption));
        assertEquals(main.getString(R.string.playlist_ringtone), toastText());
        assertEquals(R.drawable.ic_playlist_stop_black_32dp, playlistIcon(main));

        tap(main, 0, R.id.ibPlayer);
        // The repeat button stays hidden while a playlist plays.
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        // Completing the first sound starts the second one, and the index saved in
        // RingtonePreferences moves to 1.
        playToTheEnd();
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(1, new RingtonePreferences(main).getLastRingtone());
        assertEquals(R.drawable.ic_stop_black_24dp, imageRes(item(main, 1), R.id.ibPlayer));
        assertEquals(R.drawable.ic_play_arrow_24dp, imageRes(item(main, 0), R.id.ibPlayer));

        controller.pause();
        // In playlist mode the paused activity posts a fixed text instead of one formatted with
        // the ringtone's name.
        assertEquals(main.getString(R.string.notification_back_to_playlist), notificationText(main));
        controller.resume();

        // Here Back only leaves playlist mode: playback goes on and the activity does not finish.
        main.onBackPressed();
        idle();
        assertEquals(2, spanCount(main));
        assertEquals(main.getString(R.string.not_playlist_ringtone), toastText());
        assertEquals(R.drawable.ic_playlist_play_black_32dp, playlistIcon(main));
        assertTrue(main.mediaPlayer.isPlaying());
        assertFalse(main.isFinishing());
    }

    @Test
    public void playlistEndsAfterTheLastRingtoneAndTheMenuItemReturnsToTheGrid() throws Exception {
        MainActivity main = openMain("").get();
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        // The third card is the last one, so nothing follows when it completes. The player remains
        // but is not playing, and the toolbar shows the main label again.
        tap(main, 2, R.id.ibPlayer);
        playToTheEnd();
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals(main.getString(R.string.label_main), text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(2, new RingtonePreferences(main).getLastRingtone());

        // The menu item also leaves playlist mode after the playlist has ended.
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        idle();
        assertEquals(2, spanCount(main));
        assertEquals(main.getString(R.string.not_playlist_ringtone), toastText());
    }

    @Test
    public void backOutsidePlaylistStopsPlaybackAndReturnsToTheSplash() throws Exception {
        MainActivity main = openMain("").get();
        tap(main, 0, R.id.ibPlayer);
        // Outside playlist mode, Back releases the player, starts SplashActivity and finishes the
        // activity.
        main.onBackPressed();
        assertNull(main.mediaPlayer);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
