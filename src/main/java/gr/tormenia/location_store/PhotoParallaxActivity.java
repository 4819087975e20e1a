/*
 * Shows a saved location as a detail screen: a photo header, title, coordinates, address and
 * notes, a button that opens the position in Google Maps, and a share button. onCreate takes its
 * data from the launching Intent on a fresh start, or from the Bundle written in
 * onSaveInstanceState after recreation. On Lollipop and later, when a photo path is present, the
 * enter transition is postponed until Picasso finishes, and the share button's visibility follows
 * the shared-element enter transition. The bIsFinishing flag, set by back and up, keeps the button
 * hidden once the user is leaving. Ads are loaded only when Play services are available, and the
 * banner follows the activity's pause and resume.
 */
package gr.tormenia.location_store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;

public class PhotoParallaxActivity extends AppCompatActivity {

    public static final String IMAGE_LINK = "ImageLink";
    public static final String DESCRIPTION = "Description";
    public static final String TITLE = "Title";
    public static final String LATITUDE = "sLatitude";
    public static final String LONGITUDE = "sLongitude";
    public static final String ADDRESS = "address";
    /**
     * Keys shared by the Intent extras and the saved Bundle; TITLE is "Title" here, unlike
     * "sTitle" in PhotoMarkerParallaxActivity, while the coordinate keys hold the same values in
     * both activities.
     */
    public static final String NOTES = "notes";

    private AdView adView;

    String sDesc;
    String sTitle;
    String sImgLink;
    double dLat;
    double dLong;
    String sAddress;
    String sNotes;

    SimpleDateFormat formatter;

    ShareActionProvider myShareActionProvider;

    FloatingActionButton fab;

    TextView textViewLat;
    TextView textViewLong;
    TextView txtViewAddress;
    TextView txtNotes;
    TextView txtTitle;

    Button btnGoogleMaps;

    /**
     * Set to true by back and by the up arrow before leaving, and read in onTransitionEnd so a
     * transition that ends after that point does not bring the button back.
     */
    boolean bIsFinishing;

    ImageView parallaxImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        setContentView(R.layout.activity_photo_parallax);
        // Reset on every creation so a recreated activity starts out not finishing.
        bIsFinishing = false;

        formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        fab = findViewById(R.id.fab);
        // The button starts hidden and is shown later, either by the transition listener or by the
        // else branches when no transition is tied to a photo.
        fab.hide();
        textViewLat = findViewById(R.id.txtLatCoordMain);
        textViewLong = findViewById(R.id.txtLongCoordMain);
        txtViewAddress = findViewById(R.id.txtLocationAddress);
        txtNotes = findViewById(R.id.txtLocationNotes);
        txtTitle = findViewById(R.id.txtLocationTitle);

        btnGoogleMaps = findViewById(R.id.view_on_googlemaps_btn);

        Intent in = getIntent();

        // Both paths fall back to 0.0 for missing coordinates, so a location without a position
        // shows 0.000000.
        if (savedInstanceState == null) {
            sDesc = in.getStringExtra(DESCRIPTION);
            sImgLink = in.getStringExtra(IMAGE_LINK);
            sTitle = in.getStringExtra(TITLE);
            dLat = in.getDoubleExtra(LATITUDE, 0.0);
            dLong = in.getDoubleExtra(LONGITUDE, 0.0);
            sAddress = in.getStringExtra(ADDRESS);
            sNotes = in.getStringExtra(NOTES);
        } else {
            sDesc = savedInstanceState.getString(DESCRIPTION);
            sImgLink = savedInstanceState.getString(IMAGE_LINK);
            sTitle = savedInstanceState.getString(TITLE);
            dLat = savedInstanceState.getDouble(LATITUDE, 0.0);
            dLong = savedInstanceState.getDouble(LONGITUDE, 0.0);
            sAddress = savedInstanceState.getString(ADDRESS);
            sNotes = savedInstanceState.getString(NOTES);
        }

        btnGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the fields when it is clicked, so it always uses the values
                // restored above.
                GlobalMethods.openGoogleMapsPosition(getBaseContext(), dLat, dLong);
            }
        });

        textViewLat.setText(GlobalMethods.getSixDigitCoord(dLat));
        textViewLong.setText(GlobalMethods.getSixDigitCoord(dLong));

        txtViewAddress.setText(sAddress);
        txtNotes.setText(sNotes);

        txtTitle.setText(sTitle);

        // The listener is attached only on API 21 and later with a non-empty photo path; otherwise
        // the button is shown at once. Only onTransitionEnd checks bIsFinishing, while cancel,
        // pause and resume show the button unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sImgLink != null && !sImgLink.equals("")) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // The button is hidden while the shared image animates in and is revealed once
                    // the transition ends.
                    fab.hide();
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    if (!bIsFinishing) fab.show();
                    else fab.hide();
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    fab.show();
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    fab.show();
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    fab.show();
                }
            });
        } else fab.show();

        parallaxImageView = findViewById(R.id.parallaxImageWebView);

        // Same condition as the listener above, so the transition is postponed only in the case
        // where the listener will react to it; both Picasso callbacks restart it, so a failed load
        // still lets the screen appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sImgLink != null && !sImgLink.equals("")) {
            supportPostponeEnterTransition();

            final Picasso mImageLoader = Picasso.get();
            mImageLoader.load(new File(sImgLink)).fit().error(R.drawable.image_not_supported).noFade().into(parallaxImageView, new Callback() {
                @Override
                public void onSuccess() {
                    supportStartPostponedEnterTransition();
                }

                @Override
                public void onError(Exception ex) {
                    supportStartPostponedEnterTransition();
                }
            });
        } else fab.show();

        myShareActionProvider = new ShareActionProvider(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar hides its own title because the title is shown in txtTitle inside the
        // layout.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = GlobalMethods.createIntentForSharingPhoto(getBaseContext(), sImgLink);
                // The share text carries the six-digit coordinates, any secondary coordinate
                // string and the download note with the store link; unlike the marker photo
                // screen, it has no map link.
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.txtLatName) + ": " + GlobalMethods.getSixDigitCoord(dLat) + "\t" + getString(R.string.txtLongName) + ": "  + GlobalMethods.getSixDigitCoord(dLong) + "\n\n" + GlobalMethods.getSecondaryCoodsString(getBaseContext(), GlobalConstants.getStaticPreferences(getBaseContext()), dLat, dLong) + getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name) + " " + getString(R.string.downloadAppAfterName) + "\n\n" + getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt));
                // The Intent goes both to the share provider and straight to startActivity, so a
                // tap opens sharing immediately.
                myShareActionProvider.setShareIntent(i);
                startActivity(i);
            }
        });

        setAdds();
    }

    @Override
    public void onBackPressed() {
        // Hiding the button and setting the flag before super.onBackPressed() keeps a late
        // onTransitionEnd from showing the button during the exit.
        fab.setVisibility(View.INVISIBLE);
        bIsFinishing = true;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow repeats the back-press steps, including the flag, so both ways of leaving
        // behave alike.
        if (id == android.R.id.home) {
            fab.setVisibility(View.INVISIBLE);
            bIsFinishing = true;
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit slides this screen out to the right; the animation override has to follow
     * super.finish().
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes every key that onCreate reads back when restoring, so all seven fields survive
        // recreation.
        outState.putString(IMAGE_LINK, sImgLink);
        outState.putString(DESCRIPTION, sDesc);
        outState.putString(TITLE, sTitle);
        outState.putDouble(LATITUDE, dLat);
        outState.putDouble(LONGITUDE, dLong);
        outState.putString(ADDRESS, sAddress);
        outState.putString(NOTES, sNotes);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is null when Play services are missing, so resume and pause do nothing in that
        // case.
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    private void setAdds() {
        // Any exception or OutOfMemoryError during ad setup is swallowed, leaving the detail
        // screen usable without a banner.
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
                            // The loaded banner gets a transparent background, or black if the
                            // colour lookup throws.
                            adView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        } catch (Exception ex) {
                            adView.setBackgroundColor(Color.BLACK);
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // A failed load collapses the banner only when it is not already showing
                        // an earlier ad.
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
