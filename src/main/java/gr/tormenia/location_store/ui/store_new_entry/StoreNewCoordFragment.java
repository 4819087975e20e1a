/*
 * Tracks the device position with fused location updates and shows it as a six-digit decimal main
 * pair, a secondary pair in the format chosen in the preferences, the accuracy and, when online, a
 * looked-up address. The user can store the current fix through a form dialog whose values go to a
 * StoreLocationInterface callback, share it as text, open it on a map, or take a photo first
 * through CameraActivity. Updates start in onCreate once fine-location permission is held, restart
 * in onResume and stop in onPause. lLastLocation, set only by updateLocationTexts, gates storing,
 * sharing, the photo button and the map button. A photo path moves from the camera result into
 * sPhotoPath and is either passed with the stored entry or deleted when the dialog is cancelled or
 * storing fails.
 */
package gr.tormenia.location_store.ui.store_new_entry;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import gr.tormenia.location_store.CameraActivity;
import gr.tormenia.location_store.DataItems.GroupItem;
import gr.tormenia.location_store.Database.DBAdapter;
import gr.tormenia.location_store.Global.GlobalConstants;
import gr.tormenia.location_store.Global.GlobalMethods;
import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.R;
import gr.tormenia.location_store.adapters.SpinnerGroupAdapter;
import gr.tormenia.location_store.coords_conversion.LatLon2MGRS;
import gr.tormenia.location_store.interfaces.StoreLocationInterface;
import gr.tormenia.location_store.utilities.LocationConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class StoreNewCoordFragment extends Fragment {
	
	/**
	 * Request code for the fine-location permission prompt; onRequestPermissionsResult only acts
	 * on this value.
	 */
	public final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
	/**
	 * Request code for CameraActivity; onActivityResult only acts on this code together with
	 * RESULT_OK.
	 */
	public final static int CAMERA_ACTIVITY_CODE = 150;

	Handler handler;
	/**
	 * Path of the photo returned by CameraActivity, or the empty string when there is none; it is
	 * reset to empty after a store succeeds, after a store fails and after the form is cancelled.
	 */
	String sPhotoPath;

	SharedPreferences prefs;
	/**
	 * Newest fix shown on screen; null until the first location arrives, and every action that
	 * reads coordinates checks it first.
	 */
	android.location.Location lLastLocation;
	/**
	 * The button belongs to the host activity's layout, not to this fragment's view, so it is
	 * looked up through getActivity().
	 */
	FloatingActionButton floatingActionButton;

	DBAdapter db;
	TextView textViewLatMain, textViewLongMain, textViewLatSubMain, textViewLongSubMain, txtViewSignalAccuracy, txtViewAddress;
	Button btnGoogleMaps;
	Geocoder geocoder;
	
	/**
	 * Receives the values of a new entry; onAttach fills it from the host activity only when no
	 * callback was set beforehand.
	 */
	StoreLocationInterface callback;
	public void setOnStoreLocationInterface(StoreLocationInterface callback) {
		this.callback = callback;
	}
	public StoreLocationInterface getCallback() {return callback;}
	
	/**
	 * Client and request are built once in onCreate and reused by onResume and
	 * onRequestPermissionsResult to restart updates.
	 */
	FusedLocationProviderClient mFusedLocationClient;
	LocationRequest mLocationRequest;
	
	/**
	 * System inflater used by openFormDetailsDialog, which inflates the dialog layout without a
	 * parent.
	 */
	private LayoutInflater inflater = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sPhotoPath = "";
		prefs = GlobalConstants.getStaticPreferences(getContext());
		db = DBAdapter.getInstance(getActivity());
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		
		handler = new Handler();
		
		inflater = (LayoutInflater) getContext()
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
		mLocationRequest = new LocationRequest();

		// The preference holds seconds as a string and the request expects milliseconds, so the
		// default "30" becomes 30 * 1000 = 30000 ms; a value that is not a whole number makes
		// parseInt throw here.
		mLocationRequest.setInterval(Integer.parseInt(prefs.getString("time_interval", "30")) * 1000);
		// Minimum movement between updates, taken from the preference string with "5" as the
		// default.
		mLocationRequest.setSmallestDisplacement(Integer.parseInt(prefs.getString("distance_interval", "5")));
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		geocoder = new Geocoder(getContext(), Locale.getDefault());		

		// Runtime permissions exist only from Android M on, so older devices start updates
		// directly; on newer devices a missing permission is requested first, and
		// onRequestPermissionsResult starts the updates once it is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				
			    checkIfLocationIsEnabled();

				// onCreate runs on the main thread, so Looper.myLooper() delivers results there
				// and updateLocationTexts can touch views directly.
				mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
				
			} else {
				checkLocationPermission();
			}
		} else {
		    checkIfLocationIsEnabled();

			mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
		}
		
	   // load an interstitial ad roughly one time out of five
	   Random rn = new Random();
	   // nextInt(FREQ_INTERSTITIAL_ADD_LOCATION) returns 0 to 4, so matching any single value gives a
	   // one-in-five chance.
	   if(rn.nextInt(GlobalConstants.FREQ_INTERSTITIAL_ADD_LOCATION) == 2) {
			// Loading is asynchronous: mInterstitialAd stays null until onAdLoaded runs, so the ad
			// is shown only if it has finished loading before the user taps add.
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(getActivity(), getString(R.string.app_admob_interstitial_add_location),
					adRequest, new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
							// The mInterstitialAd reference will be null until
							// an ad is loaded.
							mInterstitialAd = interstitialAd;
							mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
								@Override
								public void onAdShowedFullScreenContent() {
									// Called when ad is shown; it cannot be shown again.
									mInterstitialAd = null;
								}

								@Override
								public void onAdDismissedFullScreenContent() {
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
								}
							});
						}
						@Override
						public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
							mInterstitialAd = null;
						}
					});
		}

	}
	/**
	 * Holds at most one loaded ad; it is set to null once shown or when loading fails, so each
	 * loaded ad is shown at most once.
	 */
	private InterstitialAd mInterstitialAd;
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView normally sets the button already; this lookup covers the case where it is
		// still null.
		if(floatingActionButton==null) 
			floatingActionButton = getActivity().findViewById(R.id.fab);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.new_store_fragment_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.menu_add_location) {
			// A fix is required because the store button in the form dialog reads latitude,
			// longitude and altitude from lLastLocation.
			if(lLastLocation!=null) {
				// The ad is shown over the screen and the form dialog opens right after, so the
				// form is waiting once the ad is closed.
				if (mInterstitialAd != null) {
					mInterstitialAd.show(getActivity());
				}
				openFormDetailsDialog();
			} else {
				new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
						.setTitle(getString(R.string.no_location_alert_title))
						.setMessage(getString(R.string.no_location_alert_msg))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}}).create().show();
			}
		} else if(item.getItemId() == R.id.menu_share_location) {
			try { // if no app can handle the share intent
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("text/*");
				
				// Builds latitude and longitude separated by a tab, a map link, the secondary
				// coordinates and an app footer; without a fix the coordinates and link become
				// single spaces and the secondary block is empty.
				String sBody = 
						getString(R.string.txtLatName) + ": " + (lLastLocation!=null ? 
								GlobalMethods.getSixDigitCoord(lLastLocation.getLatitude()) : " ") + "\t" + 
						getString(R.string.txtLongName) + ": " + (lLastLocation!=null ? 
								GlobalMethods.getSixDigitCoord(lLastLocation.getLongitude()) : " ") + "\n\n" 
						+ (lLastLocation!=null ? GlobalMethods.simpleGoogleMapsLing(lLastLocation.getLatitude(),lLastLocation.getLongitude()) : " ") + "\n\n"
						+ (lLastLocation!=null ? GlobalMethods.getSecondaryCoodsString(getContext(),prefs,lLastLocation.getLatitude(),lLastLocation.getLongitude() ) : "")
						/*appFooter*/ 
						+ getString(R.string.downloadAppBeforeName) + " " + getString(R.string.app_name) + " " + getString(R.string.downloadAppAfterName) + "\n\n"
						+ getString(R.string.appGoogleStoreLink) + "&" + getString(R.string.appGoogleStoreLinkExt) 
						;
				
				email.putExtra(android.content.Intent.EXTRA_TEXT, sBody);
				
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_coordinates_subject));
				
				// startActivity throws when no app can handle ACTION_SEND with this type; the
				// catch below leaves the menu action without effect.
				startActivity(email);
			}catch(Exception e) { 
			}
		}
		
		// The super result is returned, so neither item is reported as handled here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // On RESULT_OK the intent is expected to carry the path under "sPhotoPath"; the form opens
	    // at once so the photo is stored with the new entry, and cancelling that form deletes it.
	    if (requestCode == CAMERA_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {
	    	sPhotoPath = data.getStringExtra("sPhotoPath");
			openFormDetailsDialog();
	    } 
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The host is cast to MainActivity, so attaching to any other activity throws
		// ClassCastException unless a callback was set beforehand.
		if (callback == null)
			setOnStoreLocationInterface((MainActivity) context);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Updates restart on every resume because onPause removes them; without the permission
		// they start from onRequestPermissionsResult instead.
		if(mFusedLocationClient!=null 
				&& locationCallback!=null 
				&& mLocationRequest!=null 
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
		
		// The listener is set again on every resume; floatingActionButton must already be
		// non-null, which onCreateView ensures.
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// take photo
				
				if(lLastLocation!=null) {
					// open camera activity
					Intent intent = new Intent(getActivity(),CameraActivity.class);
					intent.putExtra("sShowStamp", prefs.getBoolean("stamp_photo", true));
					// With stamping on (the default), keep_init_photo decides, defaulting to
					// false; with stamping off this is always true, e.g. stamp_photo=false gives
					// sKeepInitPhoto=true whatever keep_init_photo holds.
					intent.putExtra("sKeepInitPhoto", (prefs.getBoolean("stamp_photo", true)) ? prefs.getBoolean("keep_init_photo", false) : true);
					intent.putExtra("sLatitude", lLastLocation.getLatitude());
					intent.putExtra("sLongitude", lLastLocation.getLongitude());
					
					// The result comes back to onActivityResult with CAMERA_ACTIVITY_CODE.
					startActivityForResult(intent, CAMERA_ACTIVITY_CODE);
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the request in onResume, so no updates arrive while the fragment is paused.
		if(mFusedLocationClient!=null) 
			mFusedLocationClient.removeLocationUpdates(locationCallback);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// googleApiClient is only created by enableLoc, so it is disconnected only when that ran.
		if(googleApiClient!=null)
			googleApiClient.disconnect();
	}
		 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v= inflater.inflate(R.layout.fragment_store_new_coord, container, false);
		
		// Looked up here so onResume can attach its click listener.
		floatingActionButton = getActivity().findViewById(R.id.fab);
	
		textViewLatMain = v.findViewById(R.id.txtLatCoordMain);
		textViewLongMain = v.findViewById(R.id.txtLongCoordMain);
		textViewLatSubMain = v.findViewById(R.id.txtLatCoordSubMain);
		textViewLongSubMain = v.findViewById(R.id.txtLongCoordSubMain);
		txtViewSignalAccuracy = v.findViewById(R.id.txtSignalAccuracyValue);
		txtViewAddress = v.findViewById(R.id.txtAddressValue);
		btnGoogleMaps = v.findViewById(R.id.view_on_googlemaps_btn);
		
		btnGoogleMaps.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(lLastLocation!=null)
					GlobalMethods.openGoogleMapsPosition(getContext(),lLastLocation.getLatitude(),lLastLocation.getLongitude());
			}
		});
		
		 // Fills the screen with the last known fix straight away instead of waiting a full update
		 // interval; a null result leaves the views empty.
		 mFusedLocationClient.getLastLocation()
	        .addOnSuccessListener(new OnSuccessListener<Location>() {
	            @Override
	            public void onSuccess(Location location) {
	                // Got last known location. In some rare situations this can be null.
	                if (location != null) {   
	                	updateLocationTexts(location);
	                }
	            }
	        });
				
		return v;
	}
	
	/**
	 * As a field initializer this runs before onCreate, so the callback is non-null when
	 * requestLocationUpdates is first called.
	 */
	LocationCallback locationCallback = new LocationCallback() {
		@Override
		public void onLocationResult(LocationResult locationResult) {
			List<Location> locationList = locationResult.getLocations();
			if (locationList.size() > 0) {
				// The last location in the list is the newest
				Location location = locationList.get(locationList.size() - 1);
				updateLocationTexts(location);
			}
		}
		@Override
		public void onLocationAvailability(LocationAvailability locationAvailability) {
			super.onLocationAvailability(locationAvailability);
		}
	};
	 
	
	/**
	 * When the system says a rationale should be shown, a non-cancelable dialog explains it and
	 * its OK button sends the request; otherwise the request is sent at once. Using the fragment's
	 * requestPermissions routes the answer to this fragment's onRequestPermissionsResult.
	 */
	private void checkLocationPermission() {
		
	    if (ContextCompat.checkSelfPermission(getActivity(),
	            Manifest.permission.ACCESS_FINE_LOCATION)
	            != PackageManager.PERMISSION_GRANTED) {

	        // Should we show an explanation?
	        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
	                Manifest.permission.ACCESS_FINE_LOCATION)) {

	            new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeWarning)
	            .setTitle(getString(R.string.dialog_access_permission_title))
	            .setMessage(getString(R.string.dialog_access_permission_msg))
	            .setCancelable(false)
	            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog,int id) {
	                	
	                	requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

	                }
	            })
	            .create().show();
	            
	        } else {
	            
	        	requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

	        }
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	        int[] grantResults) {
	    // Only MY_PERMISSIONS_REQUEST_LOCATION is handled; any other code falls through and does
	    // nothing.
	    switch (requestCode) {
	        case MY_PERMISSIONS_REQUEST_LOCATION: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                // Permission granted: start the location updates.
	                if (ContextCompat.checkSelfPermission(getActivity(),
	                        Manifest.permission.ACCESS_FINE_LOCATION)
	                        == PackageManager.PERMISSION_GRANTED) {
	                	
	        			    checkIfLocationIsEnabled();

	        				mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
	                }

	            } else {

	                // Permission denied
	            	
	              Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
	            }
	            return;
	        }
	    }
	}
	
	/**
	 * Before onCreateView the views are null, so a fix arriving then is dropped entirely and
	 * lLastLocation is not updated either. Otherwise it stores the fix, writes the main pair,
	 * accuracy and address, then fills the secondary pair in the format picked in the preferences.
	 */
	private void updateLocationTexts(Location location) {
		if(textViewLatMain != null) {
			lLastLocation = location;
			
			textViewLatMain.setText(GlobalMethods.getSixDigitCoord(location.getLatitude()));
			textViewLongMain.setText(GlobalMethods.getSixDigitCoord(location.getLongitude()));
			try {
				// Accuracy is cut to whole units, e.g. 7.8 becomes "7" followed by the unit
				// string; getString throws when the fragment has no context, and the catch then
				// keeps the previous text.
				txtViewSignalAccuracy.setText(String.valueOf((int) location.getAccuracy()) + " " + getString(R.string.signalAccuracyMonadaMetrhsis));
			} catch (Exception e) {}
			
			// The lookup reports back through a new GeocoderHandler, which writes the address when
			// its message arrives; offline the address is cleared so a stale one is not kept.
			if(GlobalMethods.isOnline(getContext()))
				GlobalMethods.getAddressFromLocation(location, getContext(), new GeocoderHandler());
			 else 
				txtViewAddress.setText("");
			
			// secondary coordinates, in the format chosen in the preferences
			if(prefs.getString("coords_display", getString(R.string.degrees_miutes_seconds)).equals(getString(R.string.decimal_degrees))) {
				textViewLatSubMain.setText(GlobalMethods.getSixDigitCoord(location.getLatitude()));
				textViewLongSubMain.setText(GlobalMethods.getSixDigitCoord(location.getLongitude()));
			}
			else if(prefs.getString("coords_display", getString(R.string.degrees_miutes_seconds)).equals(getString(R.string.degrees_miutes_seconds))) {
				textViewLatSubMain.setText(LocationConverter.getLatitudeAsDMS(location.getLatitude(), getContext()));
				textViewLongSubMain.setText(LocationConverter.getLongitudeAsDMS(location.getLongitude(), getContext()));
			}
			else if(prefs.getString("coords_display", getString(R.string.degrees_miutes_seconds)).equals(getString(R.string.degrees_decimal_minutes))) {
				textViewLatSubMain.setText(LocationConverter.getLatitudeAsDDM(location.getLatitude(), getContext()));
				textViewLongSubMain.setText(LocationConverter.getLongitudeAsDDM(location.getLongitude(), getContext()));
			}
			
			else if(prefs.getString("coords_display", getString(R.string.degrees_miutes_seconds)).equals(getString(R.string.universal_utm))) {
				try {
					// Element 0 is written at the start of both lines, followed by element 1 on
					// the first line and element 2 on the second; any exception, including a list
					// that is too short, falls back to DMS.
					ArrayList<String> coordsAsUTM = LocationConverter.getCoordsAsUTM(location.getLatitude(), location.getLongitude());
					textViewLatSubMain.setText(coordsAsUTM.get(0) + " " + coordsAsUTM.get(1));
					textViewLongSubMain.setText(coordsAsUTM.get(0) + " " + coordsAsUTM.get(2));
				} catch (Exception e) {
					textViewLatSubMain.setText(LocationConverter.getLatitudeAsDMS(location.getLatitude(), getContext()));
					textViewLongSubMain.setText(LocationConverter.getLongitudeAsDMS(location.getLongitude(), getContext()));
				}
			}
			else if(prefs.getString("coords_display", getString(R.string.degrees_miutes_seconds)).equals(getString(R.string.mgrs))) {
				try {
					// If the conversion throws, both lines fall back to DMS just like the UTM
					// branch.
					LatLon2MGRS mgrsHelper = new LatLon2MGRS();
					textViewLatSubMain.setText(mgrsHelper.convertLatToMGRS(location.getLatitude(), location.getLongitude()));
					textViewLongSubMain.setText(mgrsHelper.convertLongToMGRS(location.getLatitude(), location.getLongitude()));
				} catch (Exception e) {
					textViewLatSubMain.setText(LocationConverter.getLatitudeAsDMS(location.getLatitude(), getContext()));
					textViewLongSubMain.setText(LocationConverter.getLongitudeAsDMS(location.getLongitude(), getContext()));
				}
			}
			// DEFAULT
			else {
				textViewLatSubMain.setText(GlobalMethods.getSixDigitCoord(location.getLatitude()));
				textViewLongSubMain.setText(GlobalMethods.getSixDigitCoord(location.getLongitude()));
			}
			
		}
	}
	
	/**
	 * Builds the add form and shows it; fields are hidden according to the "store_elements_key"
	 * set, where "10" is the description, "20" the value, "30" the notes and "40" the group. When
	 * the preference is absent only the title and description show; for example the set
	 * {"10","40"} shows the description and the group picker but hides value and notes.
	 */
	private void openFormDetailsDialog() {
		View viewEditLoactionForm = inflater
				.inflate(R.layout.dialog_add_location, null);
		
		boolean bShowDesc, bShowValue, bShowNotes, bShowGroup;
		
		bShowGroup = false;
		bShowNotes = false;
		bShowValue = false;
		bShowDesc = true;
		
		Set<String> setStorableElements = prefs.getStringSet("store_elements_key",null);
		
		if(setStorableElements!=null) {
			bShowDesc = setStorableElements.contains("10");
			bShowValue = setStorableElements.contains("20");
			bShowNotes = setStorableElements.contains("30");
			bShowGroup = setStorableElements.contains("40");
		}
		
		final EditText editLocationTitle = viewEditLoactionForm
				.findViewById(R.id.editTextLocationTitle);
		final EditText editLocationDesc = viewEditLoactionForm
				.findViewById(R.id.editTextLocationDesc);
		
		final EditText editTextValue = viewEditLoactionForm
				.findViewById(R.id.editTextValue);
		
		final EditText editTextNotes = viewEditLoactionForm
				.findViewById(R.id.editTextNotes);
		
		Spinner spinner = viewEditLoactionForm
				.findViewById(R.id.spinner_group);
		
		TextView txtSpinnerLabel = viewEditLoactionForm.findViewById(R.id.txtSpinnerLabel);
				
		if(!bShowDesc) editLocationDesc.setVisibility(View.GONE);
		if(!bShowValue) editTextValue.setVisibility(View.GONE);
		if(!bShowNotes) editTextNotes.setVisibility(View.GONE);
		if(!bShowGroup) {
			txtSpinnerLabel.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		}
		
		// The list order matches the spinner positions, because the adapter is built from it; the
		// store button uses the selected position as an index into this list.
		final ArrayList<GroupItem> groupsList = new ArrayList<GroupItem>();
		if(bShowGroup) {
			Cursor cursor = db.getAllGroups();
			// Each row becomes a GroupItem holding its id and name, in cursor order.
			for(int i = 0 ; i < cursor.getCount() ; i ++) {
				cursor.moveToPosition(i);
				groupsList.add(new GroupItem(cursor.getInt(cursor.getColumnIndex(DBAdapter.GROUP_KEY_ID)),
						cursor.getString(cursor.getColumnIndex(DBAdapter.GROUP_NAME)),""));
			}
			cursor.close();
			
			// Inserted after the rows are read so position 0 is always the no-group entry with id
			// -1 and the database groups follow from position 1.
			groupsList.add(0, new GroupItem(-1, getString(R.string.no_group), ""));
			
	        SpinnerGroupAdapter adapter = new SpinnerGroupAdapter(getContext(), groupsList);

			spinner.setBackgroundColor(getResources().getColor(R.color.light_primary_color));
			spinner.setAdapter(adapter);
		}
		
		final AlertDialog dialog = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeAdd)
				.setTitle(getString(R.string.edit_add_location_title))
				.setView(viewEditLoactionForm).setCancelable(false)
				.setPositiveButton(getString(
						R.string.edit_add_location_store_button),
						new DialogInterface.OnClickListener() {
							// A listener set here would dismiss the dialog on every click; the
							// real handler is attached in the OnShowListener so an empty title
							// keeps the form open.
							public void onClick(DialogInterface dialog, int id) {
								// Overridden in the OnShowListener so that the dialog can stay open
							}
						})
				.setPositiveButtonIcon(ContextCompat.getDrawable(getContext(),android.R.drawable.ic_menu_add))
				.setNegativeButton(
						getContext().getString(R.string.add_group_cancel_button_text),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.dismiss();
								// The photo was taken for this entry only, so cancelling deletes
								// its file and clears the path.
								GlobalMethods.deleteImageFile(sPhotoPath);
								sPhotoPath = "";
							}
						}).create();


		// The anonymous listener below can only read final locals, hence these copies of the
		// flags.
		final boolean fbShowDesc, fbShowValue, fbShowNotes, fbShowGroup;
		fbShowDesc = bShowDesc;
		fbShowValue = bShowValue;
		fbShowNotes = bShowNotes;
		fbShowGroup = bShowGroup;
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {

				// getButton returns the button only once the dialog is shown, which is why the
				// handler is attached here.
				Button b = dialog
						.getButton(DialogInterface.BUTTON_POSITIVE);
				b.setText(getString(R.string.edit_add_location_store_button));
				
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						boolean dismiss = false;
						int requestValue = 0;
						// An empty or blank title keeps dismiss false, so the form stays open with
						// the focus on the title.
						if (editLocationTitle.getText().toString().trim()
								.equals("")) {

							Toast.makeText(
									getContext(),
									getString(R.string.add_location_dialog_empty_title_warning_message),
									Toast.LENGTH_LONG).show();
							editLocationTitle.requestFocus();

						} else {
							
							// check for int value
							requestValue = getResources().getInteger(R.integer.value_for_no_value);
							if(fbShowValue && !editTextValue.getText().toString().trim().equals("")) {
								try {
									requestValue = Integer.parseInt(editTextValue.getText().toString().trim());
								} catch (Exception e) {} // Do nothing
							}
							
							
							// Hidden fields pass empty strings; the address is the text currently
							// shown, and choosing position 0 passes the no-group string as the
							// group name. A result above zero counts as stored; the dialog closes
							// in both outcomes.
							if (callback.onStoreLocation(editLocationTitle
									.getText().toString().trim()
										, fbShowDesc ? editLocationDesc.getText().toString().trim() : ""
										, txtViewAddress!=null ? txtViewAddress.getText().toString() : ""
										, false 
										, requestValue 
										, fbShowGroup ? groupsList.get(spinner.getSelectedItemPosition()).getGroupName() : "" 
										, lLastLocation.getLatitude(), lLastLocation.getLongitude(), lLastLocation.getAltitude()
										, sPhotoPath
										, fbShowNotes ? editTextNotes.getText().toString().trim() : ""
										) > 0 ) {
								
								sPhotoPath = "";
								
								// close dialog 
								Toast.makeText(
										getContext(),
										getString(R.string.add_location_dialog_store_location_ok),
										Toast.LENGTH_SHORT).show();
								dismiss = true;

							} else {
								Toast.makeText(
										getContext(),
										getString(R.string.add_location_dialog_store_location_not_stored),
										Toast.LENGTH_LONG).show();
								dismiss = true;
								// A failed store leaves the photo unused, so its file is deleted
								// and the path cleared.
								GlobalMethods.deleteImageFile(sPhotoPath);
								sPhotoPath = "";
							}
						}
						if(dismiss) {
							dialog.dismiss();
						}
					}
				});
			}
		});
		

		dialog.show();
	}
	
	/**
	 * Request code handed to startResolutionForResult when the user is asked to switch location
	 * on.
	 */
	static final int REQUEST_LOCATION = 199;
	private GoogleApiClient googleApiClient;
	/**
	 * Returns when GPS is already on or the device has no GPS provider, and calls enableLoc only
	 * when a GPS provider exists but is switched off.
	 */
	private void checkIfLocationIsEnabled() {
	    //Check whether the User has turned of his Location service completely
		LocationManager manager;
		boolean enabled;      
		manager = (LocationManager)  getContext().getSystemService( Context.LOCATION_SERVICE );
		enabled = manager.isProviderEnabled( LocationManager.GPS_PROVIDER );

	    // If the device has GPS but it is disabled, ask the user to enable it
	    if (enabled && hasGPSDevice(getContext()) ) {
	        return;
	    } else if (!hasGPSDevice(getContext())) {
	        return;
	    }
	    else if (!enabled && hasGPSDevice(getContext())) {
	        enableLoc();
	    }
	    else {
	    	Toast.makeText(getContext(), "Gps already enabled", Toast.LENGTH_SHORT).show();
	    }
	 }	  


	 /**
	  * True only when a LocationManager is available and its provider list includes the GPS
	  * provider; a null manager or list gives false.
	  */
	 private boolean hasGPSDevice(Context context)
	 {
	     final LocationManager mgr = (LocationManager) context
	             .getSystemService(Context.LOCATION_SERVICE);
	     if (mgr == null)
	         return false;
	     final List<String> providers = mgr.getAllProviders();
	     if (providers == null)
	         return false;
	     return providers.contains(LocationManager.GPS_PROVIDER);
	 }

	 /**
	  * The whole body sits under the null check, so only the first call builds the client and asks
	  * for the settings change; later calls in the same fragment do nothing.
	  */
	 private void enableLoc() {

	     if (googleApiClient == null) {
	         googleApiClient = new GoogleApiClient.Builder(getContext())
	                 .addApi(LocationServices.API)
	                 .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

	                     @Override
	                     public void onConnected(Bundle bundle) {

	                     }

	                     @Override
	                     public void onConnectionSuspended(int i) {
	                         // Reconnects after a suspension so the client stays available.
	                         googleApiClient.connect();
	                     }
	                 })
	                 .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

	                     @Override
	                     public void onConnectionFailed(ConnectionResult connectionResult) {
	                     }
	                 }).build();
	         googleApiClient.connect();

	         LocationRequest locationRequest = LocationRequest.create();
	         locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	         
		     // Mirrors the preference values of the main request, e.g. "30" gives 30000 ms, and
		     // adds a 5000 ms fastest interval, so the settings check is made for the same needs.
		     locationRequest.setInterval(Integer.parseInt(prefs.getString("time_interval", "30")) * 1000);
		     locationRequest.setSmallestDisplacement(Integer.parseInt(prefs.getString("distance_interval", "5")));
	         locationRequest.setFastestInterval(5000);
		     
	         LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
	                 .addLocationRequest(locationRequest);

	         // always show the dialog asking to enable location
	         builder.setAlwaysShow(true);

	         PendingResult<LocationSettingsResult> result =
	                 LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
	         result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
	             @Override
	             public void onResult(LocationSettingsResult result) {
	                 final Status status = result.getStatus();
	                 // Only RESOLUTION_REQUIRED shows the system dialog through the activity; any
	                 // other status, including success, is ignored here.
	                 if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
	                     // Location settings are not satisfied. But could be fixed by showing the user
	                     // a dialog.
	                     try {
	                         status.startResolutionForResult(getActivity(), REQUEST_LOCATION);
	                     } catch (IntentSender.SendIntentException e) {
	                         // Ignore the error.
	                     }
	                 }
	             }
	         });

	     }
	 }
	 
	/**
	 * Created inside updateLocationTexts on the main thread, so messages are handled there and may
	 * update the view. A message whose what is 1 carries the address under "sAddress"; any other
	 * value clears the address text.
	 */
	private class GeocoderHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			String locationAddress;
			switch (message.what) {
			case 1:
				Bundle bundle = message.getData();
				locationAddress = bundle.getString("sAddress");
				break;
			default:
				locationAddress = "";
			}
			txtViewAddress.setText(locationAddress);
		}
	}

}// end of class
