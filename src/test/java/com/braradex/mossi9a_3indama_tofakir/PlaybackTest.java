/*
 * Drives playback of single ringtones through the card buttons, the seek bar, the repeat button
 * and the activity lifecycle. After each step it checks the player, the card, the toolbar
 * countdown, the seek bar and the notification. Time passes only when the test idles the main
 * looper for a set span, and that is how the countdown and completion are reached.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static com.braradex.mossi9a_3indama_tofakir.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J3: play, seek, repeat, stop, completion and the now-playing notification. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Reads the card's background color, which is card_view_selected_bg while its sound plays.
     */
    private static int cardColor(View card) {
        return ((CardView) card.findViewById(R.id.containerRingtone)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void playShowsProgressAndCountdownThenSecondTapStops() throws Exception {
        MainActivity main = openMain("").get();
        tap(main, 0, R.id.ibPlayer);

        assertTrue(main.mediaPlayer.isPlaying());
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.sbTime);
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerSB).getVisibility());
        // The seek bar's maximum equals the duration the player reports, in milliseconds.
        assertEquals(DURATION_MS, seekBar.getMax());
        View card = item(main, 0);
        assertEquals(R.drawable.ic_stop_black_24dp, imageRes(card, R.id.ibPlayer));
        assertEquals(ContextCompat.getColor(main, R.color.card_view_selected_bg), cardColor(card));
        // 75000 ms is 1 minute 15 seconds, shown as 01:15. Only the playing card shows its
        // duration.
        assertEquals("01:15", text(card, R.id.tvDuration));
        assertEquals(View.GONE, item(main, 1).findViewById(R.id.tvDuration).getVisibility());

        // After 1550 ms, 75000 − 1550 = 73450 ms remain, which the toolbar shows as 73 whole
        // seconds in front of the title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1550));
        assertEquals("(73s) Dawn", text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        assertTrue(seekBar.getProgress() >= 1000);

        // A second tap on the same card stops the sound and releases the player, which leaves the
        // field null.
        tap(main, 0, R.id.ibPlayer);
        assertNull(main.mediaPlayer);
        card = item(main, 0);
        assertEquals(R.drawable.ic_play_arrow_24dp, imageRes(card, R.id.ibPlayer));
        assertEquals(ContextCompat.getColor(main, R.color.card_view_bg), cardColor(card));
        assertEquals(View.GONE, card.findViewById(R.id.tvDuration).getVisibility());
        assertEquals(main.getString(R.string.label_main), text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());
    }

    @Test
    public void touchingTheSeekBarWhilePlayingMovesThePlayer() throws Exception {
        MainActivity main = openMain("").get();
        tap(main, 1, R.id.ibPlayer);
        SeekBar seekBar = (SeekBar) main.findViewById(R.id.sbTime);
        // The progress is set in code and then a touch release is sent. Only after that is the
        // player expected to be at 30000 ms.
        seekBar.setProgress(30000);
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertEquals(30000, main.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void repeatButtonTurnsLoopingOnAndOff() throws Exception {
        MainActivity main = openMain("").get();
        tap(main, 0, R.id.ibPlayer);
        View repeat = main.findViewById(R.id.ibRepeat);
        assertEquals(View.VISIBLE, repeat.getVisibility());
        // Looping starts off for a sound that has just started playing.
        assertFalse(main.mediaPlayer.isLooping());

        repeat.performClick();
        assertTrue(main.mediaPlayer.isLooping());
        assertEquals(main.getString(R.string.repeat_ringtone), toastText());
        // While looping, the button background is the plain repeat icon; with looping off it shows
        // the repeat-one icon.
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());

        repeat.performClick();
        assertFalse(main.mediaPlayer.isLooping());
        assertEquals(main.getString(R.string.not_repeat_ringtone), toastText());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());
    }

    @Test
    public void leavingWhilePlayingPostsNotificationThatCompletionCancels() throws Exception {
        ActivityController<MainActivity> controller = openMain("");
        MainActivity main = controller.get();
        tap(main, 2, R.id.ibPlayer);
        // Pausing while a sound plays posts the now-playing notification, which names that
        // ringtone: Bells for the third card.
        controller.pause();

        assertEquals(String.format(main.getString(R.string.notification_back_to_piste), "Bells"), notificationText(main));

        controller.resume();
        // Completion cancels the notification and resets the card, the toolbar, the seek bar and
        // the repeat button.
        playToTheEnd();
        assertNull(notificationText(main));
        assertEquals(R.drawable.ic_play_arrow_24dp, imageRes(item(main, 2), R.id.ibPlayer));
        assertEquals(main.getString(R.string.label_main), text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        assertEquals(View.GONE, main.findViewById(R.id.containerSB).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
    }
}
