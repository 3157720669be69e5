package com.braradex.mossi9a_3indama_tofakir.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the index of the last played ringtone across restarts; 0 when none was played yet.
 */
public class RingtonePreferences {
    private static final String PREFERENCES_NAME = "ringtone_preferences";
    private static final String KEY_LAST_RINGTONE = "last_ringtone";
    private SharedPreferences preferences;

    public RingtonePreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getLastRingtone() {
        return preferences.getInt(KEY_LAST_RINGTONE, 0);
    }

    public void setLastRingtone(int index) {
        preferences.edit().putInt(KEY_LAST_RINGTONE, index).apply();
    }
}
