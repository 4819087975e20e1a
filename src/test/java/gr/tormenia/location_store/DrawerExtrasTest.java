/*
 * Robolectric tests of the drawer's extra items and the first-start tutorial. They cover the
 * locale-dependent cookies item and its dialog, the tutorial's chain of tap-target prompts, and
 * the email and share choosers. Tests that need a later app start go through restart, which clears
 * the static caches but leaves stored preferences, so choices made before it carry over.
 */
package gr.tormenia.location_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {

    /** A later start: the old screen finishes, a new process starts MainActivity again. */
    private static MainActivity restart(MainActivity old) {
        old.finish();
        // newProcess clears only in-memory caches; saved preferences stay, which is what lets the
        // tests see state remembered across starts.
        AppTestSupport.newProcess();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();
        return activity;
    }

    private static boolean cookiesItemShown(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Reads visibility from the menu item itself, so it works without opening the drawer.
        return nav.getMenu().findItem(R.id.nav_cookies_eu).isVisible();
    }

    /** The tap-target prompt on screen after its animations have run, or null. */
    private static View prompt(MainActivity activity) {
        // Advances the main looper clock by 2 s so the prompt's show animations finish before the
        // lookup; findViewById returns null when no prompt is attached.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity.getWindow().getDecorView().findViewById(uk.co.samuelwall.materialtaptargetprompt.R.id.material_target_prompt_view);
    }

    @Test
    public void cookiesItemHiddenOutsideEuAndAfterItsDialogInEu() {
        // The default locale is JVM-wide, so the original is saved and restored in finally to keep
        // other tests unaffected.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            MainActivity activity = AppTestSupport.startApp();
            assertFalse(cookiesItemShown(activity));

            // Slovenia and Germany both show the item, and each locale takes effect through a
            // restart.
            Locale.setDefault(new Locale("sl", "SI"));
            activity = restart(activity);
            assertTrue(cookiesItemShown(activity));

            Locale.setDefault(Locale.GERMANY);
            activity = restart(activity);
            assertTrue(cookiesItemShown(activity));
            AppTestSupport.openDrawerItem(activity, R.id.nav_cookies_eu);
            AlertDialog dialog = (AlertDialog) AppTestSupport.latestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.CookieMainMessage), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Showing the dialog hides the item at once, without a restart.
            assertFalse(cookiesItemShown(activity));

            // The negative button is the learn-more action: it starts an ACTION_VIEW intent for
            // the link string resource.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppTestSupport.idle();
            Intent learnMore = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, learnMore.getAction());
            assertEquals(activity.getString(R.string.learmMoreLink), learnMore.getDataString());

            activity = restart(activity);
            // After a later start the item stays hidden even in an EU locale, so the fact that the
            // dialog was shown was saved.
            assertFalse(cookiesItemShown(activity));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void tutorialStepsThroughItsTargetsOnFirstStartOnly() {
        // Built without startApp, so the tutorial flag is unset and the tutorial runs.
        Application app = AppTestSupport.newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.idle();

        // FAB, add-location item, drawer button, share item: each tap on a prompt opens the next.
        int prompts = 0;
        // The cap of 10 ends the loop if prompts never stop appearing, and the count assertion
        // then fails.
        for (View shown = prompt(activity); shown != null && prompts < 10; shown = prompt(activity)) {
            prompts++;
            long now = SystemClock.uptimeMillis();
            // A single ACTION_DOWN at (5, 200) on the prompt view moves it on to the next target.
            shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 200, 0));
        }
        assertEquals(4, prompts);
        // The flag is set once the prompts are done, and a restart then shows none.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sTutorialTapHasBeenShown", false));

        activity = restart(activity);
        assertNull(prompt(activity));
    }

    @Test
    public void emailUsAndShareAppOpenChoosersOverTheirMessages() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.openDrawerItem(activity, R.id.nav_email_us);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(1, email.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        assertEquals(activity.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.emailus_text), email.getStringExtra(Intent.EXTRA_TEXT));

        AppTestSupport.openDrawerItem(activity, R.id.nav_share_app);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(share);
        // The share text ends with the store link, an ampersand and the link suffix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                activity.getString(R.string.appGoogleStoreLink) + "&" + activity.getString(R.string.appGoogleStoreLinkExt)));
    }
}
