/*
 * Drives the map screen under Robolectric by sending touch events to the MapView at pixels
 * computed with GoogleMap.toScreenLocation, then reading the results back from the info window's
 * text, the dialogs, the started intents and the DBAdapter rows. The helpers form a chain: map
 * fetches the GoogleMap once the looper has run, tap sends a down/up pair and idles the looper so
 * click handlers have finished, and infoWindow, texts and centre turn the window the map draws
 * into a string or a point to tap. Each test picks its geocoder through Robolectric shadows, and
 * LateGeocoder holds its answer behind a latch so the test decides when the address arrives.
 */
package gr.tormenia.location_store.ui.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import gr.tormenia.location_store.AppTestSupport;
import gr.tormenia.location_store.CameraActivity;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.PhotoMarkerParallaxActivity;
import gr.tormenia.location_store.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * The map is collected into a one-element array because a lambda cannot assign a local; the
     * callback runs only once idle drains the main looper, and if it never runs the result is
     * null.
     */
    private static GoogleMap map(MainActivity activity) {
        GoogleMap[] m = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(g -> m[0] = g);
        AppTestSupport.idle();
        return m[0];
    }

    /** A finger's tap on the map view at the pixel where the map draws the point. */
    private static void tap(MainActivity activity, Point p) {
        MapView view = activity.findViewById(R.id.map);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events share one down time and the up is stamped 60 ms later, so the pair is a
            // short tap; idling afterwards lets click listeners run before the caller checks
            // anything.
            MotionEvent e = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 60 : 0), action, p.x, p.y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        AppTestSupport.idle();
    }

    /**
     * Takes the MapView's first child as the info window the map shows after a marker tap.
     */
    private static View infoWindow(MainActivity activity) {
        MapView view = activity.findViewById(R.id.map);
        return view.getChildAt(0);
    }

    /**
     * Midpoint of the view's bounds in its parent's coordinates, which are the MapView's own
     * because the info window is its child: left 100, right 300, top 40, bottom 120 gives (200,
     * 80), which tap can dispatch straight to the MapView.
     */
    private static Point centre(View v) {
        return new Point((v.getLeft() + v.getRight()) / 2, (v.getTop() + v.getBottom()) / 2);
    }

    /**
     * Flattens a view tree into its TextView texts, depth-first in child order, each followed by a
     * bar; a TextView ends the descent, other leaves add nothing and null gives "". Views Gate and
     * 03/04/2024 yield Gate|03/04/2024|, and an empty TextView still shows as a lone bar.
     */
    private static String texts(View v) {
        if (v == null) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Throws NullPointerException for a dialog that has no alertTitle view.
     */
    private static String dialogTitle(Dialog d) {
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    @Config(shadows = AppTestSupport.DeviceGeocoder.class)
    public void tappedPointGetsTheAddressAndIsStored() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.giveFix(37.94, 23.64, 20);
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        GoogleMap map = map(activity);
        MapView view = activity.findViewById(R.id.map);
        // The pixel conversions below assume the map has already been laid out.
        assertTrue(view.getWidth() > 0);

        Point first = map.toScreenLocation(new LatLng(37.90, 23.60));
        // north-east of the first point, so its info window is drawn away from the first point
        Point second = map.toScreenLocation(new LatLng(37.96, 23.68));
        tap(activity, first);
        tap(activity, second);
        // The address can arrive after the tap has been handled, so the window is polled until it
        // shows it.
        AppTestSupport.waitUntil(() -> texts(infoWindow(activity)).contains("12 Harbour Street, Piraeus"));
        // the marker moved: a tap where it was is a map tap again, placing it back there
        tap(activity, first);
        // The placed point is the coordinate of the tapped pixel, not exactly 37.90, 23.60, so the
        // expected label is built from that same pixel.
        LatLng placed = map.fromScreenLocation(first);
        String lat = GlobalMethods.getSixDigitCoord(placed.latitude);
        AppTestSupport.waitUntil(() -> texts(infoWindow(activity)).equals("Lat: " + lat + " - Lng: "
                + GlobalMethods.getSixDigitCoord(placed.longitude) + "|12 Harbour Street, Piraeus||"));

        // getNextStartedActivity takes intents off the shadow's queue in order, so each menu
        // action is checked right after its own click.
        AppTestSupport.clickMenu(activity, R.id.menu_share_location);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(lat));
        AppTestSupport.clickMenu(activity, R.id.menu_take_picture);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(placed.latitude, camera.getDoubleExtra("sLatitude", 0), 1e-9);

        AppTestSupport.clickMenu(activity, R.id.menu_action_add_location);
        AlertDialog form = (AlertDialog) AppTestSupport.latestDialog();
        ((EditText) form.findViewById(R.id.editTextLocationTitle)).setText("Quay");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the save finish before the table is read.
        AppTestSupport.idle();

        Cursor c = DBAdapter.getInstance(activity).getAllStoredLocations();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // One pixel of tolerance: a 256-pixel world tile at zoom 10 gives 360 / 262144 ≈ 0.00137
        // degrees of longitude per pixel; at this latitude a pixel spans fewer degrees of
        // latitude, so the same bound covers both.
        double perPixel = 360.0 / (256 * Math.pow(2, 10));
        assertEquals("Quay", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_TITLE)));
        assertEquals(37.90, c.getDouble(c.getColumnIndex(DBAdapter.STORED_LOCATION_LATITUDE)), perPixel);
        assertEquals(23.60, c.getDouble(c.getColumnIndex(DBAdapter.STORED_LOCATION_LONGTITUDE)), perPixel);
        assertEquals("12 Harbour Street, Piraeus", c.getString(c.getColumnIndex(DBAdapter.STORED_LOCATION_ADDRESS)));
        c.close();
    }

    /** A geocoding service that answers only once the test lets it. */
    @Implements(Geocoder.class)
    public static class LateGeocoder extends AppTestSupport.DeviceGeocoder {
        /**
         * Static because Robolectric creates the shadow instance itself; each test must assign a
         * fresh latch before any lookup, since await on a null latch throws NullPointerException.
         */
        static CountDownLatch answer;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return super.getFromLocation(lat, lon, max);
        }
    }

    @Test
    @Config(shadows = LateGeocoder.class)
    public void addressArrivingAfterTheAddIsCancelledIsDropped() throws Exception {
        LateGeocoder.answer = new CountDownLatch(1);
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.giveFix(37.94, 23.64, 20);
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        tap(activity, map(activity).toScreenLocation(new LatLng(37.90, 23.60)));
        AppTestSupport.clickMenu(activity, R.id.menu_action_add_location);
        ((AlertDialog) AppTestSupport.latestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();

        LateGeocoder.answer.countDown();
        // Waits at most 500 × 10 ms = 5 s for the released answer to post work to the main looper;
        // after that the loop gives up without failing, and idle runs whatever was posted.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        AppTestSupport.idle();
        AppTestSupport.clickMenu(activity, R.id.menu_action_add_location);
        // The please-select-marker title means that no marker is selected once both the cancel and
        // the late address have been handled.
        assertEquals(activity.getString(R.string.dialog_please_select__marker_title), dialogTitle(AppTestSupport.latestDialog()));
    }

    @Test
    public void withoutMarkerEachActionAsksForOneAndMapTypeIsRemembered() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        // Without a marker, each of the three actions must show the same dialog and none may start
        // an activity, which the assertNull below checks.
        for (int id : new int[]{R.id.menu_action_add_location, R.id.menu_share_location, R.id.menu_take_picture}) {
            AppTestSupport.clickMenu(activity, id);
            Dialog d = AppTestSupport.latestDialog();
            assertEquals(activity.getString(R.string.dialog_please_select__marker_title), dialogTitle(d));
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        AppTestSupport.clickMenu(activity, R.id.menu_change_map_type);
        AlertDialog types = (AlertDialog) AppTestSupport.latestDialog();
        // Clicks the row at position 2 (id 2), which the test expects to be the terrain type;
        // getChildAt needs the list already laid out.
        types.getListView().performItemClick(types.getListView().getChildAt(2), 2, 2);
        AppTestSupport.idle();
        GoogleMap chosen = map(activity);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, chosen.getMapType());
        AppTestSupport.openDrawerItem(activity, R.id.nav_stores_list);
        AppTestSupport.openDrawerItem(activity, R.id.nav_maps);
        // Returning from the stores list gives a new GoogleMap, so the terrain type must be kept
        // outside the map instance.
        assertNotSame(chosen, map(activity));
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(activity).getMapType());
    }

    @Test
    public void listedLocationsBecomeMarkersAndPhotoInfoWindowOpensThePhoto() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        // The file only has to exist at a path: Well is stored with that path and Gate with an
        // empty one.
        File photo = new File(activity.getExternalFilesDir("Pictures"), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        DBAdapter db = DBAdapter.getInstance(activity);
        db.insertStoredLocation("Well", "", "3 Field Road", false, "01/02/2024", 0, "", 38.10, 23.80, 5, photo.getPath(), 1L, "");
        db.insertStoredLocation("Gate", "", "9 Hill Lane", false, "03/04/2024", 0, "", 38.12, 23.83, 5, "", 2L, "");
        AppTestSupport.giveFix(38.11, 23.81, 20);
        AppTestSupport.openDrawerItem(activity, R.id.nav_stores_list);
        // The stores list's floating button leads to the map here; idle lets that switch finish
        // before the map is fetched.
        activity.findViewById(R.id.fab).performClick();
        AppTestSupport.idle();
        GoogleMap map = map(activity);

        tap(activity, map.toScreenLocation(new LatLng(38.12, 23.83)));
        assertTrue(texts(infoWindow(activity)).startsWith("Gate|03/04/2024|"));
        // Gate has no photo, so a tap on its info window starts nothing.
        tap(activity, centre(infoWindow(activity)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, map.toScreenLocation(new LatLng(38.10, 23.80)));
        assertEquals("Well|01/02/2024|3 Field Road|", texts(infoWindow(activity)));
        assertEquals(View.VISIBLE, infoWindow(activity).findViewById(R.id.marker_thumb_image).getVisibility());
        // Well has a photo path, so a tap on its window opens PhotoMarkerParallaxActivity with
        // that path and its title.
        tap(activity, centre(infoWindow(activity)));
        Intent photoScreen = shadowOf(activity).getNextStartedActivity();
        assertNotNull(photoScreen);
        assertEquals(PhotoMarkerParallaxActivity.class.getName(), photoScreen.getComponent().getClassName());
        assertEquals(photo.getPath(), photoScreen.getStringExtra(PhotoMarkerParallaxActivity.IMAGE_LINK));
        assertEquals("Well", photoScreen.getStringExtra(PhotoMarkerParallaxActivity.TITLE));
    }
}
