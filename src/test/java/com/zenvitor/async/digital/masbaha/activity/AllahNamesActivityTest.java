/*
 * Builds AllahNamesActivity under Robolectric and checks its grid of names. It checks the item and
 * column counts and the title, that a cell scrolled into view binds the matching label and
 * drawable, and that back finishes the screen.
 */
package com.zenvitor.async.digital.masbaha.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvitor.async.digital.masbaha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllahNamesActivityTest {

    /**
     * JUnit creates a new instance for every test, so each test gets a freshly set up activity.
     * The grid field is read from this activity, so it must be declared after it.
     */
    private final AllahNamesActivity activity = Robolectric.buildActivity(AllahNamesActivity.class).setup().get();
    private final RecyclerView grid = activity.findViewById(R.id.allh_names_rv);

    @Test // 99 names in a three-column grid under the 99-names title
    public void showsNinetyNineNamesInThreeColumns() {
        assertEquals(99, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(activity.getString(R.string._99_names), activity.getTitle().toString());
    }

    @Test // a bound cell pairs the 25th label with the 25th image
    public void cellPairsLabelWithItsImage() {
        grid.scrollToPosition(24);
        // scrollToPosition only requests a layout. Idling the main looper runs that layout, so the
        // holder for position 24 exists instead of being null.
        shadowOf(getMainLooper()).idle();
        View cell = grid.findViewHolderForAdapterPosition(24).itemView;
        assertEquals("AL-MUZIL", ((TextView) cell.findViewById(R.id.name_label)).getText().toString());
        ImageView image = cell.findViewById(R.id.name_image);
        // The image is compared by the resource id its drawable was created from, as Robolectric
        // records it.
        assertEquals(R.drawable.name_25_al_mudhill, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test // back closes the screen
    public void backFinishes() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
