/*
 * Shows one stored photo full-screen, with its title in the toolbar and a button that shares the
 * photo together with its coordinates. onCreate reads the image path, title and latitude/longitude
 * from the launching Intent on a fresh start, or from the Bundle that onSaveInstanceState wrote
 * when the activity is recreated, so both sides must use the same keys. When a path is present,
 * the enter transition is postponed until Picasso has either loaded the file or failed. Ads are
 * requested only when Google Play services report success, and the banner is paused and resumed
 * along with the activity.
 */
package gr.tormenia.location_store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;

import java.io.File;

public class PhotoMarkerParallaxActivity extends AppCompatActivity {

    /**
     * Keys shared by the launching Intent extras and the saved-state Bundle; callers must put the
     * path, title and coordinates under these names.
     */
    public static final String IMAGE_LINK = "ImageLink";
    public static final String TITLE = "sTitle";
    public static final String LATITUDE = "sLatitude";
    public static final String LONGITUDE = "sLongitude";

    private AdView adView;

    String sImgLink;
    ImageView imgView;
    double dLat;
    double dLng;
    String sTitle;

    FloatingActionButton fab;

    ShareActionProvider myShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-in animation runs only on first creation, because a recreated activity (for
        // example after rotation) gets a non-null Bundle.
        if (savedInstanceState == null)
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_photo_marker);

        fab = findViewById(R.id.fab);


        Intent in = getIntent();

        // A missing coordinate reads as 0.0 on both paths, so an absent position shows and shares
        // as 0.000000.
        if (savedInstanceState == null) {
            sImgLink = in.getStringExtra(IMAGE_LINK);
            sTitle = in.getStringExtra(TITLE);
            dLat = in.getDoubleExtra(LATITUDE, 0.0);
            dLng = in.getDoubleExtra(LONGITUDE, 0.0);
        } else {
            sImgLink = savedInstanceState.getString(IMAGE_LINK);
            sTitle = savedInstanceState.getString(TITLE);
            dLat = savedInstanceState.getDouble(LATITUDE);
            dLng = savedInstanceState.getDouble(LONGITUDE);
        }

        imgView = findViewById(R.id.imgPhoto);

        if (sImgLink == null || sImgLink.equals("")) fab.show();

        else {
            // Both Picasso callbacks restart the postponed transition, so it runs whether the
            // photo loads or falls back to the error drawable; if either call were missing, the
            // screen would stay waiting on that outcome.
            supportPostponeEnterTransition();

            final Picasso mImageLoader = Picasso.get();
            // fit() defers resizing until the view has been measured and centerInside keeps the
            // aspect ratio; noFade keeps Picasso's fade from overlapping the activity transition.
            mImageLoader.load(new File(sImgLink)).fit().centerInside().error(R.drawable.image_not_supported).noFade().into(imgView, new Callback() {
                @Override
                public void onSuccess() {
                    supportStartPostponedEnterTransition();
                }

                @Override
                public void onError(Exception ex) {
                    supportStartPostponedEnterTransition();
                }
            });
        }

        myShareActionProvider = new ShareActionProvider(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null or empty title falls back to the generic full-image label.
        if (sTitle == null || sTitle.equals(""))
            getSupportActionBar().setTitle(getString(R.string.photoMarkerFullImage));

        else getSupportActionBar().setTitle(sTitle);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = GlobalMethods.createIntentForSharingPhoto(getBaseContext(), sImgLink);
                // The share text joins the six-digit latitude and longitude, a map link, any
                // secondary coordinate string and a download note ending in the store link, with
                // its extension appended after "&".
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtLatName) + ": " + GlobalMethods.getSixDigitCoord(dLat) + "\t" + getString(R.string.txtLongName) + ": " + GlobalMethods.getSixDigitCoord(dLng) + "\n\n" +
                        GlobalMethods.simpleGoogleMapsLing(dLat, dLng) + "\n\n" + GlobalMethods.getSecondaryCoodsString(getBaseContext(), GlobalConstants.getStaticPreferences(getBaseContext()), dLat, dLng) + getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name) + " " + getString(R.string.downloadAppAfterName) + "\n\n" + getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt));
                // The same Intent is handed to the share provider and is also started directly, so
                // a tap opens the share target without going through a menu.
                myShareActionProvider.setShareIntent(i);
                startActivity(i);
            }
        });

        setAdds();
    }

    @Override
    public void onBackPressed() {
        // The button is hidden first so it does not stay visible during the exit animation.
        fab.setVisibility(View.INVISIBLE);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow calls the superclass back handler directly, so unlike onBackPressed it does
        // not hide the button first.
        if (id == android.R.id.home)
            super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * finish is overridden so every exit, whether by back, up or elsewhere, slides this screen out
     * to the right; the animation must be set after super.finish() to take effect.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads when the Bundle is non-null.
        outState.putString(IMAGE_LINK, sImgLink);
        outState.putString(TITLE, sTitle);
        outState.putDouble(LATITUDE, dLat);
        outState.putDouble(LONGITUDE, dLng);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView stays null when Play services are unavailable, so these guards skip the banner
        // entirely.
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    private void setAdds() {
        // The listener is attached after loadAd is called, and any exception or OutOfMemoryError
        // from the ad setup is swallowed so the photo screen still opens.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            adView = findViewById(R.id.adView);

            AdRequest ad = new AdRequest.Builder().build();
            try {
                adView.loadAd(ad);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                        try {
                            // A transparent background lets the layout show through; if the colour
                            // lookup throws, black is used instead.
                            adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        } catch (Exception ex) {
                            adView.setBackgroundColor(Color.BLACK);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load hides the banner only if it is not already visible, so a
                        // banner that loaded earlier stays on screen.
                        if (adView.getVisibility() != View.VISIBLE)
                            adView.setVisibility(View.GONE);
                    }
                });
            } catch (OutOfMemoryError err) {
            } catch (Exception ex) {
            }
        }
    }

}
