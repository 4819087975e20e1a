/*
 * Shows a Google map of the stored locations passed in through the fragment arguments and lets the
 * user tap the map to drop one marker of their own. From the options menu that marker can be saved
 * through the host's StoreLocationInterface, shared as text, photographed first, or the map type
 * can be changed. onCreate reads the arguments and preferences. onActivityCreated sets up the
 * MapView and location updates, and getMapAsync then leads to onMapReady, which draws the stored
 * markers. mCurrentMarker, mThisMarker, sLastAddress and sPhotoPath tie the map click, the
 * geocoder reply, the camera result and the save dialog together.
 */
package gr.tormenia.location_store.ui.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Picasso;

import gr.tormenia.location_store.CameraActivity;
import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.PhotoMarkerParallaxActivity;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.adapters.SpinnerGroupAdapter;
import gr.tormenia.location_store.interfaces.StoreLocationInterface;
import gr.tormenia.location_store.ui.store_new_entry.StoreNewCoordFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment itself is passed as the map-ready, marker-click, map-click and SDK-initialized
 * callback, so those four overrides below are the entry points from the Maps SDK.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnMapsSdkInitializedCallback {
    /**
     * Bundle key under which a geocoder reply message carries the address string; GeocoderHandler
     * reads it when message.what is 1.
     */
    public static final String sAddressFromGeoCoder = "sAddress";
    /**
     * The MARKER_* keys name parallel argument entries, one position per stored location.
     * MARKER_LATS and MARKER_LONGS are double arrays, and the others are string lists indexed the
     * same way.
     */
    public static final String MARKER_LATS = "sMarkerLats";
    public static final String MARKER_LONGS = "sMarkerLongs";
    public static final String MARKER_TITLES = "sMarkerTitles";
    public static final String MARKER_ADDRESS = "sMarkerAddress";
    public static final String MARKER_DATES = "sMarkerDates";
    public static final String MARKER_PATHS = "sMarkerPaths";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Preference key holding a GoogleMap.MAP_TYPE_* constant; it is written by the map-type dialog
     * and read in onMapReady and when the dialog opens.
     */
    private static final String MAP_TYPE_STORED = "sMarkerTypeStored";

    DBAdapter db;
    StoreLocationInterface callback;
    /**
     * The marker added by the latest map click. It is removed on the next click, on cancel of the
     * save dialog, and re-added when the geocoder reply arrives.
     */
    Marker mThisMarker;
    MapView mapView;
    FusedLocationProviderClient mFusedLocationClient;
    private MapViewModel mapViewModel;
    private GoogleMap mMap;
    Marker mCurrLocationMarker;
    Marker markerClicked;
    LocationRequest mLocationRequest;
    /**
     * Options of the user-placed point. Null means no point is chosen, which makes the add, share
     * and camera menu items show a warning and makes GeocoderHandler drop its reply.
     */
    MarkerOptions mCurrentMarker;
    private LayoutInflater inflater = null;
    /**
     * Photo file path from CameraActivity, kept until the save dialog stores it or deletes the
     * file. It is empty when no photo was taken.
     */
    private String sPhotoPath = "";
    /**
     * Registered in handleMapCreation, onResume and after the permission is granted, and removed
     * in onPause. The on-map location dot comes from setMyLocationEnabled in onMapReady, not from
     * this callback.
     */
    LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            List<Location> locationList = locationResult.getLocations();
            if (locationList.size() > 0) {
                // the current location is not drawn as a marker
                if (mCurrLocationMarker != null) {
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
        }
    };
    /**
     * Address found by the geocoder for the current marker, passed to onStoreLocation. It is reset
     * to empty on every map click, so an offline click stores an empty address.
     */
    String sLastAddress = "";
    /**
     * Parallel lists of the stored entries read from the arguments; a position i in each describes
     * the same location as markerLats[i] and markerLongs[i].
     */
    ArrayList<String> markerNames;
    ArrayList<String> markerDates;
    ArrayList<String> markerAddress;
    ArrayList<String> markerPaths;
    /**
     * Read only when markerNames is non-empty, so they stay null when no stored entries were
     * passed.
     */
    double[] markerLats;
    double[] markerLongs;
    SharedPreferences prefs;
    /**
     * Saves the receiver of onStoreLocation; onAttach fills it with the host activity when nothing
     * was set before attaching.
     */
    public void setOnStoreLocationInterface(StoreLocationInterface callback) {
        this.callback = callback;
    }

    public StoreLocationInterface getCallback() {
        return callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DBAdapter.getInstance(getActivity());
        // Requests the latest map renderer; the SDK reports the chosen renderer back through
        // onMapsSdkInitialized on this fragment.
        MapsInitializer.initialize(getActivity().getApplicationContext(), MapsInitializer.Renderer.LATEST, this);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = GlobalConstants.getStaticPreferences(getContext());

        // With no arguments, all marker lists stay null and fillMapWithStoresEntries draws
        // nothing.
        if (getArguments() != null) {
            this.markerNames = getArguments().getStringArrayList(MARKER_TITLES);
            this.markerDates = getArguments().getStringArrayList(MARKER_DATES);
            this.markerAddress = getArguments().getStringArrayList(MARKER_ADDRESS);
            this.markerPaths = getArguments().getStringArrayList(MARKER_PATHS);
            if (this.markerNames != null && this.markerNames.size() > 0) {
                this.markerLats = getArguments().getDoubleArray(MARKER_LATS);
                this.markerLongs = getArguments().getDoubleArray(MARKER_LONGS);
            }
        }
        // Without this call the framework never calls onCreateOptionsMenu, and the map menu would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.maps_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item except the map-type change works on mCurrentMarker, so these branches all fall
        // back to showWarningNoMarkerPressed when no point was tapped.
        if (item.getItemId() == R.id.menu_action_add_location) {
            if (mCurrentMarker != null) {
                openFormDetailsDialog();
            } else {
                showWarningNoMarkerPressed();
            }
        } else if (item.getItemId() == R.id.menu_share_location) {
            if (mCurrentMarker != null) {
                // A plain ACTION_SEND intent, so the system lets the user choose any app that
                // accepts text.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/*");
                // The body is built as follows: labelled six-digit latitude and longitude
                // separated by a tab, a maps link for the point, the secondary coordinate string
                // built from the preferences, the download message with the app name, and the
                // store link joined to its extension by "&".
                String shareBody = getString(R.string.txtLatName) + ": " + GlobalMethods.getSixDigitCoord(mCurrentMarker.getPosition().latitude) + "\t" + getString(R.string.txtLongName) + ": " + GlobalMethods.getSixDigitCoord(mCurrentMarker.getPosition().longitude) + "\n\n" + GlobalMethods.simpleGoogleMapsLing(mCurrentMarker.getPosition().latitude, mCurrentMarker.getPosition().longitude) + "\n\n" + GlobalMethods.getSecondaryCoodsString(getContext(), prefs, mCurrentMarker.getPosition().latitude, mCurrentMarker.getPosition().longitude) + getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name) + " " + getString(R.string.downloadAppAfterName) + "\n\n" + getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_coordinates_subject));
                startActivity(sharingIntent);
            } else {
                showWarningNoMarkerPressed();
            }
        } else if (item.getItemId() == R.id.menu_take_picture) {
            if (mCurrentMarker != null) {
                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                // Worked cases: with stamp_photo true and keep_init_photo false, the extras are
                // stamp=true and keep=false. With stamp_photo false, keep is forced to true
                // whatever keep_init_photo holds.
                cameraIntent.putExtra("sShowStamp", prefs.getBoolean("stamp_photo", true));
                //the keep init photo is only valid when stamp photo is true
                cameraIntent.putExtra("sKeepInitPhoto",
                        (prefs.getBoolean("stamp_photo", true)
                                ? prefs.getBoolean("keep_init_photo", false) : true));
                cameraIntent.putExtra("sLatitude", mCurrentMarker.getPosition().latitude);
                cameraIntent.putExtra("sLongitude", mCurrentMarker.getPosition().longitude);

                // CAMERA_ACTIVITY_CODE ties this camera launch to the check in onActivityResult.
                startActivityForResult(cameraIntent, StoreNewCoordFragment.CAMERA_ACTIVITY_CODE);
            } else {
                showWarningNoMarkerPressed();
            }
        } else if (item.getItemId() == R.id.menu_change_map_type) {
            // The order of the items matches the map-type constants minus one (NORMAL 1, SATELLITE
            // 2, TERRAIN 3, HYBRID 4), which the preselection below relies on.
            String[] itemsArray = new String[]{getString(R.string.map_type_normal), getString(R.string.map_type_Satellite), getString(R.string.map_type_Terrain), getString(R.string.map_type_hybrid)};
            // The stored constant minus one gives the list position. For example, a stored
            // SATELLITE (2) preselects position 1, and a map that is not ready yet also preselects
            // position 1.
            int selectedItemPosition = (mMap != null) ? prefs.getInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_SATELLITE) - 1 : 1;
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                    .setTitle(getString(R.string.menu_change_map_type))
                    .setCancelable(true)
                    .setSingleChoiceItems(itemsArray, selectedItemPosition, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int selectedPos) {
                            // Each choice applies the type to the map and stores it, so onMapReady
                            // restores it next time. When the map is not ready, nothing is changed
                            // or saved, but the dialog still closes.
                            if (selectedPos == 0) {
                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    prefs.edit().putInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_NORMAL).apply();
                                }
                            } else if (selectedPos == 1) {
                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    prefs.edit().putInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_SATELLITE).apply();
                                }
                            } else if (selectedPos == 2) {
                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    prefs.edit().putInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_TERRAIN).apply();
                                }
                            } else if (selectedPos == 3) {
                                if (mMap != null) {
                                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                    prefs.edit().putInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_HYBRID).apply();
                                }
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .setNeutralButton(getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.create().show();

        }
        // The result of super is returned even for the items handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera launch from this fragment's menu gets here. The returned path
        // is kept in sPhotoPath, and the save dialog opens at once for the marker that was
        // photographed.
        if (requestCode == StoreNewCoordFragment.CAMERA_ACTIVITY_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sPhotoPath = data.getStringExtra("sPhotoPath");
                openFormDetailsDialog();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Map setup runs here because handleMapCreation looks up the map view through the
        // activity, which needs the fragment's view to be in place.
        handleMapCreation(savedInstanceState);

    }

    private void handleMapCreation(@Nullable Bundle savedInstanceState) {
        // The MapView is found through the activity rather than through the fragment's root view,
        // so the map id must be unique in the activity layout.
        mapView = getActivity().findViewById(R.id.map);
        // MapView needs its lifecycle forwarded by hand; it is resumed right away here, and
        // onResume, onPause, onStop and onDestroy forward the later calls.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // initialize location services
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        // The preference holds seconds as a string, so the default "30" gives 30 * 1000 = 30000 ms
        // between updates. A non-numeric value would make parseInt throw here.
        mLocationRequest.setInterval(Integer.parseInt(
                prefs.getString("time_interval", "30")) * 1000);
        // Minimum movement in metres before an update is delivered; the default "5" means 5 m.
        mLocationRequest.setSmallestDisplacement(Integer.parseInt(
                prefs.getString("distance_interval", "5"))
        );
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Check for permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above the permission is checked at run time. Below that it is granted
            // at install, so the else branch starts updates and loads the map straight away.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
                mapView.getMapAsync(this);
            } else {
                //Request Location Permission
                checkLocationPermission();
            }
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
            mapView.getMapAsync(this);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Last forwarded MapView lifecycle call, paired with the onCreate forwarded in
        // handleMapCreation.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Updates stop in onPause and start again here, so location is followed only while the
        // fragment is visible; without the permission they start once it is granted.
        if (mFusedLocationClient != null && locationCallback != null && mLocationRequest != null
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the same callback object that was registered stops all updates started in
        // handleMapCreation, onResume or after the permission grant.
        mapView.onPause();
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host must be MainActivity, which the cast and setter require to be a
        // StoreLocationInterface; a callback set before attaching is kept.
        if (callback == null) {
            //save callback
            setOnStoreLocationInterface((MainActivity) context);
        }


    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mapViewModel =
                new ViewModelProvider(this).get(MapViewModel.class);
        // Only inflates the layout; the MapView inside it is wired up later in handleMapCreation.
        View root = inflater.inflate(R.layout.fragment_map, container, false);


        return root;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Reached only after getMapAsync, which every path calls only once the location permission
        // is held, so setMyLocationEnabled below does not run without it.
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        mMap.setMyLocationEnabled(true);
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getInfoWindow returns null, so the map keeps its default window frame and uses
        // getInfoContents for the inside.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


            @Override
            // Defines the contents of the InfoWindow
            public View getInfoContents(final Marker args) {
                // A fresh view is inflated for every window shown, so the fields of one marker
                // never carry over to another.
                final View v = inflater.inflate(R.layout.marker_view_layout, null);
                TextView titleUi = v.findViewById(R.id.txtMarkerTitle);
                TextView subTitleUi = v.findViewById(R.id.txtMarkerSubtitle);
                TextView addressUi = v.findViewById(R.id.txtMarkerAddress);
                final ImageView imageView = v.findViewById(R.id.marker_thumb_image);

                titleUi.setText(args.getTitle());
                // The click listener is cleared first and set again only when an image link is
                // found, so clicking the window of a marker without a photo opens nothing.
                mMap.setOnInfoWindowClickListener(null);
                try {
                    // Stored markers carry "date\naddress\npath" from fillMapWithStoresEntries,
                    // while a clicked marker carries only the geocoded address with no newline. A
                    // null or empty snippet shows the title alone.
                    String sSnippet = args.getSnippet();
                    if (sSnippet == null || sSnippet.equals("")) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        int indexDashN = sSnippet.indexOf("\n");
                        if (indexDashN == -1) {
                            subTitleUi.setText(sSnippet);
                            imageView.setVisibility(View.GONE);
                        } else {
                            subTitleUi.setText(sSnippet.substring(0, indexDashN));
                            boolean bHasImageLink = true;
                            // Moves past the first newline so the search finds the second one, and
                            // so indexDashN becomes the start of the address.
                            indexDashN = indexDashN + 1;
                            int indexDashNLink = sSnippet.indexOf("\n", indexDashN);
                            if (indexDashNLink == -1) {
                                bHasImageLink = false;
                            }
                            // A link needs more than four characters after the second newline. For
                            // example, with "d1\nA\n/img/a.jpg" the second newline is at 4 and
                            // 4+5=9 < 15, so "/img/a.jpg" is used, the subtitle is "d1", and the
                            // address is "A".
                            if (indexDashNLink + 5 >= sSnippet.length()) {
                                bHasImageLink = false;
                            }
                            if (!bHasImageLink) {
                                imageView.setVisibility(View.GONE);
                            } else {
                                imageView.setVisibility(View.VISIBLE);
                                final String sImageLink = sSnippet.substring(indexDashNLink + 1);

                                // The listener keeps this marker's title, path and position, and
                                // is replaced each time another photo window is drawn.
                                mMap.setOnInfoWindowClickListener(new MyInfoContentListener(args.getTitle(), sImageLink, imageView, args.getPosition()));

                                // Picasso loads the file asynchronously, resized to a square of
                                // the configured size; a missing or unreadable file shows the
                                // image_not_supported drawable instead.
                                Picasso.get()
                                        .load(new File(sImageLink))
                                        .error(R.drawable.image_not_supported)
                                        .resize(getResources().getInteger(R.integer.picasso_resize_marker_thumb_image),
                                                getResources().getInteger(R.integer.picasso_resize_marker_thumb_image))
                                        .into(imageView, new MarkerCallback(args));

                                try {

                                    // The address is the text between the first and second
                                    // newlines, taken with the indices found above.
                                    addressUi.setText(sSnippet.substring(indexDashN, indexDashNLink));
                                } catch (Exception e7) {
                                    try {
                                        addressUi.setText("");
                                    } catch (Exception e) {
                                        imageView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or view failure still returns the window with the title, only
                    // without the thumbnail.
                    imageView.setVisibility(View.GONE);
                }
                return v;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
        // Zoom buttons, the my-location button, the map toolbar, zoom gestures and the compass are
        // all turned on for the user.
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setMapToolbarEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setCompassEnabled(true);
        mMap.setOnMapClickListener(this);

        // Stored markers are drawn before the camera moves, so they are already present when the
        // animation to the last location runs.
        fillMapWithStoresEntries();


        // The camera moves only if the provider has a last known fix; the listener runs later on
        // success.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        try {
                            // A null location throws here, and the catch leaves the camera where
                            // it was; otherwise the camera zooms to level 10 on the fix.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
                        } catch (NullPointerException e) {
                        }

                    }
                });
        // The saved map type is restored last, defaulting to satellite when none was stored.
        mMap.setMapType(prefs.getInt(MAP_TYPE_STORED, GoogleMap.MAP_TYPE_SATELLITE));


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        markerClicked = marker;
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window.
        return false;
    }

    private void checkLocationPermission() {
        // If the permission is already held, this does nothing. If a rationale should be shown, a
        // non-cancelable dialog explains it first and its OK button sends the request; otherwise
        // the request goes out directly.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                MaterialAlertDialogBuilder diagB = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                        .setTitle(getString(R.string.dialog_access_permission_title))
                        .setMessage(getString(R.string.dialog_access_permission_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            // requestPermissions on the fragment routes the answer to this
                            // fragment's onRequestPermissionsResult.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Prompt the user once explanation has been shown
                                MapFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        });
                diagB.create().show();

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A granted answer starts the same updates and map loading that handleMapCreation
            // skipped; a denied or cancelled request only shows a toast, and the map stays
            // unloaded.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start location updates and load the map
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // The check is repeated here because requestLocationUpdates requires the
                        // permission to be confirmed at the call site.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
                        mapView.getMapAsync(MapFragment.this);
                    }

                } else {

                    // permission denied
                    Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                }
                // Returns early so that only MY_PERMISSIONS_REQUEST_LOCATION is handled; other
                // request codes fall out of the switch and are ignored.
                return;
            }
        }
    }

    /**
     * Places a marker at the point the user clicked and looks up its address
     *
     * @param latLng the clicked point
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Before the map is ready, clicks are ignored.
        if (mMap != null) {
            if (mThisMarker != null) {
                // Only one user marker exists at a time, so the previous one is taken off before
                // the new one is placed.
                mThisMarker.remove();
            }
            sLastAddress = "";
            // The geocoder is asked only when online. The Location built here carries just the
            // clicked coordinates, and the answer arrives later through GeocoderHandler.
            if (GlobalMethods.isOnline(getContext())) {
                Location loc = new Location("");
                loc.setLatitude(latLng.latitude);
                loc.setLongitude(latLng.longitude);
    /* call the location method */
                GlobalMethods.getAddressFromLocation(loc, getContext(), new
                        GeocoderHandler());

            } else {
                sLastAddress = "";

            }


            // The marker is added after the geocoder request starts. Because the handler runs on
            // the main looper, a reply is processed only after this method has added mThisMarker.
            mCurrentMarker = new MarkerOptions()
                    .position(latLng);
            // The title is the labelled six-digit latitude and longitude, joined by " - ".
            mCurrentMarker.title(getString(R.string.txtLatName_marker) + GlobalMethods.getSixDigitCoord(latLng.latitude) + " - " +
                    getString(R.string.txtLongName_marker) + GlobalMethods.getSixDigitCoord(latLng.longitude));
            mThisMarker = mMap.addMarker(mCurrentMarker);
            mThisMarker.showInfoWindow();


        }
    }

    /**
     * fills the map with the stores stored elements
     */
    private void fillMapWithStoresEntries() {
        // One marker is drawn per stored name, coloured with hue 210 degrees, so stored entries
        // look different from the default-coloured marker the user places.
        if (markerNames != null) {
            for (int i = 0; i < markerNames.size(); i++) {
                // A failing entry, for example one whose index is past the end of a shorter list,
                // is skipped, and the remaining entries are still drawn.
                try {
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(markerLats[i], markerLongs[i]))
                            .icon(BitmapDescriptorFactory.defaultMarker(210F))
                            .title(markerNames.get(i))
                            .snippet(markerDates.get(i) + "\n"
                                    + markerAddress.get(i) + "\n"
                                    + markerPaths.get(i)));
                } catch (Exception e) {
                }
            }
        }
    }

    private void showWarningNoMarkerPressed() {
        // A non-cancelable dialog that only tells the user to tap the map first; its OK button
        // just closes it.
        MaterialAlertDialogBuilder diagB = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
                .setTitle(getString(R.string.dialog_please_select__marker_title))
                .setMessage(getString(R.string.dialog_please_select__marker_desc))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        diagB.create().show();
    }

    /**
     * Open the add location window
     */
    private void openFormDetailsDialog() {

        // Requires mCurrentMarker to be set; both callers check it or follow a camera launch that
        // did.
        LatLng ll = mCurrentMarker.getPosition();

        // Only latitude and longitude are set on this Location, so the altitude later passed to
        // onStoreLocation is Location's default of 0.0.
        Location loc = new Location("");
        loc.setLatitude(ll.latitude);
        loc.setLongitude(ll.longitude);
        final View dialogView = inflater.inflate(R.layout.dialog_add_location, null);
        //get the users selection for the form (which elements should be asked)
        Set<String> sSet = prefs.getStringSet("store_elements_key", null);
        // With no saved selection, only the description field is shown. Otherwise the set's
        // entries "10", "20", "30" and "40" each turn on description, value, notes and group
        // respectively.
        boolean bShowDesc = true;
        boolean bShowValue = false;
        boolean bShowNotes = false;
        boolean bShowGroup = false;
        if (sSet != null) {
            bShowDesc = sSet.contains("10");
            bShowValue = sSet.contains("20");
            bShowNotes = sSet.contains("30");
            bShowGroup = sSet.contains("40");
        }
        final EditText editLocationTitle = dialogView.findViewById(R.id.editTextLocationTitle);
        final EditText editLocationDesc = dialogView.findViewById(R.id.editTextLocationDesc);
        final EditText editTextValue = dialogView.findViewById(R.id.editTextValue);

        final EditText editTextNotes = dialogView.findViewById(R.id.editTextNotes);
        final Spinner groupSpinner = dialogView.findViewById(R.id.spinner_group);
        TextView txtSpinnerTitle = dialogView.findViewById(R.id.txtSpinnerLabel);

        // Effectively final copies, so the click listener inside onShow can read the flags.
        boolean finalBShowDesc = bShowDesc;
        boolean finalBShowValue = bShowValue;
        boolean finalBShowNotes = bShowNotes;
        boolean finalBShowGroup = bShowGroup;

        if (!bShowDesc) {
            editLocationDesc.setVisibility(View.GONE);
        }
        if (!bShowValue) {
            editTextValue.setVisibility(View.GONE);
        }
        if (!bShowNotes) {
            editTextNotes.setVisibility(View.GONE);
        }
        if (!bShowGroup) {
            txtSpinnerTitle.setVisibility(View.GONE);
            groupSpinner.setVisibility(View.GONE);
        }

        // The list stays empty when groups are hidden; it is read only when finalBShowGroup is
        // true.
        final List<GroupItem> groupItems = new ArrayList<>();
        if (bShowGroup) {
            //get all groups
            Cursor cData = db.getAllGroups();
            // Each row becomes a GroupItem with its id and name, and the cursor is closed once all
            // rows are read.
            for (int i = 0; i < cData.getCount(); i++) {
                cData.moveToPosition(i);
                GroupItem g = new GroupItem(cData.getInt(cData.getColumnIndex(DBAdapter.GROUP_KEY_ID)),
                        cData.getString(cData.getColumnIndex(DBAdapter.GROUP_NAME)), "");
                groupItems.add(g);
            }
            cData.close();
            //add "no group" option
            groupItems.add(0, new GroupItem(-1, getString(R.string.no_group), ""));
            // The "no group" entry with id -1 is inserted at position 0, so spinner positions map
            // one to one onto groupItems.
            final SpinnerGroupAdapter adapter = new SpinnerGroupAdapter(getContext(), groupItems);

            groupSpinner.setBackgroundColor(getResources().getColor(R.color.light_primary_color));
            groupSpinner.setAdapter(adapter);
        }


        MaterialAlertDialogBuilder diagB = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeAdd)
                .setTitle(getString(R.string.edit_add_location_title))
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.edit_add_location_store_button), new
                        DialogInterface.OnClickListener() {
                    // This listener is empty because onShow replaces the button's click handling,
                    // so the dialog can stay open on bad input.
                    public void onClick(DialogInterface dialog, int whichButton) {


                    }
                }).setPositiveButtonIcon(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_add))
                .setNegativeButton(getContext().getString(R.string.add_group_cancel_button_text), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                //delete the image file that may have been stored
                                dialog.dismiss();
                                // Cancelling deletes any photo taken for this point, removes the
                                // marker and nulls mCurrentMarker. That makes the menu actions
                                // warn again and GeocoderHandler ignore a late reply.
                                GlobalMethods.deleteImageFile(sPhotoPath);
                                //remove the created marker
                                if (mThisMarker != null) {
                                    mThisMarker.remove();
                                    sLastAddress = "";
                                }
                                mCurrentMarker = null;
                                sPhotoPath = "";
                            }
                        });
        final AlertDialog dialog = diagB.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The button only exists once the dialog is shown, which is why the override
                // happens in this listener.
                final Button btnAccept = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnAccept.setText(getString(R.string.edit_add_location_store_button));

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean bcloseDialog = true;
                        // A blank title, after trimming, keeps the dialog open and moves focus
                        // back to the title field.
                        if (editLocationTitle.getText().toString().trim().equals("")) {
                            Toast.makeText(getContext(), getString(R.string.add_location_dialog_empty_title_warning_message), Toast.LENGTH_LONG).show();
                            editLocationTitle.requestFocus();
                            bcloseDialog = false;
                        } else {
                            String sGroupName = "";
                            // The value defaults to the value_for_no_value resource; blank or
                            // non-integer input, such as "12a", keeps that default.
                            int iValue = getResources().getInteger(R.integer.value_for_no_value);
                            if (finalBShowValue) {
                                if (!editTextValue.getText().toString().trim().equals(""))
                                    try {
                                        iValue = Integer.parseInt(editTextValue.getText().toString().trim());
                                    } catch (Exception e) {
                                    }
                            }
                            if (finalBShowGroup) {
                                // Returns the name of the selected item, the no-group entry at
                                // position 0 included.
                                GroupItem selItem = groupItems.get(groupSpinner.getSelectedItemPosition());
                                sGroupName = selItem.getGroupName();
                            }
                            // Hidden fields are passed as empty strings. The address is whatever
                            // the geocoder has delivered so far, so it is empty if the reply has
                            // not arrived yet.
                            long iInserted = callback.onStoreLocation(editLocationTitle.getText().toString().trim(),
                                    (finalBShowDesc) ? editLocationDesc.getText().toString().trim() : "",
                                    sLastAddress,
                                    false,
                                    iValue,
                                    sGroupName,
                                    ll.latitude,
                                    ll.longitude,
                                    loc.getAltitude(),
                                    sPhotoPath,
                                    (finalBShowNotes) ? editTextNotes.getText().toString().trim() : ""
                            );
                            // A positive row id means the entry was stored; the photo path is then
                            // cleared so a later cancel does not delete the saved file. On
                            // failure, the photo file is deleted.
                            if (iInserted > 0) {
                                sPhotoPath = "";
                                Toast.makeText(getContext(), getString(R.string.add_location_dialog_store_location_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), getString(R.string.add_location_dialog_store_location_not_stored), Toast.LENGTH_LONG).show();
                                //delete the image file that may have been stored
                                GlobalMethods.deleteImageFile(sPhotoPath);

                            }
                        }


                        // The dialog closes after any store attempt, successful or not; it stays
                        // open only for an empty title.
                        if (bcloseDialog) {
                            dialog.dismiss();
                        }

                    }
                });

            }
        });
        dialog.show();


    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Both renderer cases are accepted without any further action.
        switch (renderer) {
            case LATEST:
                break;
            case LEGACY:
                break;
        }
    }

    /************* GeoCoder Address Handler ****************************
     */
    private class GeocoderHandler extends Handler {
        /**
         * Created in onMapClick on the main thread, so replies are handled on the main looper,
         * where the markers are touched.
         */
        @Override
        public void handleMessage(Message message) {


            // The add dialog was cancelled before this reply came, so there is no marker to update.
            if (mCurrentMarker == null) return;

            String sAddress = "";
            // Only message code 1 carries an address; any other code stores and shows an empty
            // address.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    sAddress = bundle.getString(sAddressFromGeoCoder);
                    break;
                default:
            }

            sLastAddress = sAddress;

            //set the address as addition into the marker
            mCurrentMarker.snippet(sAddress);
            //re-add the marker and show its info window with the new snippet
            if (mThisMarker != null) {
                // The marker is removed and added again from the updated options, and its window
                // is reopened so the address appears. The new Marker object replaces mThisMarker.
                mThisMarker.remove();
                mThisMarker = mMap.addMarker(mCurrentMarker);
                mThisMarker.showInfoWindow();
            }
        }
    }


    /**
     * Opens the marker photo when its info window is clicked
     */
    private class MyInfoContentListener implements GoogleMap.OnInfoWindowClickListener {
        /**
         * Values captured from the marker whose info window was drawn, sent to
         * PhotoMarkerParallaxActivity when that window is clicked.
         */
        String _sImagePath;
        String _sTitle;
        ImageView _imgView;
        LatLng _latLng;

        public MyInfoContentListener(String sTitle, String sImagePath, ImageView imageView, LatLng latLng) {
            _sImagePath = sImagePath;
            _sTitle = sTitle;
            _imgView = imageView;
            _latLng = latLng;
        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Opens the photo viewer with the image path, the title and the marker's coordinates
            // as extras.
            Intent intent = new Intent(getContext(), PhotoMarkerParallaxActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(PhotoMarkerParallaxActivity.IMAGE_LINK, _sImagePath);
            intent.putExtra(PhotoMarkerParallaxActivity.TITLE, _sTitle);
            intent.putExtra(PhotoMarkerParallaxActivity.LATITUDE, _latLng.latitude);
            intent.putExtra(PhotoMarkerParallaxActivity.LONGITUDE, _latLng.longitude);
            startActivity(intent);

        }

    }

    /**
     * Picasso callback tied to one marker, used to refresh its info window once the thumbnail has
     * loaded.
     */
    public class MarkerCallback implements com.squareup.picasso.Callback {
        Marker _marker;

        MarkerCallback(Marker marker) {
            _marker = marker;
        }

        @Override
        public void onSuccess() {
            // An info window is drawn as a static image, so it is hidden and shown again to redraw
            // it with the loaded thumbnail. It is skipped when the window is no longer open.
            if (_marker != null && _marker.isInfoWindowShown()) {
                _marker.hideInfoWindow();
                _marker.showInfoWindow();
            }
        }

        /**
         * On a load error, the error drawable set on the request is shown and nothing more is
         * done.
         */
        @Override
        public void onError(Exception e) {

        }
    }
}
