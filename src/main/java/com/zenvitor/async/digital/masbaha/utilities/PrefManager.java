/*
 * Wraps the private quran_prefs file. getViewMode reads the one-block flag, and the save and
 * update methods write through apply, which returns at once and stores in the background. Each
 * update puts its keys in one edit, so the values of a pair or triple change together.
 */
package com.zenvitor.async.digital.masbaha.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the reader's settings and last-read places in one SharedPreferences file.
 */
public class PrefManager {

    public static final String PREF_NAME = "quran_prefs";
    public static final String KEY_VIEW_MODE = "view_mode";
    public static final String KEY_LAST_READ_JUZ = "last_read_juz";
    public static final String KEY_LAST_READ_JUZ_POSITION = "last_read_juz_position";
    public static final String KEY_LAST_READ_NAME = "last_read_name";
    public static final String KEY_LAST_READ_POSITION = "last_read_position";
    public static final String KEY_LAST_READ_SURAH = "last_read_surah";

    private final SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True is the one-block mode, false (the default) the ayah list.
     */
    public boolean getViewMode() {
        return prefs.getBoolean(KEY_VIEW_MODE, false);
    }

    public void saveViewMode(boolean oneBlock) {
        prefs.edit().putBoolean(KEY_VIEW_MODE, oneBlock).apply();
    }

    /**
     * Kept under its own keys, apart from the surah position that updateLastRead writes.
     */
    public void updateLastReadJuz(int juz, int position) {
        prefs.edit()
                .putInt(KEY_LAST_READ_JUZ, juz)
                .putInt(KEY_LAST_READ_JUZ_POSITION, position)
                .apply();
    }

    public void updateLastRead(String name, int position, int surahId) {
        prefs.edit()
                .putString(KEY_LAST_READ_NAME, name)
                .putInt(KEY_LAST_READ_POSITION, position)
                .putInt(KEY_LAST_READ_SURAH, surahId)
                .apply();
    }
}
