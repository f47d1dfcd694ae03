/*
 * Drives the category-hiding screens under Robolectric against the stub server and checks what
 * they write to HiddenCategoryStore. setUp points the static AppConfig portal session at the stub
 * server and writes the home preference, so every test starts from the same shared state. Each
 * test opens a screen, taps rows or the series all-toggle, then reads back two things: the keys
 * stored per table (catptable for live, movieptable for movies, seriesptable for series) and the
 * check box or image its row shows. A stored key is the portal URL followed by the category name.
 */
package com.dalvaria.meplayerib4k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.staff.faciltv.R;

import java.util.Arrays;
import java.util.Vector;

import app.core.AppConfig;
import app.core.ChannelRepository;
import app.core.model.Category2;
import player.shared.common.storage.HiddenCategoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import testsupport.Stub;

/** Manage categories (HideCatActivity on TV and tablet, HideMobileCatActivity on phones). */
@RunWith(RobolectricTestRunner.class)
public class HideCategoriesTest {

    private StubServer stub;
    /**
     * Built on the application context and read only through hidden(); writes made by the screens
     * show up here.
     */
    private HiddenCategoryStore store;

    @Before
    public void setUp() {
        stub = Stub.server();
        // The portal session as a portal entry's activation leaves it.
        AppConfig.activePortalUrl = stub.portalUrl();
        AppConfig.portalKey = stub.portalUrl();
        AppConfig.portalUsername = stub.username();
        AppConfig.portalPassword = stub.password();
        Context context = RuntimeEnvironment.getApplication();
        // The same flag HomeTest.laterLaunch writes, so the HomeActivity created in the first test
        // runs as a later launch and not as a first run that opens the instructions.
        context.getSharedPreferences("home_prefs_1111", Context.MODE_PRIVATE)
                .edit().putString("home_pref_1111", "good").commit();
        store = new HiddenCategoryStore(context);
    }

    /** The screen as the manage-categories button starts it, once its three lists are in. */
    private HideCatActivity openHideCat() {
        // The category lists are filled after setup returns, so a non-null seriesAdapter is taken
        // as the sign that all three are in; the helper fails if Stub.waitFor gives up.
        HideCatActivity screen = Robolectric.buildActivity(HideCatActivity.class).setup().get();
        assertTrue(Stub.waitFor(() -> screen.seriesAdapter != null));
        return screen;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so the view reflects the adapter's
        // current checked state rather than whatever is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private Vector<String> hidden(String table) {
        // Returns the stored keys for one table, in the order they were added.
        return store.getHiddenCategories(table);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tvHiddenLiveCategoryIsLeftOutOfTheLiveList() {
        // Marks the device as a television, which is why the live list uses the text_item24_tv row
        // layout.
        Stub.television();
        HideCatActivity screen = openHideCat();
        assertEquals(R.layout.text_item24_tv, screen.tvAdapter.layout);
        assertEquals(Arrays.asList("News", "Sports", "Kids", "Adult Late"), screen.tvCategories);
        assertEquals(Arrays.asList("Drama", "Comedy", "Documentary"), screen.vodCategories);
        assertEquals(Arrays.asList("Crime", "Family"), screen.seriesCategories);

        // Position 1 of tvCategories is Sports, so one tap stores portalUrl+"Sports" alone,
        // unchecks that row and clears the live header box, since one of the four is now hidden.
        Stub.clickRow(screen.tvListView, 1);
        assertEquals(Arrays.asList(stub.portalUrl() + "Sports"), hidden("catptable"));
        assertFalse(((CheckBox) row(screen.tvListView, 1).findViewById(R.id.cat_checkbox)).isChecked());
        assertFalse(screen.tvCheckBox.isChecked());

        // Home's portal live list (the one the live screens show) leaves it out.
        Category2.categories.clear();
        // Both static lists are emptied so the wait below only passes on what loadLiveCategories
        // fills in.
        ChannelRepository.liveCategories.clear();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        home.loadLiveCategories("live");
        assertTrue(Stub.waitFor(() -> !ChannelRepository.liveCategories.isEmpty()));
        Vector<String> names = new Vector<>();
        for (Category2 category : ChannelRepository.liveCategories) {
            names.add(category.categoryName);
        }
        // Sports is left out while the other three keep their portal order.
        assertEquals(Arrays.asList("News", "Kids", "Adult Late"), names);
    }

    @Test
    public void phoneTapHidesThenShowsAgain() {
        HideMobileCatActivity screen = Robolectric.buildActivity(HideMobileCatActivity.class).setup().get();
        assertTrue(Stub.waitFor(() -> screen.seriesCategoryAdapter != null));
        // On the phone screen a row shows its state through the image's content description:
        // allowit when shown, lockit when hidden. Position 2 of the movie list is Documentary.
        assertEquals("allowit", row(screen.movieListView, 2).findViewById(R.id.cat_img).getContentDescription());

        Stub.clickRow(screen.movieListView, 2);
        assertEquals(Arrays.asList(stub.portalUrl() + "Documentary"), hidden("movieptable"));
        assertEquals("lockit", row(screen.movieListView, 2).findViewById(R.id.cat_img).getContentDescription());
        // Hiding a movie category leaves the live and series tables untouched.
        assertTrue(hidden("catptable").isEmpty() && hidden("seriesptable").isEmpty());

        // A second tap on the same row removes the key again instead of storing a duplicate.
        Stub.clickRow(screen.movieListView, 2);
        assertTrue(hidden("movieptable").isEmpty());
        assertEquals("allowit", row(screen.movieListView, 2).findViewById(R.id.cat_img).getContentDescription());
    }

    @Test
    @Config(qualifiers = "sw800dp")
    public void tabletAllToggleHidesEverySeriesCategoryThenShowsThemAgain() {
        HideCatActivity screen = openHideCat();
        assertTrue(screen.seriesCheckBox.isChecked());

        // With every series category shown, a click on the header layout hides all of them, Crime
        // then Family in list order. The test polls for the two keys here but checks the reverse
        // click below at once.
        screen.seriesCategoryLayout.performClick();
        assertTrue(Stub.waitFor(() -> hidden("seriesptable").size() == 2));
        assertEquals(Arrays.asList(stub.portalUrl() + "Crime", stub.portalUrl() + "Family"), hidden("seriesptable"));
        assertFalse(screen.seriesCheckBox.isChecked());
        assertFalse(((CheckBox) row(screen.seriesListView, 0).findViewById(R.id.cat_checkbox)).isChecked());

        screen.seriesCategoryLayout.performClick();
        assertTrue(hidden("seriesptable").isEmpty());
        assertTrue(screen.seriesCheckBox.isChecked());
        assertTrue(((CheckBox) row(screen.seriesListView, 1).findViewById(R.id.cat_checkbox)).isChecked());
    }
}
