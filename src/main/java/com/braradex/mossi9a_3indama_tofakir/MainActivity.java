/*
 * Runs the main screen of a ringtone catalogue: it builds the track list from parallel
 * string-array resources, shows it in a RecyclerView through RingtoneAdapter, and routes each item
 * click either to playback or to an options dialog. Playback uses one MediaPlayer field that
 * startPlayback and stopPlayback share with the static currentRingtone, a Handler loop that drives
 * the seek bar, and a completion listener that moves on to the next track in playlist mode. The
 * options dialog shares a track, or copies it out of the raw resources and registers it in
 * MediaStore as the default ringtone, notification or alarm. A static click counter triggers
 * interstitials, a Volley request loads promoted apps into a banner strip and a popup, and onPause
 * posts a notification while sound plays.
 */
package com.braradex.mossi9a_3indama_tofakir;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braradex.mossi9a_3indama_tofakir.adapter.RingtoneAdapter;
import com.braradex.mossi9a_3indama_tofakir.adapter.RingtoneGridLayoutManager;
import com.braradex.mossi9a_3indama_tofakir.application.StarterApplication;
import com.braradex.mossi9a_3indama_tofakir.config.AppConfig;
import com.braradex.mossi9a_3indama_tofakir.model.Ringtone;
import com.braradex.mossi9a_3indama_tofakir.model.Track;
import com.braradex.mossi9a_3indama_tofakir.utils.AdManager;
import com.braradex.mossi9a_3indama_tofakir.utils.RingtonePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports clicks through onItemClick with the item position and the clicked view, and
 * the view id decides whether the click toggles playback or opens the options dialog.
 */
public class MainActivity extends AppCompatActivity implements RingtoneAdapter.OnItemClickListener {

    /**
     * Created eagerly, but startPlayback builds a player only when this field is null, so the
     * first play depends on stopPlayback releasing this instance and nulling the field. After a
     * track completes, the field still holds the finished player until stopPlayback runs again.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Static, so it outlives activity recreation: onCreate reads it to pick a one-column or
     * two-column grid, and the completion listener reads it to decide whether to advance to the
     * next track.
     */
    public static boolean playlistMode = false;
    private RecyclerView recyclerView;
    private RingtoneGridLayoutManager layoutManager;
    private Toolbar toolbar;
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private RingtoneAdapter adapter;
    private MenuItem playlistMenuItem;
    private SeekBar seekBar;
    /**
     * Constructed during field initialisation on the thread that creates the activity, so the
     * posted progress runnables run on that thread and may touch the seek bar and title view.
     */
    private Handler handler = new Handler();
    /**
     * Holds the most recently posted progress runnable. Each run posts its successor before doing
     * anything else, so at most one is pending, and removing this reference in stopPlayback ends
     * the loop.
     */
    private Runnable progressUpdater;
    private RelativeLayout playerContainer, adContainer;
    /**
     * Static and null while nothing plays. A click or a playlist advance sets it, and the
     * completion listener clears it, so code that runs after a completion must not assume it is
     * set.
     */
    private static Ringtone currentRingtone;
    private TextView titleView;
    private ImageButton repeatButton;
    private AdManager adHelper;
    /**
     * Persists the index of the last clicked or advanced track; onCreate scrolls to it and the
     * completion listener adds one to it to find the next playlist track.
     */
    private RingtonePreferences playbackStore;
    /**
     * Stays null until onPause posts the first playback notification, which is why every cancel
     * call checks it first.
     */
    private NotificationManager notificationManager;
    private ScrollView otherAppsScroll;
    private LinearLayout otherAppsContainer;
    /**
     * Static cache of promoted apps: null means no fetch has finished yet, so onCreate fetches; a
     * non-null list is reused on recreation without another request.
     */
    public static ArrayList<Track> promoApps;
    /**
     * Static, so the interstitial cadence in trackAdView keeps counting across activity
     * recreations instead of restarting at zero.
     */
    private static int adCounter = 0;

    private static String TAG = MainActivity.class.getSimpleName();

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on platform versions
        // without native vector support; it has to run before any such drawable is loaded, hence
        // the static block.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds one Ringtone per entry of the raw-name array, pairing it by index with the title,
     * image and description arrays. Blank images and descriptions stay unset, while a blank title
     * gets a numbered fallback name.
     */
    private ArrayList<Ringtone> loadRingtones(Context context) {
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        String[] ringtonePistes = getResources().getStringArray(R.array.ringtones_pistes);
        String[] ringtoneTitrePistes = getResources().getStringArray(R.array.ringtones_titles);
        String[] ringtoneImagesPistes = getResources().getStringArray(R.array.ringtones_images);
        String[] ringtoneMiniDescription = getResources().getStringArray(R.array.ringtones_descriptions);
        // The raw-name array sets the count, so the other three arrays must have at least as many
        // entries or the indexed reads throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ringtonePistes.length; i++) {
            Ringtone item = new Ringtone();
            item.setRawName(ringtonePistes[i]);
            if (ringtoneImagesPistes[i] != null && !ringtoneImagesPistes[i].equals("")) {
                item.setImageFile(ringtoneImagesPistes[i]);
            }
            if (ringtoneTitrePistes[i] != null && !ringtoneTitrePistes[i].equals("")) {
                item.setName(ringtoneTitrePistes[i]);
            } else {
                // The number is one-based: an empty title at index 2 becomes the fallback string
                // followed by " 3".
                item.setName(context.getString(R.string.name_song_if_null) + " " + (i + 1));
            }
            if (ringtoneMiniDescription[i] != null && !ringtoneMiniDescription[i].equals("")) {
                item.setDescription(ringtoneMiniDescription[i]);
            }
            ringtones.add(item);
        }
        return ringtones;
    }

    /**
     * Shows a long, centred toast built from the custom_toast layout, with the message text and an
     * optional icon.
     */
    private void showToast(String message, Drawable drawable) {
        // Inflate the Layout
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.tv_toast);
        ImageView image = (ImageView) layout.findViewById(R.id.iv_toast);

        text.setText(message);
        if (drawable != null) {
            image.setImageDrawable(drawable);
        } else {
            // With a null drawable the icon view is removed from the layout, so the toast shows
            // text alone; every caller in this class passes null.
            image.setVisibility(View.GONE);
        }

        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Set the given track as ringtone, notification or alarm, and return whether it was set
     */
    private boolean setAsSystemSound(Ringtone ringtone, boolean setAsRingtone, boolean setAsAlarm, boolean setAsNotification) {

        // Copies the track's raw resource into a per-type folder, registers the copy in MediaStore
        // with the matching IS_RINGTONE, IS_NOTIFICATION or IS_ALARM flag, and makes it the system
        // default for that type. Callers pass exactly one true flag. The folder name is the
        // package name plus a suffix, so with the ringtone flag it becomes "<package>_ringtones".
        String ringtonesDirName = this.getPackageName();
        if (setAsRingtone) {
            ringtonesDirName += "_" + "ringtones";
        } else if (setAsAlarm) {
            ringtonesDirName += "_" + "alarms";
        } else if (setAsNotification) {
            ringtonesDirName += "_" + "notifications";
        }
        File ringtonesOrSoundsCacheDir;

        // External storage is used when mounted; otherwise the file goes into the app's cache
        // directory, and the folder-name suffix is then not used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ringtonesOrSoundsCacheDir = new File(Environment.getExternalStorageDirectory(), ringtonesDirName);
        } else {
            ringtonesOrSoundsCacheDir = this.getCacheDir();
        }

        if (!ringtonesOrSoundsCacheDir.exists()) {
            ringtonesOrSoundsCacheDir.mkdirs();
        }

        // An existing file under this name is reused as is, so the copy happens only on the first
        // set for each track and type folder.
        File ringtonesOrSoundsCacheFile = new File(ringtonesOrSoundsCacheDir, ringtone.getRawName());
        if (!ringtonesOrSoundsCacheFile.exists()) {
            try {
                ringtonesOrSoundsCacheFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // The resource is found by name at runtime ("raw/" plus the raw name), so each raw
                // name from the string array must match a file in res/raw.
                InputStream fi = this.getResources().openRawResource(this.getResources()
                        .getIdentifier("raw/" + ringtone.getRawName(), null, this.getPackageName()));
                OutputStream fo = new FileOutputStream(ringtonesOrSoundsCacheFile);
                byte[] buffer = new byte[1024];
                int bytesRead = fi.read(buffer);
                // The loop copies until read returns 0 or -1. When the copy fails, the partial file
                // is deleted, so that the next try copies again, and nothing is set.
                while (bytesRead > 0) {
                    fo.write(buffer, 0, bytesRead);
                    bytesRead = fi.read(buffer);
                }
                fo.flush();
                fo.close();
                fi.close();
            } catch (Exception e) {
                ringtonesOrSoundsCacheFile.delete();
                return false;
            }
        }

        // Sent before the insert, as a general media-scan nudge with no data URI.
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtonesOrSoundsCacheFile
                .getAbsolutePath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtonesOrSoundsCacheFile
                .getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtone.getRawName());
        values.put(MediaStore.MediaColumns.SIZE, ringtonesOrSoundsCacheFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        if (setAsRingtone) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, setAsRingtone);
        } else if (setAsNotification) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, setAsNotification);
        } else if (setAsAlarm) {
            values.put(MediaStore.Audio.Media.IS_ALARM, setAsAlarm);
        }

        // Removing any earlier row with the same DATA path before inserting keeps repeated sets of
        // the same track from piling up duplicate MediaStore entries.
        this.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?",
                new String[]{ringtonesOrSoundsCacheFile.getAbsolutePath()});
        Uri newUri = this.getContentResolver().insert(uri, values);

        // Precedence here differs from the folder choice above but gives the same result for the
        // single-flag calls used here: ringtone flag gives TYPE_RINGTONE, alarm gives TYPE_ALARM,
        // notification gives TYPE_NOTIFICATION; no flag gives TYPE_ALL.
        int type;
        if (setAsNotification) {
            type = RingtoneManager.TYPE_NOTIFICATION;
        } else if (setAsAlarm) {
            type = RingtoneManager.TYPE_ALARM;
        } else if (setAsRingtone) {
            type = RingtoneManager.TYPE_RINGTONE;
        } else {
            type = RingtoneManager.TYPE_ALL;
        }

        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, type, newUri);
        return true;
    }

    /**
     * Reads the "id" query parameter of a store URL and asks the PackageManager for that package.
     * A URL without "id" counts as not installed; for "...details?id=a.b" it looks up "a.b", and
     * NameNotFoundException means not installed.
     */
    private boolean isAppInstalled(String url) {
        boolean installed = true;
        String id = Uri.parse(url).getQueryParameter("id");
        if (id != null) {
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo(id, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } else {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns a click listener that opens the store page for the given app id, used for each
     * button in the promoted-apps strip.
     */
    private View.OnClickListener createStoreLinkListener(final String appId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://play.google.com/store/apps/details?id=" + appId;
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse(url));
                PackageManager packageManager = getPackageManager();
                // The intent is started only if some activity resolves it, so a device without a
                // browser or store shows the error toast instead of throwing
                // ActivityNotFoundException.
                if (packageManager.queryIntentActivities(storeIntent, 0).size() > 0) {
                    startActivity(storeIntent);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Schedules itself every 100 ms while the player is playing: it sets the seek bar to the
     * current position and posts a runnable that calls back into this method, then refreshes the
     * countdown in the title. Once playback stops, the next call posts nothing and the loop ends.
     */
    private void updateProgress() {
        if (mediaPlayer.isPlaying()) {
            // A new runnable is created on every tick and stored in progressUpdater, so the field
            // always names the one pending callback.
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        // Remaining time is shown in whole seconds by integer division: duration
                        // 5400 ms at position 1200 ms leaves 4200 ms, shown as "(4s) name". With
                        // 999 ms or less left the title keeps its last text.
                        if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) > 999) {
                            titleView.setText("(" + (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 + "s) " + currentRingtone.getName());
                        }
                    }
                }
            };
            // The seek bar's range is milliseconds, since startPlayback sets its max to the track
            // duration.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Create and start playback
     */
    private void startPlayback() {
        // Does nothing unless the player field is null, so every caller runs stopPlayback first to
        // release the old player. It needs currentRingtone set, since it opens that track's raw
        // resource.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // openRawResourceFd gives the file descriptor with an offset and length inside the
                // APK, which setDataSource needs because raw resources are not separate files.
                // prepare is synchronous, so the duration is known right after it.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources()
                        .getIdentifier("raw/" + currentRingtone.getRawName(), null, getPackageName()));
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                afd.close();
                // The duration is stored on the model and reset to 0 on stop or completion, giving
                // the adapter a per-item marker of which track is loaded.
                currentRingtone.setDuration(mediaPlayer.getDuration());
                playerContainer.setVisibility(View.VISIBLE);
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure, such as a missing resource, is shown to the user with the
                // exception message; the listeners below are still attached.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The buffering percent is copied straight into the seek bar's secondary progress.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    seekBar.setSecondaryProgress(percent);
                }
            });

            // Completion resets the player UI and clears currentRingtone; in playlist mode it then
            // loads the next index. It is not called while the player loops, so repeat mode never
            // reaches this listener.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    seekBar.setProgress(0);
                    playerContainer.setVisibility(View.GONE);
                    currentRingtone.setDuration(0);
                    currentRingtone.setPlaying(false);
                    adapter.notifyDataSetChanged();
                    titleView.setText(getString(R.string.label_main));

                    // hide notification
                    if (notificationManager != null && !playlistMode) {
                        notificationManager.cancel(440761006);
                    }
                    repeatButton.setVisibility(View.GONE);

                    // Cleared before the playlist check, so when the playlist ends the activity is
                    // left with no current track.
                    currentRingtone = null;

                    // in playlist mode, continue with the next track
                    if (playlistMode && playbackStore.getLastRingtone() + 1 < ringtones.size()) {
                        // The next track is the stored index plus one: with five tracks and a
                        // stored index of 2 it plays index 3, and at index 4 the bound check fails
                        // and playback ends.
                        currentRingtone = ringtones.get(playbackStore.getLastRingtone() + 1);
                        if (currentRingtone != null) {
                            playbackStore.setLastRingtone(playbackStore.getLastRingtone() + 1);
                            // At this point currentRingtone already points at the next track, so
                            // stopPlayback turns off that track's repeat. More importantly, it
                            // releases the finished player and sets the field to null, without
                            // which startPlayback would return without playing.
                            stopPlayback();
                            repeatButton.setVisibility(View.VISIBLE);
                            currentRingtone.setPlaying(true);
                            titleView.setText(currentRingtone.getName());
                            startPlayback();
                            if (currentRingtone.isRepeating()) {
                                repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                            } else {
                                repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                            }
                            if (playlistMode) {
                                repeatButton.setVisibility(View.GONE);
                                playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                            } else {
                                playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                            }
                            // Every other item's playing flag and duration are reset so the
                            // adapter highlights only the new track.
                            for (int i = 0; i < ringtones.size(); i++) {
                                if (i != playbackStore.getLastRingtone()) {
                                    ringtones.get(i).setPlaying(false);
                                    ringtones.get(i).setDuration(0);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Keeps the advanced track on screen as the playlist moves down the
                            // list.
                            layoutManager.scrollToPosition(playbackStore.getLastRingtone());
                        }
                    } else {
                        // Reached at the end of the playlist or outside playlist mode; the
                        // notification is removed here even in playlist mode, where stopPlayback
                        // and the code above leave it posted.
                        if (notificationManager != null) {
                            notificationManager.cancel(440761006);
                        }
                    }
                }
            });
            // Starts the seek-bar loop; if playback did not start, updateProgress posts nothing.
            updateProgress();
        }
    }

    /**
     * Stop and release playback
     */
    private void stopPlayback() {
        // Does nothing at all when no track is current, including leaving the player unreleased,
        // so callers set currentRingtone before calling it. When a track is current it also clears
        // that track's repeat flag.
        if (currentRingtone != null) {
            currentRingtone.setRepeating(false);
            // hide notification
            if (notificationManager != null && !playlistMode) {
                notificationManager.cancel(440761006);
            }
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                playerContainer.setVisibility(View.GONE);
                currentRingtone.setDuration(0);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Removing the last posted runnable stops the 100 ms progress loop, because that
            // runnable is the only one pending.
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Request permission to write into external storage
     */
    private boolean requestStoragePermission() {
        // Returns true only if the storage permission is already granted. Otherwise it starts the
        // system request and returns false, so the user has to repeat the action after granting.
        boolean accessGranted = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            accessGranted = true;
        }
        return accessGranted;
    }

    /**
     * Check if we have Android 6 Marshmallow write_settings permission
     */
    private boolean checkWriteSettingsPermission() {
        // Below Android 6 it returns true at once. On newer versions it returns true only if the
        // app may already change system settings; otherwise it shows a dialog whose OK button
        // opens the write-settings screen, and returns false.
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                new AlertDialog.Builder(this)
                        .setMessage(String.format(getString(R.string.last_permission), getString(R.string.app_name)))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The second intent carries a package URI, so it opens the
                                // write-settings page for this app specifically and lands above
                                // the general screen opened first.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(intent);
                                Intent writeSettingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                writeSettingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(writeSettingsIntent);
                            }
                        }).setNegativeButton("Cancel", null).create().show();
            } else {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Counts every item click in the static counter. The AdManager interstitial is shown when the
     * count before incrementing is a multiple of 13, i.e. on the 1st, 14th, 27th click and so on.
     */
    private void trackAdView() {
        if (adCounter % 13 == 0) {
            adHelper.showInterstitial("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        }
        adCounter++;
        if (!AppConfig.apiUrl.equals("")) {
            // The promo interstitial fires once, on the click that brings the counter exactly to
            // promoInterstitialClick. It fires only when a promo API URL is configured.
            if (adCounter == AppConfig.promoInterstitialClick) {
                showInterstitial();
            }
        }
    }

    /**
     * Loads promoted apps as a JSON array from the configured URL through the application's Volley
     * queue. On success it replaces the static promoApps list and shows the banner strip if any
     * entry arrived; on a parse or network error it hides the strip.
     */
    private void fetchOtherApps() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(AppConfig.apiUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Track item;
                // The list is assigned before parsing, so if a later element fails to parse,
                // promoApps keeps the entries parsed so far and is reused on recreation.
                promoApps = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject others = (JSONObject) response.get(i);
                        item = new Track();
                        // The JSON fields are stored in reused Track setters: title in artist,
                        // description in title, icon URL in album, background URL in genre, app id
                        // in subtitle, and the three flags in favorite (banner), playing
                        // (interstitial) and selected (popup). Every key is required, since
                        // getString and getBoolean throw JSONException when one is missing.
                        item.setArtist(others.getString("title"));
                        item.setTitle(others.getString("description"));
                        item.setAlbum(others.getString("url_icon"));
                        item.setGenre(others.getString("url_background"));
                        item.setSubtitle(others.getString("app_id"));
                        item.setFavorite(others.getBoolean("use_in_banner"));
                        item.setPlaying(others.getBoolean("use_in_interstitiel"));
                        item.setSelected(others.getBoolean("use_popup"));
                        promoApps.add(item);
                    }
                    if (promoApps.size() > 0) {
                        showOtherApps();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    otherAppsScroll.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logged through VolleyLog, which prints debug lines only when Volley logging is
                // enabled.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                otherAppsScroll.setVisibility(View.GONE);
            }
        });
        // The request runs asynchronously; the listeners above fire later on the main thread,
        // after onCreate has returned.
        StarterApplication.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Adds one image button per promoted app flagged for the banner to the horizontal container,
     * then shows the scroll view only if at least one button was added.
     */
    private void showOtherApps() {
        // The height is 38 dp converted to pixels for the current display; the width wraps the
        // loaded image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics()));
        params.gravity = Gravity.CENTER;
        params.bottomMargin = (int) getResources().getDimension(R.dimen.doubl_half_dimen);

        // Sized for every promoted app, but only entries flagged for the banner fill their slot;
        // the others stay null and are never read.
        ImageButton[] otherAppsBtn = new ImageButton[promoApps.size()];
        for (int i = 0; i < promoApps.size(); i++) {
            if (promoApps.get(i).isFavorite()) {
                otherAppsBtn[i] = new ImageButton(this);
                Glide.with(this).load(promoApps.get(i).getAlbum()).placeholder(R.drawable.no_image_available_thumbnail).thumbnail(0.2f).diskCacheStrategy(DiskCacheStrategy.ALL).into(otherAppsBtn[i]);
                otherAppsBtn[i].setAdjustViewBounds(true);
                otherAppsBtn[i].setBackgroundColor(Color.TRANSPARENT);
                otherAppsBtn[i].setPadding(0, 0, 0, 0);
                otherAppsBtn[i].setOnClickListener(createStoreLinkListener(promoApps.get(i).getSubtitle()));

                otherAppsContainer.addView(otherAppsBtn[i], params);
            }
        }
        // Counting children, not promoted apps, covers a list whose entries are all unflagged: the
        // strip then stays hidden.
        if (otherAppsContainer.getChildCount() > 0) {
            otherAppsScroll.setVisibility(View.VISIBLE);
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the promoted apps in list order and acts on the first one that is flagged for
     * interstitials and not installed: it either shows a custom popup or opens the store page
     * directly. Installed apps are skipped, and if none qualifies nothing happens.
     */
    private void showInterstitial() {
        if (promoApps != null && promoApps.size() > 0) {
            //loop through the array in insertion order
            for (int i = 0; i < promoApps.size(); i++) {
                if (promoApps.get(i).isPlaying()) {
                    final String url = "https://play.google.com/store/apps/details?id=" + promoApps.get(i).getSubtitle();

                    if (!isAppInstalled(url)) {
                        // The popup flag chooses between asking the user first and sending them
                        // straight to the store listing.
                        if (promoApps.get(i).isSelected()) {
                            // Custom Dialog
                            final Dialog dialog = new Dialog(this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.other_apps_interstitiel_dialog);
                            ImageView iv = (ImageView) dialog.findViewById(R.id.ivLogo);
                            TextView mTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                            TextView mDescription = (TextView) dialog.findViewById(R.id.tvDescription);
                            Button noBtn = (Button) dialog.findViewById(R.id.btnNo);
                            Button yesBtn = (Button) dialog.findViewById(R.id.btnYes);

                            Glide.with(this).load(promoApps.get(i).getGenre())
                                    .fitCenter().placeholder(R.drawable.no_image_available).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
                            mTitle.setText(promoApps.get(i).getArtist());
                            mDescription.setText(promoApps.get(i).getTitle());

                            noBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            yesBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                                    storeIntent.setData(Uri.parse(url));
                                    PackageManager packageManager = getPackageManager();
                                    if (packageManager.queryIntentActivities(storeIntent, 0).size() > 0) {
                                        startActivity(storeIntent);
                                    }
                                    dialog.dismiss();
                                }
                            });

                            dialog.setCancelable(true);
                            dialog.show();
                        } else {
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                            storeIntent.setData(Uri.parse(url));
                            PackageManager packageManager = getPackageManager();
                            if (packageManager.queryIntentActivities(storeIntent, 0).size() > 0) {
                                startActivity(storeIntent);
                            }
                        }
                        // Stops after the first qualifying app, so at most one popup or store
                        // launch happens per call.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every click, on either button, advances the ad counter. The play button toggles playback of
     * the clicked track; the option button opens a dialog for sharing the track or setting it as a
     * system sound.
     */
    @Override
    public void onItemClick(int position, final View view) {
        trackAdView();

        final Ringtone ringtone = ringtones.get(position);
        if (ringtone != null) {

            if (view.getId() == R.id.ibPlayer) {
                // currentRingtone must be set before stopPlayback, because stopPlayback returns at
                // once when it is null and would leave the old or initial player unreleased, and
                // startPlayback would then skip creating a new one.
                currentRingtone = ringtone;
                playbackStore.setLastRingtone(position);
                stopPlayback();
                // The playing flag marks the item that plays. Clicking a
                // playing item stops it, and clicking any other item starts it.
                if (currentRingtone.isPlaying()) {
                    currentRingtone.setPlaying(false);
                    titleView.setText(getString(R.string.label_main));
                    repeatButton.setVisibility(View.GONE);
                } else {
                    repeatButton.setVisibility(View.VISIBLE);
                    currentRingtone.setPlaying(true);
                    titleView.setText(currentRingtone.getName());
                    startPlayback();
                    if (currentRingtone.isRepeating()) {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    } else {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    }
                    if (playlistMode) {
                        repeatButton.setVisibility(View.GONE);
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                    } else {
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                    }
                }
                // Every track loses its repeat flag, including the one just started, so
                // each new play begins without repeat. Only the clicked index keeps its playing
                // flag and duration.
                for (int i = 0; i < ringtones.size(); i++) {
                    ringtones.get(i).setRepeating(false);
                    if (i != position) {
                        ringtones.get(i).setPlaying(false);
                        ringtones.get(i).setDuration(0);
                    }
                }
                // A full refresh is used because any number of items may have changed their
                // playing, duration and repeat flags.
                adapter.notifyDataSetChanged();
            } else if (view.getId() == R.id.ibOption) {
                // Custom Dialog
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_ringtone);
                Button closeBtn = (Button) dialog.findViewById(R.id.bExit);
                Button shareBtn = (Button) dialog.findViewById(R.id.bShare);
                TextView mTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
                TextView mDescription = (TextView) dialog.findViewById(R.id.tvDialogDescription);
                ImageButton ringtoneSetter = (ImageButton) dialog.findViewById(R.id.ibRingtone);
                ImageButton notificationSetter = (ImageButton) dialog.findViewById(R.id.ibNotification);
                ImageButton alarmSetter = (ImageButton) dialog.findViewById(R.id.ibAlarm);
                final ImageView ringtoneImg = (ImageView) dialog.findViewById(R.id.ivRingtone);
                mTitle.setText(ringtone.getName());
                if (ringtone.getDescription() != null && !ringtone.getDescription().equals("")) {
                    mDescription.setText(ringtone.getDescription());
                } else {
                    mDescription.setVisibility(View.GONE);
                }
                if (ringtone.getImageFile() != null && !ringtone.getImageFile().equals("")) {
                    // The image name from resources is read from the APK assets under images/ and
                    // drawn as a circle through RoundedBitmapDrawable; the placeholder shows while
                    // loading.
                    Glide.with(this).load("file:///android_asset/images/" + ringtone.getImageFile()).asBitmap()
                            .placeholder(R.drawable.default_ringtone_img_list)
                            .centerCrop()
                            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(ringtoneImg) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    rounded.setCircular(true);
                                    ringtoneImg.setImageDrawable(rounded);
                                }
                            });
                } else {
                    // Without an image name the default drawable is run through the same circular
                    // crop, so both branches look alike.
                    Glide.with(this).load(R.drawable.default_ringtone_img_list)
                            .asBitmap()
                            .placeholder(R.drawable.default_ringtone_img_list)
                            .centerCrop()
                            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(ringtoneImg) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                    rounded.setCircular(true);
                                    ringtoneImg.setImageDrawable(rounded);
                                }
                            });
                }

                // if button is clicked, close the custom dialog
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                shareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OutputStream out = null;
                        if (requestStoragePermission()) {
                            InputStream in = null;
                            try {
                                in = MainActivity.this.getResources()
                                        .openRawResource(MainActivity.this.getResources()
                                                .getIdentifier("raw/" + ringtone.getRawName(), null, MainActivity.this.getPackageName()));

                                //File path
                                File root = Environment.getExternalStorageDirectory();
                                // The folder is created on every share; mkdirs returns false
                                // without harm when it already exists.
                                File dir = new File (root.getAbsolutePath() + "/com.example.ringtones/audio/");
                                dir.mkdirs();
                                File file = new File(dir, ringtone.getRawName() + ".mp3");
                                out = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                int read;
                                // Unlike the copy in setAsSystemSound, this loop stops only at -1,
                                // and an existing file of the same name is overwritten each time.
                                while ((read = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, read);
                                }

                                Uri uri = Uri.fromFile(file);

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("audio/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(intent,
                                        MainActivity.this.getString(R.string.share_chooser_title)));

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        // NoOps
                                    }
                                }
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        // NoOps
                                    }
                                }
                            }
                        }
                    }
                });
                // Each setter needs both permissions; a missing one starts the request or shows
                // the settings dialog and the user must tap again. The success toast appears only
                // when setAsSystemSound returns true.
                ringtoneSetter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (requestStoragePermission()) {
                            if (checkWriteSettingsPermission()) {
                                if (setAsSystemSound(ringtone, true, false, false)) {
                                    showToast(getResources().getString(R.string.default_ringtone_set_successfully), null);
                                }
                            }
                        }
                    }
                });

                notificationSetter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (requestStoragePermission()) {
                            if (checkWriteSettingsPermission()) {
                                if (setAsSystemSound(ringtone, false, false, true)) {
                                    showToast(getResources().getString(R.string.default_notification_set_successfully), null);
                                }
                            }
                        }
                    }
                });

                alarmSetter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (requestStoragePermission()) {
                            if (checkWriteSettingsPermission()) {
                                if (setAsSystemSound(ringtone, false, true, false)) {
                                    showToast(getResources().getString(R.string.default_alarm_set_successfully), null);
                                }
                            }
                        }
                    }
                });

                dialog.setCancelable(true);
                // A transparent window background lets the dialog layout draw its own shape
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        }
    }

    /**
     * In playlist mode Back leaves playlist mode and returns to the two-column grid while playback
     * continues; otherwise it stops playback, opens SplashActivity and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (playlistMode) {
            layoutManager = new RingtoneGridLayoutManager(this, 2, ringtones);
            recyclerView.setLayoutManager(layoutManager);
            playlistMode = false;
            repeatButton.setVisibility(View.VISIBLE);
            playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
            showToast(getResources().getString(R.string.not_playlist_ringtone), null);
        } else {
            stopPlayback();
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        }
    }

    /**
     * Views are looked up before any listener is attached, because the listeners and the later
     * setup read those fields. The ringtone list and adapter are built here, the grid span follows
     * the static playlistMode, and the promoted apps are fetched or reused from the static cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adHelper = new AdManager(this);
        playbackStore = new RingtonePreferences(this);

        otherAppsContainer = (LinearLayout) findViewById(R.id.childContainerOtherApps);
        otherAppsScroll = (ScrollView) findViewById(R.id.containerOtherApps);
        adContainer = (RelativeLayout)findViewById(R.id.containerAds);
        repeatButton = (ImageButton) findViewById(R.id.ibRepeat);
        playerContainer = (RelativeLayout)findViewById(R.id.containerSB);
        seekBar = (SeekBar)findViewById(R.id.sbTime);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tvTitle);
        recyclerView = (RecyclerView)findViewById(R.id.rvRingtones);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Shows a rating dialog; its Yes button opens the store listing if an activity can handle
        // it, otherwise shows the error toast.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_vote);
                TextView mTitle = (TextView)dialog.findViewById(R.id.tvDialogTitle);
                Button noBtn = (Button) dialog.findViewById(R.id.bNo);
                Button yesBtn = (Button) dialog.findViewById(R.id.bYes);

                mTitle.setText(String.format(MainActivity.this.getString(R.string.vote_message), MainActivity.this.getString(R.string.app_name)));

                // if decline button is clicked, close the custom dialog
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String url = "https://play.google.com/store/apps/details?id=com.example.ringtones";
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                        storeIntent.setData(Uri.parse(url));
                        PackageManager packageManager = MainActivity.this.getPackageManager();
                        if (packageManager.queryIntentActivities(storeIntent, 0).size() > 0) {
                            MainActivity.this.startActivity(storeIntent);
                        } else {
                            MainActivity.this.showToast(MainActivity.this.getResources().getString(R.string.error), null);
                        }

                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Toggles looping on the current track; it is hidden in playlist mode, where looping would
        // stop the completion listener from advancing.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving playlist mode shows the button also when nothing plays.
                if (currentRingtone == null || mediaPlayer == null) {
                    return;
                }
                // The repeat flag is mirrored to the player's looping
                // so the two stay in step.
                if (currentRingtone.isRepeating()) {
                    currentRingtone.setRepeating(false);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    mediaPlayer.setLooping(false);
                    showToast(getResources().getString(R.string.not_repeat_ringtone), null);
                } else {
                    currentRingtone.setRepeating(true);
                    showToast(getResources().getString(R.string.repeat_ringtone), null);
                    currentRingtone.setRepeating(true);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    mediaPlayer.setLooping(true);
                }
                // Refreshes the list so the items reflect the changed repeat flag.
                adapter.notifyDataSetChanged();
            }
        });

        titleView.setText(getString(R.string.label_main));
        setSupportActionBar(toolbar);

        // The list field is replaced before the adapter and layout managers are created, since
        // they all receive this same list instance.
        ringtones = loadRingtones(this);
        recyclerView.setHasFixedSize(false);
        adapter = new RingtoneAdapter(ringtones, MainActivity.this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // One column is used for playlist mode and two otherwise, matching the spans set when the
        // mode is toggled.
        if (playlistMode) {
            layoutManager = new RingtoneGridLayoutManager(this, 1, ringtones);
        } else {
            layoutManager = new RingtoneGridLayoutManager(this, 2, ringtones);

        }
        recyclerView.setLayoutManager(layoutManager);
        // Scrolls to the last track stored by RingtonePreferences so the user returns to where
        // they left off.
        layoutManager.scrollToPosition(playbackStore.getLastRingtone());

        // Seeks to the seek bar's progress on each touch event while the player plays; returning
        // false lets the SeekBar handle the touch as well and move its thumb.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(((SeekBar) v).getProgress());
                }
                return false;
            }
        });

        // The banner is loaded into the ads container on every creation.
        adHelper.loadBanner(adContainer, "ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID", "smart");
        // An empty API URL turns the promoted-apps feature off and hides its strip; otherwise a
        // null cache triggers a fetch and a non-empty cache is shown directly.
        if (!AppConfig.apiUrl.equals("")) {
            if (promoApps == null) {
                fetchOtherApps();
            } else if (promoApps.size() > 0) {
                showOtherApps();
            }
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Other methods set this item's icon when playback or playlist mode changes, so they rely
        // on the menu having been created first.
        playlistMenuItem = menu.findItem(R.id.action_playlist);
        return true;
    }

    @Override
    public void onDestroy() {
        // The player is released before the activity is torn down, also when stopPlayback skips
        // it because no track is current, as after a completion.
        stopPlayback();
        // When stopPlayback released the player the field is already null, so this release runs
        // only for a player that stopPlayback left in place.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * The playlist action switches between the two-column grid and the one-column playlist.
     * Entering playlist mode hides the repeat button and turns off repeat and looping on the
     * current track so completion can advance to the next one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_playlist:
                if (playlistMode) {
                    layoutManager = new RingtoneGridLayoutManager(this, 2, ringtones);
                    recyclerView.setLayoutManager(layoutManager);
                    playlistMode = false;
                    repeatButton.setVisibility(View.VISIBLE);
                    playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_32dp);
                    showToast(getResources().getString(R.string.not_playlist_ringtone), null);
                } else {
                    layoutManager = new RingtoneGridLayoutManager(this, 1, ringtones);
                    recyclerView.setLayoutManager(layoutManager);
                    playlistMode = true;
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    repeatButton.setVisibility(View.GONE);
                    // Both the player and the current track are checked, since either can be null
                    // when nothing has played yet or a track has just completed.
                    if (mediaPlayer != null) {
                        if (currentRingtone != null) {
                            currentRingtone.setRepeating(false);
                            mediaPlayer.setLooping(false);
                        }
                    }
                    playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_32dp);
                    showToast(getResources().getString(R.string.playlist_ringtone), null);
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        // The superclass is still called for every item, including the handled playlist action.
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the activity leaves the foreground with a track playing, posts a notification whose tap
     * brings this activity back. The text names the track, or refers to the playlist in playlist
     * mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentRingtone != null) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // SINGLE_TOP with CLEAR_TOP lets the notification reuse the existing activity
                    // instance instead of stacking a new one, and FLAG_CANCEL_CURRENT replaces any
                    // earlier pending intent for request code 0.
                    Intent intent = getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    Notification notification = new android.support.v7.app.NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(getString(R.string.app_name))
                            .setWhen(0)
                            .setAutoCancel(true)
                            .setContentTitle(getString(R.string.app_name))
                            .setStyle(inboxStyle)
                            .setContentIntent(pendingIntent)
                            .setContentText(playlistMode ? getString(R.string.notification_back_to_playlist)
                                    : String.format(getString(R.string.notification_back_to_piste), currentRingtone.getName()))
                            .build();
                    // This is where the notification manager field is first assigned; cancel calls
                    // elsewhere do nothing until a notification has been posted here.
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The same id is used in every cancel call, so posting again replaces the
                    // earlier notification instead of adding a second one.
                    notificationManager.notify(440761006, notification);
                }
            }
        }
    }

    /**
     * Handles the result of the storage request made with code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A grant triggers no follow-up; the user repeats the share or set action, which
                // then finds the permission granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }

    /**
     * Nothing extra happens on resume; the posted notification stays until tapped, since
     * auto-cancel removes it when opened.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
