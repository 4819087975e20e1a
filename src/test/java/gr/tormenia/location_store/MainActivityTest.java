/*
 * Checks the navigation wiring: the app opens on the new-location screen, and each drawer item
 * puts its fragment in the navigation host.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import gr.tormenia.location_store.ui.groups.GroupFragment;
import gr.tormenia.location_store.ui.maps.MapFragment;
import gr.tormenia.location_store.ui.settings.SettingsFragment;
import gr.tormenia.location_store.ui.store_list.StoreListFragment;
import gr.tormenia.location_store.ui.store_new_entry.StoreNewCoordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnStoreNewAndDrawerItemsOpenTheirScreens() {
        MainActivity activity = AppTestSupport.startApp();
        // shownFragment reads the host's primary navigation fragment, which is the current
        // destination.
        assertTrue(AppTestSupport.shownFragment(activity) instanceof StoreNewCoordFragment);

        // Items are tapped in sequence on one activity, so each navigation starts from the
        // previous screen rather than from the start destination.
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        assertTrue(AppTestSupport.shownFragment(activity) instanceof MapFragment);
        AppTestSupport.openDrawerItem(activity, R.id.nav_stores_list);
        assertTrue(AppTestSupport.shownFragment(activity) instanceof StoreListFragment);
        AppTestSupport.openDrawerItem(activity, R.id.nav_groups_list);
        assertTrue(AppTestSupport.shownFragment(activity) instanceof GroupFragment);
        // Settings is opened last, so the toolbar title check below sees its label rather than
        // another screen's.
        AppTestSupport.openDrawerItem(activity, R.id.nav_settings);
        assertTrue(AppTestSupport.shownFragment(activity) instanceof SettingsFragment);
        assertEquals(activity.getString(R.string.menu_settings), activity.getSupportActionBar().getTitle().toString());
    }
}
