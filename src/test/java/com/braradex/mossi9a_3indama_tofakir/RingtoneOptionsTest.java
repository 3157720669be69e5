/*
 * Tests the options dialog opened from a card's option button: its title, description and round
 * image, sharing a copy of the sound, and making the sound the default ringtone, notification or
 * alarm. A MediaStoreProvider registered under the media authority keeps the rows the app inserts.
 * External storage is reported as mounted, and MainActivity is opened before each test.
 * Permissions start ungranted, and tests grant storage writes or deny the write-settings app op to
 * reach each branch.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static com.braradex.mossi9a_3indama_tofakir.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import stubs.MediaStoreProvider;

/** J5 and J6: the options dialog, share, and set as ringtone, notification or alarm. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneOptionsTest {
    /**
     * Holds the inserted rows by id, so tests can read the default sound's row back.
     */
    private MediaStoreProvider mediaStore;
    private MainActivity main;

    @Before
    public void openMainWithMediaStore() throws Exception {
        // Registered under the media authority, so the app's MediaStore inserts reach this
        // provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = openMain("").get();
    }

    private void grantStorage() {
        // Grants WRITE_EXTERNAL_STORAGE. Tests that do not call this see a permission request
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Dialog openOptions(int position) {
        tap(main, position, R.id.ibOption);
        return ShadowDialog.getLatestDialog();
    }

    private byte[] rawSound(String name) throws Exception {
        // Looks up the raw resource by name and reads all of its bytes; try-with-resources closes
        // the stream. The bytes are compared with the copies the app writes.
        try (InputStream in = main.getResources().openRawResource(
                main.getResources().getIdentifier("raw/" + name, null, main.getPackageName()))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void optionsShowTheRingtoneAndShareSendsACopyOfItsSound() throws Exception {
        final Dialog dialog = openOptions(0);
        assertEquals("Dawn", text(dialog.findViewById(android.R.id.content), R.id.tvDialogTitle));
        assertEquals("A soft rising tone.", text(dialog.findViewById(android.R.id.content), R.id.tvDialogDescription));
        // The image is set from another thread and is expected to be a circular
        // RoundedBitmapDrawable.
        idleUntil(() -> ((ImageView) dialog.findViewById(R.id.ivRingtone)).getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) ((ImageView) dialog.findViewById(R.id.ivRingtone)).getDrawable()).isCircular());

        grantStorage();
        dialog.findViewById(R.id.bShare).performClick();
        // Sharing writes the raw sound into the audio folder on external storage under an .mp3
        // name. The copy must match the raw sound byte for byte.
        File copy = new File(Environment.getExternalStorageDirectory(), "com.example.ringtones/audio/ring_dawn.mp3");
        assertArrayEquals(rawSound("ring_dawn"), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));

        dialog.findViewById(R.id.bExit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionsOfAnotherRingtoneLeaveThePlayingOneAndStillShareAfterItEnds() throws Exception {
        tap(main, 0, R.id.ibPlayer);
        // Options for the third card are opened while the first card plays. After 1550 ms the
        // countdown still reads 73 s, since 75000 − 1550 = 73450 ms remain.
        Dialog dialog = openOptions(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1550));
        assertEquals("(73s) Dawn", text(main.findViewById(R.id.toolbar), R.id.tvTitle));
        playToTheEnd();
        assertEquals(R.drawable.ic_play_arrow_24dp, imageRes(item(main, 0), R.id.ibPlayer));

        grantStorage();
        // After the first card's sound has ended, the dialog still shares ring_bells, the sound of
        // the card it was opened for.
        dialog.findViewById(R.id.bShare).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "com.example.ringtones/audio/ring_bells.mp3")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void optionsHideAnEmptyDescriptionAndShareWithoutPermissionOnlyAsksForIt() {
        Dialog dialog = openOptions(1);
        // The empty description of the second card is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvDialogDescription).getVisibility());
        dialog.findViewById(R.id.bShare).performClick();
        // Without the storage permission, sharing asks for it with request code 1 and writes no
        // file.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.example.ringtones/audio/ring_chime.mp3").exists());
    }

    @Test
    public void eachSetterMakesTheSoundTheDefaultOfItsType() throws Exception {
        grantStorage();
        Dialog dialog = openOptions(2);
        // Parallel arrays: index i pairs a setter button with its RingtoneManager type, folder
        // suffix, MediaStore flag and success toast.
        int[] buttons = {R.id.ibRingtone, R.id.ibNotification, R.id.ibAlarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] folders = {"_ringtones", "_notifications", "_alarms"};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        int[] toasts = {R.string.default_ringtone_set_successfully, R.string.default_notification_set_successfully,
                R.string.default_alarm_set_successfully};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            // The copy goes into a folder named after the package plus the type's suffix, with no
            // file extension.
            File copy = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + folders[i] + "/ring_bells");
            assertArrayEquals(rawSound("ring_bells"), Files.readAllBytes(copy.toPath()));
            // The default URI for the type ends in the id of the row the app inserted. That row
            // must point at the copy and carry the type's flag.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(main, types[i]);
            ContentValues row = mediaStore.rows.get(Long.parseLong(uri.getLastPathSegment()));
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(row.getAsBoolean(flags[i]));
            assertEquals(main.getString(toasts[i]), toastText());
        }
    }

    @Test
    public void settingTheSameSoundTwiceLeavesOneRowInTheCacheWhenStorageIsNotMounted() {
        // With storage unmounted, the copy is expected in the cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        grantStorage();
        Dialog dialog = openOptions(0);
        dialog.findViewById(R.id.ibRingtone).performClick();
        dialog.findViewById(R.id.ibRingtone).performClick();
        // Setting the same sound twice leaves only one row in the provider.
        assertEquals(1, mediaStore.rows.size());
        assertEquals(new File(main.getCacheDir(), "ring_dawn").getAbsolutePath(),
                mediaStore.rows.values().iterator().next().getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void withoutStoragePermissionNothingIsSet() {
        openOptions(0).findViewById(R.id.ibAlarm).performClick();
        // Without the storage permission, the setter asks for it with code 1. It inserts nothing,
        // sets no default and shows no toast.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_ALARM));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutWriteSettingsPermissionADialogLeadsToTheSettingsScreen() {
        grantStorage();
        // Denying the write-settings app op keeps the app from changing system settings. The app
        // then shows an AlertDialog and writes nothing.
        shadowOf((AppOpsManager) main.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), AppOpsManager.MODE_ERRORED);
        openOptions(0).findViewById(R.id.ibNotification).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(mediaStore.rows.isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));

        // The positive button opens the system screen where that permission is granted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
