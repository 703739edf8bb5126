/*
 * Checks that JuzListActivity lists 30 rows and that the second row shows "Juz 2" and where it
 * starts. It also checks that tapping that row opens JuzActivity with the juz extra 2, and that
 * the home arrow finishes the screen.
 */
package com.zenvitor.async.digital.masbaha.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class JuzListActivityTest {

    private final JuzListActivity activity = Robolectric.buildActivity(JuzListActivity.class).setup().get();

    @Test // 30 rows; the juz 2 row names its start and opens JuzActivity for juz 2
    public void rowShowsStartAndOpensThatJuz() {
        RecyclerView list = activity.findViewById(R.id.juzs_rv);
        // Idling runs the pending layout, so the holder for position 1 exists.
        shadowOf(getMainLooper()).idle();
        assertEquals(30, list.getAdapter().getItemCount());
        // Positions start at 0, so position 1 is the row for juz 2.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Juz 2", ((TextView) row.findViewById(R.id.juz_title)).getText().toString());
        assertEquals("Al-Baqara 2:142", ((TextView) row.findViewById(R.id.juz_start)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuzActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of passing as some other
        // number.
        assertEquals(2, started.getIntExtra("juz", -1));
    }

    @Test // the home arrow closes the screen
    public void homeFinishes() {
        // A RoboMenuItem with android.R.id.home stands for a tap on the toolbar's up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
