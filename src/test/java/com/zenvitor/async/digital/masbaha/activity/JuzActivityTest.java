/*
 * Exercises JuzActivity against the server started by AppHost. It covers list mode with one row
 * per ayah in three editions, one-block mode joined with numbered markers, the menu switch between
 * them, failed loads, and saving the last-read ayah through a dialog. Preferences are committed
 * before the activity opens, because the activity reads them while loading. Helpers first wait
 * with idleUntil for the asynchronous load, then scroll and idle the main looper so a row's holder
 * exists before its text is read.
 */
package com.zenvitor.async.digital.masbaha.activity;

import static android.os.Looper.getMainLooper;
import static com.zenvitor.async.digital.masbaha.start.AppHost.idleUntil;
import static com.zenvitor.async.digital.masbaha.utilities.PrefManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;
import com.zenvitor.async.digital.masbaha.start.AppHost;
import com.zenvitor.async.digital.masbaha.utilities.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JuzActivityTest {

    /**
     * Expected Arabic of the first ayah; it is compared exactly, character for character.
     */
    private static final String BASMALA = "بِسْمِ ٱللَّهِ ٱلرَّحْمَـٰنِ ٱلرَّحِيمِ";
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startStandIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Sets a single int extra, and tests pass either "juz" or "juznum" as its name.
     */
    private JuzActivity open(String extra, int value) {
        Intent intent = new Intent(app, JuzActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(JuzActivity.class, intent).setup().get();
    }

    private static RecyclerView list(JuzActivity activity) {
        RecyclerView list = activity.findViewById(R.id.juz_rv);
        // Waits up to 10 s for the first rows and fails the test if the load never fills the list.
        assertTrue(idleUntil(() -> list.getChildCount() > 0, 10000));
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Idling performs it, so
        // findViewHolderForAdapterPosition returns a holder rather than null.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test // list mode: a row per ayah with Arabic, transliteration and the saved language's translation
    public void listShowsThreeEditionsPerAyah() {
        // "tr" saved as currentLanguage in checkFail1 selects the Turkish translation. commit()
        // writes it synchronously, before the activity reads it.
        prefs("checkFail1").edit().putString("currentLanguage", "tr").commit();
        JuzActivity activity = open("juz", 1);
        RecyclerView list = list(activity);
        View row = row(list, 0);
        // Juz 1 from the server holds 12 ayahs, the same count the ☽12☾ marker in the block tests
        // relies on.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(BASMALA, text(row, R.id.ayah_arabic));
        assertEquals("Bismi Allahi ar-Rahmani ar-Rahim", text(row, R.id.ayah_transliteration));
        assertEquals("Rahmân ve Rahîm olan Allah'ın adıyla.", text(row, R.id.ayah_translation));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.juz_progress).getVisibility());
        assertEquals("Juz 1", activity.getTitle().toString());
        // With the language cleared, the activity opened next falls back to the English
        // translation.
        prefs("checkFail1").edit().clear().commit();
        assertEquals("In the name of God, the Most Merciful, the Ever Merciful.",
                text(row(list(open("juz", 1)), 0), R.id.ayah_translation));
    }

    @Test // the juznum extra scrolls the list down to that row
    public void juznumScrollsToRow() {
        RecyclerView list = list(open("juznum", 10));
        // A first visible position above 0 shows the list was scrolled rather than left at the
        // top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test // one-block mode joins the Arabic text with ☽n☾ markers
    public void oneBlockModeShowsMarkedText() {
        // Saving view mode true before opening makes the activity start in one-block mode.
        new PrefManager(app).saveViewMode(true);
        JuzActivity activity = open("juz", 1);
        assertTrue(idleUntil(() -> block(activity).contains("☽12☾"), 10000));
        // The block opens with the first ayah, two spaces, then ☽1☾, so each marker follows its
        // own ayah.
        assertTrue(block(activity).startsWith(BASMALA + "  ☽1☾"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_oneline).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.juz_rv).getVisibility());
    }

    @Test // the menu switch saves one-block mode and loads the block
    public void menuSwitchTurnsOnOneBlock() {
        JuzActivity activity = open("juz", 1);
        list(activity);
        // The switch lives in the action view of the action_switch item. Clicking it both saves
        // the mode and loads the block.
        shadowOf(activity).getOptionsMenu().findItem(R.id.action_switch).getActionView()
                .findViewById(R.id.mode_switch).performClick();
        assertTrue(idleUntil(() -> block(activity).contains("☽12☾"), 10000));
        assertTrue(new PrefManager(app).getViewMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_oneline).getVisibility());
    }

    @Test // a failed request, or an error answer in either mode (juz 3 is not held: 404), hides the spinner and builds no list
    public void failedRequestHidesSpinner() {
        // Juz 3 first fails in list mode, then in one-block mode, where the block text stays
        // empty. After that the server is stopped so juz 1 fails too, leaving the list with no
        // adapter.
        spinnerHides(open("juz", 3));
        new PrefManager(app).saveViewMode(true);
        assertEquals("", block(spinnerHides(open("juz", 3))));
        new PrefManager(app).saveViewMode(false);
        server.stop();
        JuzActivity activity = spinnerHides(open("juz", 1));
        assertNull(((RecyclerView) activity.findViewById(R.id.juz_rv)).getAdapter());
    }

    private static JuzActivity spinnerHides(JuzActivity activity) {
        View progress = activity.findViewById(R.id.juz_progress);
        // Accepts GONE or INVISIBLE, as long as the spinner is no longer VISIBLE.
        assertTrue(idleUntil(() -> progress.getVisibility() != View.VISIBLE, 10000));
        return activity;
    }

    @Test // tapping an ayah asks to save it as last read: Cancel stores nothing, Save stores juz and row
    public void tappingAyahAsksToSaveLastRead() {
        RecyclerView list = list(open("juz", 1));
        answer(list, AlertDialog.BUTTON_NEGATIVE);
        // Cancel must leave the key absent, not stored as 0.
        assertFalse(prefs(PREF_NAME).contains(KEY_LAST_READ_JUZ));
        answer(list, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, prefs(PREF_NAME).getInt(KEY_LAST_READ_JUZ, 0));
        // 3 is the row that answer() taps, stored as the position alongside juz 1.
        assertEquals(3, prefs(PREF_NAME).getInt(KEY_LAST_READ_JUZ_POSITION, 0));
    }

    private static void answer(RecyclerView list, int button) {
        // Always taps row 3, then takes the dialog it opened as the latest one shown.
        row(list, 3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler and any preference write finish before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static String block(JuzActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.quran_oneline);
    }
}
