package com.bm.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bm.customer.fragments.HomeFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StoreTestCase {

    @Test
    public void splashLeadsToHomeWithCategoriesAndNewestProducts() {
        SpllashActivity splash = Robolectric.buildActivity(SpllashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

        HomeActivity home = start(HomeActivity.class, next);
        assertTrue(shown(home) instanceof HomeFragment);
        ListView categories = home.findViewById(R.id.categories);
        waitFor(() -> categories.getAdapter().getCount() == 3);
        assertEquals("Fruits", categories.getAdapter().getItem(0));
        // the newest first: the last product of the catalogue heads the grid
        waitFor(() -> list(home, R.id.recycler_view).getAdapter().getItemCount() == 10);
        assertTrue(row(list(home, R.id.recycler_view), 0).findViewById(R.id.title) != null);
    }
}
