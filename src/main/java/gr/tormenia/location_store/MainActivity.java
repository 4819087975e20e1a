/*
 * Hosts the app's navigation shell: a toolbar, a side drawer and a nav host, with a floating
 * button whose icon changes by destination. onCreate loads preferences, opens the location
 * database and wires the navigation controller and drawer listener. It then either runs a
 * first-launch chain of tap-target prompts or maybe shows an offline notice, and loads a banner
 * ad. Fragments that attach get this activity as their StoreLocationInterface, so their save
 * actions come back to onStoreLocation and become database rows. Preference flags record the
 * tutorial, the offline notice and the cookie notice. The database opened in onCreate is closed in
 * finish and onDestroy.
 */
package gr.tormenia.location_store;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.interfaces.StoreLocationInterface;
import gr.tormenia.location_store.ui.maps.MapFragment;
import gr.tormenia.location_store.ui.store_new_entry.StoreNewCoordFragment;

import java.util.Locale;
import java.util.Random;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class MainActivity extends AppCompatActivity implements StoreLocationInterface {

    /**
     * One shared instance from DBAdapter.getInstance, opened in onCreate; finish and onDestroy
     * both close it and ignore any exception, so a second close does no harm here.
     */
    DBAdapter db;
    /**
     * Holds the boolean flags for the tutorial, the offline notice and the cookie notice, read at
     * startup and written by dialog and prompt callbacks.
     */
    SharedPreferences prefs;
    private static final String TUTORIAL_HAS_BEEN_SHOWN = "sTutorialTapHasBeenShown";
    private static final String INTERNET_MESSAGE_HAS_BEEN_SHOWN = "sInternetMessageHasBeenShown";
    /**
     * A position in the drawer menu, not a menu item id: hideAdsCookiesMenu calls getItem with it,
     * so reordering the drawer menu resource changes which item gets hidden.
     */
    private static final int MENU_EU_COKKIES_ADS = 6;
    DrawerLayout drawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must come before isCountryInEU and the tutorial check below, because both read prefs.
        prefs = GlobalConstants.getStaticPreferences(getBaseContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The database is opened before any fragment can attach, so onStoreLocation always finds
        // it open while the activity lives.
        db = DBAdapter.getInstance(getBaseContext());
        db.open();



        drawer = findViewById(R.id.drawer_layout);
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Assigned before the item listener and hideAdsCookiesMenu use it; setHomecheckedItem
        // still checks it for null.
        navigationView = findViewById(R.id.nav_view);


        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_maps, R.id.nav_store_new,
                R.id.nav_stores_list,R.id.nav_groups_list,R.id.nav_settings)
                .setDrawerLayout(drawer)
                .build();

        // The nav host fragment belongs to activity_main, so this lookup only works after
        // setContentView.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        // This listener replaces NavigationUI's default drawer handling, so every destination item
        // has to pop and navigate here by hand.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Choosing the destination already shown only closes the drawer and returns false,
                // so no duplicate entry is pushed.
                if (navController.getCurrentDestination().getId() == menuItem.getItemId()) {
                    try {
                        drawer.closeDrawer(GravityCompat.START);
                    } catch (Exception e) {
                    }
                    return false;
                }

                if (menuItem.getItemId() == R.id.nav_maps) {
                    // A non-inclusive pop keeps nav_store_new as the base of the back stack. For
                    // example, going from groups list to stores list turns [store_new,
                    // groups_list] into [store_new] and then [store_new, stores_list], so back
                    // always returns to the entry screen.
                    navController.popBackStack(R.id.nav_store_new, false);
                    navController.navigate(R.id.nav_maps);
                } else if (menuItem.getItemId() == R.id.nav_store_new) {
                    // An inclusive pop removes the current nav_store_new entry as well, so the
                    // navigate below builds a fresh one instead of stacking a second copy.
                    navController.popBackStack(R.id.nav_store_new, true);
                    navController.navigate(R.id.nav_store_new);
                } else if (menuItem.getItemId() == R.id.nav_groups_list) {
                    navController.popBackStack(R.id.nav_store_new, false);
                    navController.navigate(R.id.nav_groups_list);
                } else if (menuItem.getItemId() == R.id.nav_stores_list) {
                    navController.popBackStack(R.id.nav_store_new, false);
                    navController.navigate(R.id.nav_stores_list);
                } else if (menuItem.getItemId() == R.id.nav_settings) {
                    navController.popBackStack(R.id.nav_store_new, false);
                    navController.navigate(R.id.nav_settings);
                    // After moving to settings, every drawer item is unchecked, so no entry
                    // appears selected while settings is shown.
                    final int size = navigationView.getMenu().size();
                    for (int i = 0; i < size; i++) {
                        navigationView.getMenu().getItem(i).setChecked(false);
                    }
                } else if (menuItem.getItemId() == R.id.nav_email_us) {
                    // These four items start actions rather than destinations; they fall through
                    // to close the drawer and return true.
                    sendUsEmail();
                } else if (menuItem.getItemId() == R.id.nav_share_app) {
                    shareApp();
                } else if (menuItem.getItemId() == R.id.nav_about_us) {
                    openAboutUsDialog();
                } else if (menuItem.getItemId() == R.id.nav_cookies_eu) {
                    showPolicyMessage();
                }
                try {
                    drawer.closeDrawer(GravityCompat.START);
                } catch (Exception e) {
                }
                return true;
            }
        });


        // isCountryInEU also returns false once the cookie notice has been shown, so after that
        // the item stays hidden on every launch.
        if (!isCountryInEU())
            hideAdsCookiesMenu();


        // Show or hide the FAB and change its icon depending on the destination
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                // Home (maps) and settings hide the FAB; each of the other three destinations
                // shows it with its own icon.
                if (destination.getId() == R.id.nav_maps) {
                    fab.hide();
                } else if (destination.getId() == R.id.nav_store_new) {

                    fab.show();
                    fab.setImageResource(R.drawable.camera_white);
                } else if (destination.getId() == R.id.nav_groups_list) {
                    fab.show();
                    fab.setImageResource(R.drawable.add_circle_white);
                } else if (destination.getId() == R.id.nav_stores_list) {
                    fab.show();
                    fab.setImageResource(R.drawable.map_white);
                } else if (destination.getId() == R.id.nav_settings) {
                    fab.hide();
                }
            }
        });

        // On startup the entry screen item is marked as checked in the drawer.
        setHomecheckedItem();

        // The tutorial takes priority on first launch. The offline notice is only considered on
        // later launches, if it was not turned off, with nextInt(3) == 1 giving a one-in-three
        // chance. isOnline is called last and only when both earlier tests pass.
        if (!prefs.getBoolean(TUTORIAL_HAS_BEEN_SHOWN, false)) {
            showTutorial();
        } else {
            if (!prefs.getBoolean(INTERNET_MESSAGE_HAS_BEEN_SHOWN, false) && new Random().nextInt(3) == 1 && !GlobalMethods.isOnline(getBaseContext())) {
                showInternetMessage();
            }

        }


        //Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }

        });

        //Load Google ads
        setAdds();

        navigationView.getHeaderView(0);

    }

    /**
     * Read by the drawer listener, which runs after onCreate has assigned it.
     */
    NavController navController;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // With the top-level set, navigateUp opens the drawer on those destinations and pops
        // otherwise; if it does nothing, the superclass decides.
        return NavigationUI.navigateUp(
                Navigation.findNavController(this, R.id.nav_host_fragment), mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each StoreNewCoordFragment or MapFragment gets this activity as its callback when it
        // attaches, so its save request reaches onStoreLocation and the open database.
        if (fragment instanceof StoreNewCoordFragment) {
            (( StoreNewCoordFragment) fragment).setOnStoreLocationInterface(this);
        } else if (fragment instanceof MapFragment) {
            ((MapFragment) fragment).setOnStoreLocationInterface(this);
        }
    }


    /**
     * Stores a row with the formatted date and also the time in whole seconds. Integer division
     * truncates: 12,345 ms gives a timestamp of 12. The return value is the id from
     * insertStoredLocation, passed back unchanged to the calling fragment.
     */
    @Override
    public long onStoreLocation(String sLocationTitle, String sLocationSubtitle, String sLocationAddress,
                                boolean bFavorite, int iValue, String sGroupName, double lat, double lon,
                                double alt, String sImagePath, String sNotes) {

        String sDateTime = GlobalMethods.getDateMainFormat();
        //1. 1 second = 1000 milliseconds.
        //2. Divide current time (in milliseconds) by 1000 to get the number of seconds since Jan 1 00:00:00 1970 and store in timestamp
        long timestamp = System.currentTimeMillis()/1000;
        // Every save shows the seconds value in a long toast.
        Toast.makeText(getBaseContext(), "Seconds Passed: " + timestamp, Toast.LENGTH_LONG).show();

        long id = db.insertStoredLocation(sLocationTitle, sLocationSubtitle, sLocationAddress, bFavorite,
                sDateTime, iValue, sGroupName, lat, lon, alt, sImagePath, timestamp, sNotes);

        return id;
    }

    /**
     * Stays null when Play services are unavailable, because setAdds returns before assigning it;
     * onResume and onPause check for that.
     */
    private AdView adView;

    @Override
    protected void onDestroy() {
        // The database is closed after the superclass teardown; finish may already have closed it,
        // and the empty catch absorbs a repeated close.
        super.onDestroy();
        try
        {
            db.close();
        }catch (Exception e){
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and goes no further.
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            // The checked drawer item is reset to the entry screen before popping, whichever
            // screen back leads to.
            setHomecheckedItem();
            super.onBackPressed();
        }
    }
    private void setHomecheckedItem(){
        if (navigationView != null)
            navigationView.setCheckedItem(R.id.nav_store_new);
    }

    private AppBarConfiguration mAppBarConfiguration;
    NavigationView navigationView;

    @Override
    public void finish() {
        super.finish();
        if (db != null)
            try
            {
                db.close();
            }catch (Exception e){
            }
    }

    /**
     * The rfc822 type narrows the chooser to mail-capable apps. If no app can handle it, a short
     * toast is shown instead of a crash.
     */
    private void sendUsEmail() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("message/rfc822");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        Email.putExtra(Intent.EXTRA_TEXT, getString(R.string.emailus_text));
        try {
            startActivity(Intent.createChooser(Email, getString(R.string.email_sending_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(), getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same mail intent as sendUsEmail but with no recipients. The body is the download
     * text with the app name, a blank line, then the store link and its extension joined by "&".
     */
    private void shareApp() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("message/rfc822");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        Email.putExtra(Intent.EXTRA_TEXT, getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name)
                + " " + getString(R.string.downloadAppAfterName) + "\n\n"
                + getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt));
        try {
            startActivity(Intent.createChooser(Email, getString(R.string.email_sending_chooser)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(), getString(R.string.email_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * OK only dismisses, so the notice can come back on a later launch. The negative button stores
     * the flag, and the startup check then never shows it again.
     */
    private void showInternetMessage() {
        new MaterialAlertDialogBuilder(this, R.style.AlertDialogThemeAdd)
                .setTitle(getString(R.string.alert_dialog_no_internet_title))
                .setMessage(getString(R.string.alert_dialog_no_internet_msg))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_do_not_show_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(INTERNET_MESSAGE_HAS_BEEN_SHOWN, true);
                        editor.apply();
                        dialog.dismiss();
                    }
                })

                .create()
                .show();
    }

    /**
     * First of four prompts, shown in order: FAB, add-location menu item, drawer button,
     * share-location menu item. Each later prompt opens from the previous prompt's state listener
     * when it is pressed.
     */
    private void showTutorial() {
        // The prompt consumes taps on its target, and taps outside it are not captured.
        MaterialTapTargetPrompt.Builder b = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.fab)
                .setPrimaryText(getString(R.string.tutorial_take_picture_fab_title))
                .setCaptureTouchEventOnFocal(true)
                .setCaptureTouchEventOutsidePrompt(false)
                .setAnimationInterpolator(new FastOutSlowInInterpolator());
        b.setSecondaryText(getString(R.string.tutorial_take_picture_fab_msg));

        b.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                // On a focal or non-focal press the tutorial flag is saved and the next prompt
                // opens. The flag is written after this first step, so a tutorial left partway is
                // still not shown again on later launches.
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(TUTORIAL_HAS_BEEN_SHOWN, true);
                    editor.apply();
                    openAddLocationTutorial();
                }
            }
        });
        b.show();
    }

    private void openAddLocationTutorial() {

        // Second tutorial step. It continues to the drawer step on a focal or non-focal press.
        MaterialTapTargetPrompt.Builder b3 = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.menu_add_location)
                .setPrimaryText(getString(R.string.tutorial_save_location_menu_title))
                .setCaptureTouchEventOnFocal(true)
                .setSecondaryText(getString(R.string.tutorial_save_location_menu_msg))
                .setCaptureTouchEventOutsidePrompt(false)
                .setAnimationInterpolator(new FastOutSlowInInterpolator()).setIcon(R.drawable.add_location_white);
        b3.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                    openNavigationDrawerTutorial();
                }
            }
        });
        b3.show();
    }

    private void openNavigationDrawerTutorial() {

        // A transparent focal colour leaves the toolbar button itself visible under the prompt.
        MaterialTapTargetPrompt.Builder b3 = new MaterialTapTargetPrompt.Builder(this)
                .setPrimaryText(getString(R.string.tutorial_navigation_menu_title))
                .setCaptureTouchEventOnFocal(true)
                .setCaptureTouchEventOutsidePrompt(false)
                .setSecondaryText(getString(R.string.tutorial_navigation_menu_msg))
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setFocalColour(this.getResources().getColor(android.R.color.transparent));
        // Target the navigation (hamburger) button of the toolbar
        b3.setTarget(((Toolbar) findViewById(R.id.toolbar)).getChildAt(1));

        b3.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED || state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                    openShareLocationTutorial();
                }
            }
        });
        b3.show();
    }

    /**
     * The last prompt's listener does nothing, so the chain ends here.
     */
    private void openShareLocationTutorial() {
        MaterialTapTargetPrompt.Builder b3 = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(R.id.menu_share_location)
                .setPrimaryText(getString(R.string.tutorial_share_location_title))
                .setCaptureTouchEventOnFocal(true)
                .setCaptureTouchEventOutsidePrompt(false)
                .setSecondaryText(getString(R.string.tutorial_share_location_msg)).setIcon(R.drawable.share_white)
                .setAnimationInterpolator(new FastOutSlowInInterpolator());

        b3.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
            @Override
            public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
            }
        });
        b3.show();
    }

    private void openAboutUsDialog() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog adopts the view through setView.
        View layout = inflater.inflate(R.layout.about, null);
        TextView textViewEmail = layout.findViewById(R.id.textViewEmail);
        TextView textAppDesc = layout.findViewById(R.id.textViewAppDesc);

        textViewEmail.setLinkTextColor(Color.BLUE);
        textAppDesc.setLinkTextColor(Color.BLUE);
        // Linkify.ALL turns web addresses, email addresses and phone numbers in both texts into
        // tappable links, drawn in blue.
        Linkify.addLinks(textAppDesc, Linkify.ALL);
        Linkify.addLinks(textViewEmail, Linkify.ALL);

        new MaterialAlertDialogBuilder(this, R.style.AlertDialogThemeAdd)
                .setTitle(getString(R.string.app_name))
                .setView(layout)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onResume() {
        // Resume the AdView.
        super.onResume();
        // adView is null when setAdds returned early, so resume is skipped.
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onPause() {
        // Pause the AdView.
        if (adView != null)
            adView.pause();
        // Pausing the ad before the superclass pause mirrors onResume, which resumes it after the
        // superclass call.
        super.onPause();

    }


    private void setAdds() {

        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        // Without Play services nothing loads; adView stays null and the view keeps its layout
        // state.
        if (gApi.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS)
            return;

        adView = findViewById(R.id.adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad.
        adView.loadAd(adRequest);

        // The listener is attached after loadAd is called; both callbacks run later on the ad
        // view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                try {
                    // A loaded ad gets a transparent background; if that colour lookup throws,
                    // black is used instead.
                    adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                } catch (Exception e) {
                    adView.setBackgroundColor(Color.BLACK);
                }
            } // Called when an ad is loaded into this view.

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Called when an ad request failed.
                if (adView.getVisibility() != View.VISIBLE)
                    adView.setVisibility(View.GONE);
            }
        });
    }

   /**
    * Shows the cookie notice at most once. The positive button only dismisses. The negative button
    * opens the learn-more link in a viewer and shows a toast if that fails.
    */
   private void showPolicyMessage() //Google ads & Cookie Policy message
    {
        if (prefs.getBoolean("GOOGLE_COOKIES_MESSAGE_SHOWN",false))// already shown
            return;

        new MaterialAlertDialogBuilder(this, R.style.AlertDialogThemeAdd)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.CookieMainMessage)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Cookies_Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.Cookies_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        String loadInternetLink = getBaseContext().getString(R.string.learmMoreLink);
                        try {
                            Intent internetIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(loadInternetLink));
                            startActivity(internetIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.ErrorOccured), Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.ErrorOccured), Toast.LENGTH_LONG).show();
                        }

                    }
                })
                .create()
                .show();

        // The menu item is hidden and the flag saved as soon as the dialog opens, without waiting
        // for a choice, so a notice that is simply dismissed still counts as shown.
        hideAdsCookiesMenu();

        // commit writes the flag synchronously, unlike the apply calls elsewhere, so the flag is
        // stored before this method returns.
        prefs.edit().putBoolean("GOOGLE_COOKIES_MESSAGE_SHOWN",true).commit();

    }

    private boolean isCountryInEU()
    {
        // Uses the default locale's country code, so the result follows the device region setting
        // and not its location. An empty code matches nothing and gives false.
        String country = Locale.getDefault().getCountry();
        // Once the cookie notice has been shown, this reports false no matter the country, so
        // onCreate keeps the menu item hidden.
        if (prefs.getBoolean("GOOGLE_COOKIES_MESSAGE_SHOWN", false)){
            return false;
        }
        else
           return  (country.equalsIgnoreCase("IT") || country.equalsIgnoreCase("GB") || country.equalsIgnoreCase("FR")
                    || country.equalsIgnoreCase("DE") || country.equalsIgnoreCase("DK") || country.equalsIgnoreCase("ET")
                    || country.equalsIgnoreCase("ES") || country.equalsIgnoreCase("HR") || country.equalsIgnoreCase("LV")
                    || country.equalsIgnoreCase("LT") || country.equalsIgnoreCase("HU") || country.equalsIgnoreCase("NL")
                    || country.equalsIgnoreCase("PL") || country.equalsIgnoreCase("PT") || country.equalsIgnoreCase("SK")
                    || country.equalsIgnoreCase("SI") || country.equalsIgnoreCase("SE") || country.equalsIgnoreCase("AT")
                    || country.equalsIgnoreCase("CZ") || country.equalsIgnoreCase("FI") || country.equalsIgnoreCase("CH")
                    || country.equalsIgnoreCase("NO") || country.equalsIgnoreCase("BG") || country.equalsIgnoreCase("FI")
                    || country.equalsIgnoreCase("BL") || country.equalsIgnoreCase("CY") || country.equalsIgnoreCase("MT")
                    || country.equalsIgnoreCase("EE") || country.equalsIgnoreCase("BE") || country.equalsIgnoreCase("GR")
                    || country.equalsIgnoreCase("IE") || country.equalsIgnoreCase("LU") || country.equalsIgnoreCase("RO"));
    }

    private void hideAdsCookiesMenu()
    {
        try {
            // The catch covers the index being past the end of the drawer menu, which would
            // otherwise throw.
            navigationView.getMenu().getItem(MENU_EU_COKKIES_ADS).setVisible(false);
        }catch (Exception ignored){}
    }
    @Override
    public void onStart() {
        // Only defers to the superclass; this activity adds no start-time work.
        super.onStart();
    }

}
