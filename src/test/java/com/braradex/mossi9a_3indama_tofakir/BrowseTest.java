/*
 * Checks the ringtone grid: two right-to-left columns, the title fallback, images that load on
 * another thread and the banner. It then checks that reopening the screen scrolls back to the last
 * played ringtone.
 */
package com.braradex.mossi9a_3indama_tofakir;

import static com.braradex.mossi9a_3indama_tofakir.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J2: the ringtones as cards in a two-column right-to-left grid. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void gridShowsEveryRingtoneWithTitleAndImageFallbacks() throws Exception {
        final MainActivity main = openMain("").get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvRingtones);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // In a right-to-left grid the first card sits to the right of the second.
        assertTrue("right to left", item(main, 0).getLeft() > item(main, 1).getLeft());
        assertEquals("Dawn", text(item(main, 0), R.id.tvTitle));
        assertEquals(main.getString(R.string.name_song_if_null) + " 2", text(item(main, 1), R.id.tvTitle));
        // Images arrive from another thread, so the looper is polled until the third card's image
        // is set.
        idleUntil(() -> ((ImageView) item(main, 2).findViewById(R.id.ivRingtone)).getDrawable() != null);
        // AdManager.loadBanner adds its AdView to the container, so the AdView is expected as the
        // first child.
        assertTrue(((ViewGroup) main.findViewById(R.id.containerAds)).getChildAt(0) instanceof AdView);
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void restartScrollsToTheLastPlayedRingtone() throws Exception {
        ActivityController<MainActivity> first = openMain("");
        tap(first.get(), 2, R.id.ibPlayer);
        first.pause().stop().destroy();

        // openMain clears currentRingtone but leaves RingtonePreferences alone, so the scroll
        // position must come from the saved index.
        MainActivity again = openMain("").get();
        RecyclerView list = (RecyclerView) again.findViewById(R.id.rvRingtones);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }
}
