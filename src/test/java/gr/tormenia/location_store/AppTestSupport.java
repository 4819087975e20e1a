/*
 * Test helpers that bring the app up under Robolectric from a clean state and drive it as a user
 * and the device would. newProcess resets the static caches each test would otherwise inherit, and
 * startApp builds on it. The tap, dialog and fix helpers all idle the main looper afterwards, so
 * posted work has run before assertions, while waitUntil covers work that finishes on background
 * threads.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as a new process on a device would, and plays the person's and
 * the device's parts (permission answer, drawer taps, GPS fixes) for the job tests.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * A new process: no cached preferences, database or FileProvider roots (each test gets new
     * storage folders), the manifest's providers created.
     */
    public static Application newProcess() {
        // Static fields survive between tests in one JVM, so they are nulled to force the next
        // access to rebuild them against this test's storage.
        GlobalConstants.preferences = null;
        DBAdapter.sInstance = null;
        try {
            // FileProvider keeps parsed path roots per authority in a static map; if that map
            // stayed filled, URIs would resolve to a previous test's folders.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field means the FileProvider library no longer matches this reflection, so
            // the test fails at once.
            throw new AssertionError(e);
        }
        // Robolectric creates no manifest providers by itself, so this one is set up under its
        // declared authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "gr.tormenia.location_store.com.squareup.picasso");
        return RuntimeEnvironment.getApplication();
    }

    /** Starts MainActivity with the location permission granted and the tutorial already seen. */
    public static MainActivity startApp() {
        Application app = newProcess();
        // Granted before the activity starts, so no permission request interrupts the start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit, unlike apply, writes synchronously, so MainActivity reads the flag on its first
        // start and shows no tutorial.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sTutorialTapHasBeenShown", true).commit();
        // setup runs create, start and resume and makes the activity visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the navigation host shows. */
    public static Fragment shownFragment(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps a drawer item through the NavigationView's own menu. */
    public static void openDrawerItem(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps an item of the toolbar menu that the shown screen put there. */
    public static void clickMenu(MainActivity activity, int itemId) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Waits, up to 10 s, for a background thread's work to reach the screen. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; each round first runs the main looper, so results
        // posted from a background thread get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds lets follow-up posted work settle; the assertion
        // fails the test on timeout.
        idle();
        assertTrue(done.getAsBoolean());
    }

    /** The device's GPS reports a fix. */
    public static Location giveFix(double lat, double lon, double altitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(altitude);
        // Both clocks are set to now, so the fix carries current times.
        fix.setAccuracy(4.7f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        idle();
        return fix;
    }

    /** The device's geocoding service (Robolectric's answers nothing): one address for every point. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 Harbour Street");
            address.setLocality("Piraeus");
            return Collections.singletonList(address);
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
