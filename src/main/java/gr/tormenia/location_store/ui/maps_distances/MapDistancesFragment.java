/*
 * Lets the user measure a path length or a polygon area by placing markers on a map, then store,
 * share or illustrate the result. New points go through addMarker, which appends to markers and,
 * by measureMode (1 distance, 2 area), calls updateDistanceResult or updateAreaResult; these
 * redraw the polyline or polygon, compute measuredValue and write the header texts. The markers
 * list, measureMode, measuredValue, selectedUnit and readOnly are shared by every handler, and
 * StoreLocationClickListener reads them directly to build the database row. Markers passed in
 * arguments appear only after l() has stored googleMap and called restoreMarkers again.
 */
package gr.tormenia.location_store.ui.maps_distances;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.o_2;
import androidx.lifecycle.i0_2;

import callbacks.MainCallbacks;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import d3.h2_2;

import database.DatabaseHelper;

import gr.tormenia.location_store.MainActivity;
import gr.tormenia.location_store.R;

import j5.w_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import l2.f_2;
import l2.j_2;

import listeners.DiscardCancelListener;
import listeners.DiscardConfirmListener;
import listeners.PermissionRequestListener;
import listeners.RewardedAdCancelListener;
import listeners.RewardedAdDeclineListener;
import listeners.UnitSelectedListener;
import listeners.ViewRewardedAdListener;

import models.LocationItem;
import models.StaticMapResult;

import tasks.StaticMapDownloadTask;

import u3.b_2;

import utils.AppSettings;
import utils.CommonUtils;

import v3.q_2;

import viewmodels.MapDistancesViewModel;

import x3.g_2;
import x3.h_2;
import x3.i_2;
import x3.k_2;
import x3.l_2;
import x3.m_2;
import x3.n_2;
import x3.p_2;

public class MapDistancesFragment extends o_2 implements v3.c_2, v3.a_2.d, v3.a_2.c_2, v3.a_2.f_2, v3.d, v3.a_2.e_2 {
	public LayoutInflater layoutInflater = null;
	public MapView mapView;
	public v3.a_2 googleMap;
	public x2.a_2 rewardedAd;
	public TextView headerText, calculationText, progressMessage;
	public AutoCompleteTextView measurementTypeView;
	public String[] unitLabels;
	/**
	 * readOnly blocks every editing action and routes it to showViewOnlyDialog; isDistance records
	 * whether the loaded measurement was a distance, and restoreMarkers uses it to pick how to
	 * redraw.
	 */
	public boolean isDistance, readOnly, interstitialLoading;
	public MainCallbacks mainActivity;
	/**
	 * Markers in placement order; the polyline, the distance sum, the polygon ring, the marker
	 * numbering and the stored points string all follow this order.
	 */
	public ArrayList<i_2> markers = new ArrayList<>();
	public ArrayList<String> markerTitles;
	/**
	 * measuredValue holds meters in distance mode and square meters in area mode, and clearing the
	 * markers sets it back to 0. markerLats and markerLongs share their indexes with markerTitles.
	 */
	public double measuredValue = 0d, markerLats[], markerLongs[];
	/**
	 * An empty string means no static map exists for the add dialog now open; a non-empty path
	 * blocks a second generation and is deleted on cancel.
	 */
	public String staticMapPath = "";
	public ImageView staticMapThumb;
	public t2.a_2 interstitialAd;
	public static final g_2 DASH_PATTERN = new g_2();
	public static final List<k_2> DEFAULT_PATTERNS = Arrays.asList(new h_2(20), DASH_PATTERN);
	/**
	 * measureMode is 1 for distance and 2 for area; selectedUnit indexes unitLabels and returns to
	 * 0 whenever populateUnits rebuilds the list.
	 */
	public int measureMode, pendingRequest, selectedUnit = 0;
	public SharedPreferences preferences;
	public l_2 polygon;
	public n_2 polyline;
	public List<k_2> polylinePatterns = AppSettings.STROKE_PATTERN;
	public FloatingActionButton fab;
	public androidx.appcompat.app.d progressDialog;
	public int polylineColor = 0xFF388E3C;
	public int polygonFillColor = 0x5581C784;
	public f_2 adRequest;
	public q3.f_2 fusedLocationClient;
	public LocationRequest locationRequest;
	public MenuItem undoMenuItem;
	public MenuItem addCurrentMenuItem;
	/**
	 * Newest fix from locationCallback; it is null until the first update arrives, and adding the
	 * current position needs it.
	 */
	public Location currentLocation;

	/**
	 * Only the newest location of each batch is kept, and an empty batch leaves currentLocation
	 * unchanged.
	 */
	public b_2 locationCallback = new b_2() {
		@Override
		public final void b(LocationResult locationResult) {
			List<Location> locationList = locationResult.a;
			if (locationList.size() > 0) {
				//The last location in the list is the newest
				Location location = locationList.get(locationList.size() - 1);
				currentLocation = location;
			}
		}

		@Override
		public final void a() {
		}
	};

	/**
	 * Only request code 99 is handled. On a grant it repeats what F does when the permission is
	 * already held: it registers locationCallback on this thread's looper and passes this fragment
	 * to mapView.
	 */
	@Override
	public final void V(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 99: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (b0.a_2.a(r(),
							Manifest.permission.ACCESS_FINE_LOCATION)
							== PackageManager.PERMISSION_GRANTED) {
						fusedLocationClient.g(locationRequest, locationCallback, Looper.myLooper());
						mapView.a(MapDistancesFragment.this);
					}

				} else {
					Toast.makeText(r(), z(R.string.permission_denied), Toast.LENGTH_LONG).show();
				}
				return;
			}
		}
	}


	/**
	 * Only the two flags survive recreation. Markers are not saved, and markerTitles is read from
	 * the arguments only when there is no saved state, so a recreated fragment restores no
	 * markers.
	 */
	@Override
	public final void X(Bundle outState) {
		outState.putBoolean("sMarkerIsReadOnly", readOnly);
		outState.putBoolean("sMarkerIsDistance", isDistance);
	}


	@Override
	public final void b0(Bundle savedInstanceState) {
		super.b0(savedInstanceState);
	}


	/**
	 * Reads the start-up markers from the arguments, may load an interstitial ad and prepares the
	 * ad request. Runs before F, which builds the views that populateUnits and the map need.
	 */
	@Override
	public final void J(Bundle savedInstanceState) {
		super.J(savedInstanceState);
		DatabaseHelper.getInstance(r());

		v3.b_2.a(r().getApplicationContext(), v3.b_2.a_2.LATEST, this);
		readOnly = false;
		isDistance = false;
		layoutInflater = (LayoutInflater) t()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		preferences = AppSettings.getPreferences(t());
		// Arguments are read only on first creation. restoreMarkers runs here before googleMap is
		// set, so each marker add throws, is swallowed and leaves markers empty until l() repeats
		// the call.
		if (savedInstanceState == null) {
			Bundle arguments = this.f_4;
			if (arguments != null) {
				markerTitles = arguments.getStringArrayList("sMarkerTitles");
				if (markerTitles != null) {
					// An empty title list keeps the defaults: editable, with isDistance false.
					if (markerTitles.size() > 0) {
						markerLats = this.f_4.getDoubleArray("sMarkerLats");
						markerLongs = this.f_4.getDoubleArray("sMarkerLongs");
						readOnly = this.f_4.getBoolean("sMarkerIsReadOnly", false);
						isDistance = this.f_4.getBoolean("sMarkerIsDistance", false);
						restoreMarkers();
					}
				}
			}
		} else {
			readOnly = savedInstanceState.getBoolean("sMarkerIsReadOnly", false);
			isDistance = savedInstanceState.getBoolean("sMarkerIsDistance", false);
		}
		l0();

		// occasionally load an interstitial ad that is shown after a measurement is stored
		if (new Random().nextInt(11) == 2) {
			// nextInt(11) returns 0 to 10, so this branch runs about once in 11 creations. A
			// failed load leaves interstitialAd null, and StoreLocationClickListener shows the ad
			// only when it is non-null.
			f_2.a_2 builderInterstitia = new f_2.a_2();
			f_2 adRequestInterstitial = new f_2(builderInterstitia);
			String string = z(R.string.app_admob_interstitial_add_location);
			t2.a_2.a(r(), string, adRequestInterstitial, new t2.b_2() {
				@Override
				public final void F(Object loadedAd) {
					t2.a_2 ad = (t2.a_2) loadedAd;
					interstitialAd = ad;
					ad.b(new InterstitialContentCallback(this));
				}

				@Override
				public final void C(j_2 loadAdError) {
					interstitialAd = null;
				}
			});
		}

		// prepare the ad request used by the store location dialog
		interstitialLoading = false;
		pendingRequest = -1;
		f_2.a_2 builderInterstitial = new f_2.a_2();
		adRequest = new f_2(builderInterstitial);
	}

	/**
	 * Sets up the views, the unit list and location updates, then obtains the map now or after a
	 * permission prompt.
	 */
	@Override
	public final void F(Bundle savedInstanceState) {
		super.F(savedInstanceState);
		mapView = (MapView) r().findViewById(R.id.map_distances);
		mapView.b(savedInstanceState);
		l3.a_2 mapLifecycle = mapView.a;
		mapLifecycle.d(null, new l3.k_2(mapLifecycle));
		// Every new view starts in distance mode whatever isDistance holds; restoreMarkers still
		// picks how to draw by isDistance.
		measureMode = 1;

		// The button is set up here only if L did not already find it.
		if (fab == null) {
			fab = (FloatingActionButton) r().findViewById(R.id.fab);
			CommonUtils.setupFab(t(), fab, 55, true);
			fab.n();
		}

		((e.h_2) r()).E().r(z(R.string.map_distance_title));
		headerText = (TextView) r().findViewById(R.id.textview_Header);
		headerText.setText(R.string.info_place_two_markers);
		calculationText = (TextView) r().findViewById(R.id.textview_calculation);

		measurementTypeView = (AutoCompleteTextView) r().findViewById(R.id.autoCompleteTextViewTypeMeasurement);

		// It must come after measurementTypeView is looked up and measureMode is set, because it
		// fills that view with the list for the current mode.
		populateUnits();

		// A read-only measurement keeps its unit field disabled until showViewOnlyDialog unlocks
		// it.
		if (readOnly) {
			measurementTypeView.setEnabled(false);
		}
		fusedLocationClient = new q3.f_2(r());
		locationRequest = new LocationRequest();
		// Both intervals are stored as strings. The default time value "30" times 1000 gives
		// 30000, and distance_interval defaults to 5. A non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		locationRequest.m(Integer.parseInt(preferences.getString("time_interval", "30")) * 1000);
		locationRequest.n(Integer.parseInt(preferences.getString("distance_interval", "5")));
		// high accuracy priority
		k3.a_2.y0(100);
		locationRequest.a = 100;

		// Below API 23 (M) there is no runtime permission to check, so updates start at once.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (b0.a_2.a(r(), Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED)
				) {
			// Since all the permissions are already given it's good to go...
			// Start location updates
			fusedLocationClient.g(locationRequest, locationCallback, Looper.myLooper());
			mapView.a(this);
		} else {
			// Demand permission
			if (b0.a_2.a(r(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (a0.b_2.d(r(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					// Show an explanation to the user before requesting the permission again.
					o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemeWarning);
					alertDialog.a.e = z(R.string.dialog_access_permission_title);
					alertDialog.a.g = z(R.string.dialog_access_permission_msg);
					alertDialog.a.p = false;
					alertDialog.h(z(R.string.ok), new PermissionRequestListener(this));
					androidx.appcompat.app.d alert11 = alertDialog.a();
					alert11.show();
				} else {
					// No explanation needed, we can request the permission.
					e0(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
				}
			}
		}
	}

	/**
	 * Forwards the map lifecycle again, installs the measurement popup on the floating button and
	 * registers location updates once more.
	 */
	@Override
	public final void W() {
		super.W();
		// Any exception from the lifecycle forwarding is ignored, so the listener and update setup
		// below still run.
		if (mapView != null) {
			try {
				l3.a_2 mapLifecycle = mapView.a;
				mapLifecycle.d(null, new l3.k_2(mapLifecycle));
			} catch (Exception e) {

			}
		}
		// Shows the measurement options menu
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(t(),
						fab,
						Gravity.START,
						0,
						R.style.PopupMenu);
				popup.getMenuInflater()
						.inflate(R.menu.fab_speed_dial_menu, popup.getMenu());
				popup.setOnMenuItemClickListener(
						new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								int DISCARD_DIALOG_MODE_NORMAL_DISTANCE = 1;
								int DISCARD_DIALOG_MODE_NORMAL_AREA = 2;
								int DISCARD_DIALOG_MODE_DELETE_LINES = 0;
								// The mode is switched directly only when no markers exist.
								// Otherwise showDiscardDialog passes the chosen mode (0 delete
								// lines, 1 distance, 2 area) on to DiscardConfirmListener.
								if (!readOnly) {
									if (item.getItemId() == R.id.action_measure_distance) {
										if (markers.size() > 0) {
											showDiscardDialog(MapDistancesFragment.this, DISCARD_DIALOG_MODE_NORMAL_DISTANCE);
										} else {
											// populateUnits runs only on a real mode change, so
											// choosing the current mode keeps the selected unit.
											if (measureMode == 2) {
												measureMode = 1;
												populateUnits();
											}
											((e.h_2) r()).E().r(z(R.string.map_distance_title));
											setHeaderText(z(R.string.info_place_two_markers), "");
											measuredValue = 0d;
										}
									} else if (item.getItemId() == R.id.action_measure_area) {
										if (markers.size() > 0) {
											showDiscardDialog(MapDistancesFragment.this, DISCARD_DIALOG_MODE_NORMAL_AREA);
										} else {
											if (measureMode == 1) {
												measureMode = 2;
												populateUnits();
											}

											((e.h_2) r()).E().r(z(R.string.map_distance_area));
											setHeaderText(z(R.string.info_place_three_markers_area), "");
											measuredValue = 0d;
										}
									} else if (item.getItemId() == R.id.action_delete_lines) {
										// Deleting lines with no markers does nothing.
										if (markers.size() > 0) {
											showDiscardDialog(MapDistancesFragment.this, DISCARD_DIALOG_MODE_DELETE_LINES);
										}
									}
								} else {
									showViewOnlyDialog();
								}
								return true;
							}
						});
				popup.show();
			}
		});
		// Registers again the callback that T hands to fusedLocationClient.f. Nothing happens
		// while any of the three fields is still null.
		if (fusedLocationClient != null && locationCallback != null && locationRequest != null) {
			fusedLocationClient.g(locationRequest, locationCallback,
					Looper.myLooper() /* Looper */);
		}
	}

	/**
	 * T, Z and M each forward to the map delegate when one exists and otherwise call
	 * mapLifecycle.c with a fixed code. T also passes locationCallback to fusedLocationClient.f.
	 */
	@Override
	public final void T() {
		super.T();
		l3.a_2 mapLifecycle = mapView.a;
		l3.c_2 mapDelegate = mapLifecycle.a;
		if (mapDelegate != null) {
			mapDelegate.onPause();
		} else {
			mapLifecycle.c(5);
		}
		if (fusedLocationClient != null) {
			fusedLocationClient.f(locationCallback);
		}
	}

	@Override
	public final void Z() {
		super.Z();
		l3.a_2 mapLifecycle = mapView.a;
		l3.c_2 mapDelegate = mapLifecycle.a;
		if (mapDelegate != null) {
			mapDelegate.j();
		} else {
			mapLifecycle.c(4);
		}
	}

	/**
	 * Dropping interstitialAd here means a later store cannot show an ad that belongs to this
	 * destroyed view.
	 */
	@Override
	public final void M() {
		super.M();
		l3.a_2 mapLifecycle = mapView.a;
		l3.c_2 mapDelegate = mapLifecycle.a;
		if (mapDelegate != null) {
			mapDelegate.onDestroy();
		} else {
			mapLifecycle.c(1);
		}
		interstitialAd = null;
	}

	/**
	 * Shows the tips dialog with a video button. With showDontShowCheckbox true, a checked box
	 * stores sDontShowTipsDialog, which l() reads to skip the automatic display; the menu path
	 * passes false and hides the box.
	 */
	public final void ShowDialog(boolean showDontShowCheckbox) {
		View promptView = layoutInflater.inflate(R.layout.dialog_show_distance_tips, null);
		final CheckBox dontShowAgain = (CheckBox) promptView.findViewById(R.id.cbxDontShowAgain);
		Button show_video = (Button) promptView.findViewById(R.id.show_video);
		if (!showDontShowCheckbox) {
			dontShowAgain.setVisibility(View.GONE);
		}
		show_video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The app URI is tried first; if starting it throws ActivityNotFoundException, the
				// web URL of the same video is opened instead.
				Intent appIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("vnd.youtube:9R3SeEA0v4A"));
				Intent webIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.youtube.com/watch?v=9R3SeEA0v4A"));
				try {
					n0(appIntent);
				} catch (ActivityNotFoundException ex) {
					n0(webIntent);
				}
			}
		});
		o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemePremium);
		alertDialog.a.e = z(R.string.dialog_distance_tip_title);
		alertDialog.a.u = promptView;
		alertDialog.a.p = false;
		alertDialog.h(z(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The preference is written only when OK is pressed with the box checked.
				if (dontShowAgain.isChecked()) {
					SharedPreferences.Editor editor1 = preferences.edit();
					editor1.putBoolean("sDontShowTipsDialog", true);
					editor1.apply();
				}
			}
		});
		androidx.appcompat.app.d alert11 = alertDialog.a();
		alert11.show();
	}

	/**
	 * Rebuilds the unit list for measureMode: nine distance labels, or eight area labels for any
	 * other mode. Each label is a name resource, " (", a symbol resource and ")". The last entry
	 * of each branch is finished after the if through symbol. The first entry is shown,
	 * selectedUnit returns to 0 to match it, and later picks go to UnitSelectedListener.
	 */
	public final void populateUnits() {
		selectedUnit = 0;
		Context context = t();
		ArrayList<String> units = new ArrayList<>();
		StringBuilder label;
		int symbol;
		if (measureMode == 1) {
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.meters, label, " (", R.string.meters_sumbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.kilometers, label, " (", R.string.kilometers_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.mile, label, " (", R.string.mile_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.foot, label, " (", R.string.foot_sumbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.millimeters, label, " (", R.string.millimeters_sumbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.centimeters, label, " (", R.string.centimeters_sumbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.inch, label, " (", R.string.inch_sumbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.yard, label, " (", R.string.yard_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.u(context, R.string.naval_mile, label, " (");
			symbol = R.string.naval_mile_symbol;
		} else {
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_meters, label, " (", R.string.square_meters_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_kilometers, label, " (", R.string.square_kilometers_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_centimeters, label, " (", R.string.square_centimeters_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_milimeters, label, " (", R.string.square_milimeters_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_hectar, label, " (", R.string.square_hectar_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_miles, label, " (", R.string.square_miles_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.v(context, R.string.square_feet, label, " (", R.string.square_feet_symbol);
			units.add(label.append(")").toString());
			label = new StringBuilder();
			androidx.activity.b_2.u(context, R.string.square_inch, label, " (");
			symbol = R.string.square_inch_symbol;
		}
		units.add(label.append(context.getString(symbol)).append(")").toString());
		unitLabels = units.toArray(new String[0]);
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<>
				(t(), R.layout.my_custom_dropdown_item, unitLabels);
		//set adapter to the AutoCompleteTextView
		measurementTypeView.setAdapter(adapter);
		measurementTypeView.setText(measurementTypeView.getAdapter().getItem(0).toString(), false);
		measurementTypeView.setOnItemClickListener(new UnitSelectedListener(this));
	}

	/**
	 * Asks before dropping the current markers. MODE goes unchanged to DiscardConfirmListener and
	 * the "no" button goes to DiscardCancelListener.
	 */
	public static void showDiscardDialog(final MapDistancesFragment context, final int MODE) {
		o4.b_2 alertDialog = new o4.b_2(context.t(), R.style.AlertDialogThemeDelete);
		alertDialog.a.e = context.z(R.string.txtTitleDialogDiscardChanges);
		alertDialog.a.g = context.z(R.string.txtMessageDialogDiscardChanges);
		alertDialog.a.c = android.R.drawable.ic_dialog_alert;
		alertDialog.a.p = false;
		alertDialog.h(context.z(R.string.dialogDiscardChanges), new DiscardConfirmListener(context, MODE));
		alertDialog.a.i = b0.a_2.c_2.b(context.r(), R.drawable.ic_warning);
		alertDialog.f(context.z(R.string.no), new DiscardCancelListener());
		alertDialog.e();
	}

	@Override
	public final void I(Context activity) {
		super.I(activity);
		// Only the first attach sets it, and the cast fails with ClassCastException for any other
		// host type.
		if (mainActivity == null) {
			mainActivity = (MainActivity) activity;
		}
	}

	/**
	 * Calls b() on each marker before emptying the list. The polyline and polygon are not touched
	 * here, which is why resetMeasurement redraws them afterwards.
	 */
	public final void clearMarkers() {
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).b();
		}
		markers.clear();
		measuredValue = 0d;
	}

	/**
	 * reset measurement
	 *
	 */
	public final void resetMeasurement() {
		// Clearing before updatePolyline hands the polyline an empty point list. For a measureMode
		// other than 1 or 2, only measuredValue is zeroed.
		measuredValue = 0d;
		if (measureMode == 1) {
			clearMarkers();
			updatePolyline();
			removePolygon();
			setHeaderText(z(R.string.info_place_two_markers),"");
		} else if (measureMode == 2) {
			clearMarkers();
			updatePolyline();
			removePolygon();
			setHeaderText(z(R.string.info_place_three_markers_area), "");
		}
	}

	@Override
	public final void K(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.maps_distance_fragment_menu, menu);
		// Stored so that addMarker, S and showViewOnlyDialog can toggle the undo item; both fields
		// stay null until this runs.
		undoMenuItem = menu.findItem(R.id.menu_undo_last);
		addCurrentMenuItem = menu.findItem(R.id.menu_add_current_marker);
	}

	@Override
	public final View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MapDistancesViewModel viewModel =
				new i0_2(this).a(MapDistancesViewModel.class);
		// The activity's button is looked up here, and F sets it up again only if this lookup
		// found nothing.
		fab = (FloatingActionButton) r().findViewById(R.id.fab);
		if (fab != null) {
			CommonUtils.setupFab(t(), fab, 55, true);
			fab.n();
		}
		return inflater.inflate(R.layout.fragment_distances_map, container, false);
	}

	/**
	 * Handles the menu actions and always returns false. Store and share need at least two markers
	 * in distance mode or three in area mode, otherwise showMinMarkersWarning appears. Every
	 * editing action in read-only mode shows showViewOnlyDialog instead.
	 */
	@Override
	public final boolean S(MenuItem item) {
		if (item.getItemId() == R.id.menu_action_add_distance) {
			if (!readOnly) {
				if (measureMode == 1 && markers.size() >= 2 || measureMode == 2 && markers.size() >= 3) {
					showAddDialog();
				} else {
					showMinMarkersWarning();
				}
			} else {
				showViewOnlyDialog();
			}
		} else if (item.getItemId() == R.id.menu_undo_last) {
			if (!readOnly) {
				if (markers.size() >= 1) {
					// Undo deletes the last marker from the map and the list, then recomputes with
					// currentMarkerIsRemoved true so the header is not reset to a placement
					// prompt.
					markers.get(markers.size() - 1).b();
					markers.remove(markers.size() - 1);
					if (measureMode == 1)
						updateDistanceResult(true);
					else if (measureMode == 2)
						updateAreaResult(true);
				}
				// This also runs when nothing was removed, so an undo with no markers hides the
				// item too.
				if (markers.size() == 0)
					undoMenuItem.setVisible(false);
			} else {
				showViewOnlyDialog();
			}
		} else if (item.getItemId() == R.id.menu_add_current_marker) {
			// The action needs an editable measurement and a known fix; if either is missing, the
			// view-only dialog is shown.
			if (!readOnly && currentLocation != null) {
				o4.b_2 colorPickDialog =
						new o4.b_2(t(), R.style.AlertDialogThemeWarning);
				colorPickDialog.a.e = z(R.string.dialog_add_current_location_title);
				colorPickDialog.a.g = z(R.string.dialog_add_current_location_msg);
				colorPickDialog.a.p = true;
				colorPickDialog.h(z(R.string.dialog_add_current_location_add_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// checkMinDistances is false here, so once two markers exist, a fix 4.5 m
						// or less from the last marker is refused.
						addMarker(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), false);
					}
				});
				colorPickDialog.g(z(R.string.add_group_cancel_button_text),
						new AddCurrentCancelListener());
				androidx.appcompat.app.d colorPickerDialog = colorPickDialog.a();
				colorPickerDialog.show();
			} else {
				showViewOnlyDialog();
			}
		} else if (item.getItemId() == R.id.menu_show_tips) {
			ShowDialog(false);
		} else if (item.getItemId() == R.id.menu_share_distance) {
			if (!readOnly) {
				if (measureMode == 1 && markers.size() >= 2 || measureMode == 2 && markers.size() >= 3) {
					// The text is the measurement formatted in selectedUnit, a blank line, the
					// download invitation, another blank line and the store link joined to its
					// extension by "&".
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/*");
					sendIntent.putExtra(Intent.EXTRA_TEXT,
							(measureMode == 1 ? (z(R.string.row_distance_distance) + (CommonUtils.formatDistance(t(), measuredValue, selectedUnit)))
									: (z(R.string.row_distance_area) + (CommonUtils.formatArea(t(), measuredValue, selectedUnit)))) +
									"\n\n" +
									z(R.string.downloadAppBeforeName) +
									" " +
									z(R.string.app_name) +
									" " +
									z(R.string.downloadAppAfterName) +
									"\n\n" +
									z(R.string.appGoogleStoreLink) +
									"&" +
									z(R.string.appGoogleStoreLinkExt));
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, z(R.string.share_coordinates_subject));
					n0(sendIntent);
				} else {
					showMinMarkersWarning();
				}
			} else {
				showViewOnlyDialog();
			}
		} else if (item.getItemId() == R.id.menu_change_map_type) {
			final String[] maptypes = new String[]{
					z(R.string.map_type_normal),
					z(R.string.map_type_Satellite),
					z(R.string.map_type_Terrain),
					z(R.string.map_type_hybrid)
			};
			// sMarkerTypeStored holds 1 to 4 with a default of 2, and the dialog index is one
			// less, so the default preselects index 1; without a map, index 1 is used.
			int currMap;
			if (googleMap != null) {
				currMap = preferences.getInt("sMarkerTypeStored", 2) - 1;
			} else {
				currMap = 1;
			}
			o4.b_2 colorPickDialog =
					new o4.b_2(t(), R.style.AlertDialogThemeWarning);
			colorPickDialog.a.e = z(R.string.menu_change_map_type);
			colorPickDialog.a.p = true;
			colorPickDialog.i(maptypes, currMap, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Choice which applies map type which + 1 and saves it, but only while
					// googleMap exists; the dialog closes in every case.
					if (which == 0) {
						if (googleMap != null) {
							googleMap.d(1);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("sMarkerTypeStored", 1);
							editor.apply();
						}

					} else if (which == 1) {
						if (googleMap != null) {
							googleMap.d(2);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("sMarkerTypeStored", 2);
							editor.apply();
						}
					} else if (which == 2) {
						if (googleMap != null) {
							googleMap.d(3);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("sMarkerTypeStored", 3);
							editor.apply();
						}
					} else if (which == 3) {
						if (googleMap != null) {
							googleMap.d(4);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("sMarkerTypeStored", 4);
							editor.apply();
						}
					}
					dialog.dismiss();
				}
			});
			colorPickDialog.g(z(R.string.add_group_cancel_button_text),
					new MapTypeCancelListener());
			androidx.appcompat.app.d colorPickerDialog = colorPickDialog.a();
			colorPickerDialog.show();
		}
		return false;
	}

	/**
	 * Stores the map and sets it up: fragment listeners, one polyline, the marker info adapter and
	 * the UI settings. It then restores the argument markers, handles the last known location,
	 * applies the saved map type and may show the tips. Each RemoteException is rethrown wrapped
	 * in r1.c_2.
	 */
	@Override
	public final void l(v3.a_2 googleMap) {
		this.googleMap = googleMap;
		try {
			googleMap.a.s1(new v3.e_2(this));
			googleMap.a.x0();
			googleMap.a.H0(new v3.m_2(this));
		} catch (RemoteException e) {
			throw new r1.c_2(e);
		}
		// This single polyline is reused for the whole fragment; updatePolyline only replaces its
		// points and dereferences it, so markers can be drawn only after this point.
		x3.o_2 polylineOptions = new x3.o_2();
		polylineOptions.g = true;
		polylineOptions.c = t().getResources().getColor(R.color.colorBlue);
		polylineOptions.f = true;
		try {
			n_2 polyline = new n_2(googleMap.a.r0(polylineOptions));
			this.polyline = polyline;
			polyline.a.o2(new p_2());
			polyline.a.r();
			polyline.a.I(2);
			googleMap.a.d2(new v3.p_2(this));
		} catch (RemoteException e) {
			throw new r1.c_2(e);
		}
		LayoutInflater inflater = (LayoutInflater) t().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			googleMap.a.p1(new v3.o_2(new MarkerInfoAdapter(inflater)));
		} catch (RemoteException e) {
			throw new r1.c_2(e);
		}
		h2_2 mUiSettings = googleMap.c();
		try {
			((w3.e_2) mUiSettings.b).n2();
			((w3.e_2) mUiSettings.b).R1();
			((w3.e_2) mUiSettings.b).g0();
			((w3.e_2) mUiSettings.b).Y0();
			((w3.e_2) mUiSettings.b).d0();
			googleMap.a.q0(new q_2(this));
		} catch (RemoteException e) {
			throw new r1.c_2(e);
		}

		// Repeated here because the call from J ran before googleMap existed.
		restoreMarkers();
		b4.m_2 lastLocationTask = fusedLocationClient.e();
		b4.d lastLocationListener = new b4.d() {
			@Override
			public final void a(Object result) {
				Location location = (Location) result;
				try {
					// With no last location the result is null; the NullPointerException from
					// getLatitude is swallowed and googleMap.b is not called.
					MapDistancesFragment.this.googleMap.b(k3.a_2.P(new LatLng(location.getLatitude(), location.getLongitude())));
				} catch (NullPointerException e) {
				}
			}
		};
		lastLocationTask.b.a(new b4.j_2(b4.g_2.a, lastLocationListener));
		lastLocationTask.e();

		// The default of 2 matches the default preselection in the map type dialog.
		this.googleMap.d(preferences.getInt("sMarkerTypeStored", 2));

		// Tips appear only for editable measurements, and only until the user ticks the box in
		// ShowDialog.
		if (!readOnly) {
			if (!(preferences.getBoolean("sDontShowTipsDialog", false))) {
				ShowDialog(true);
			}
		}
	}

	@Override
	public final void n(v3.b_2.a_2 renderer) {
		renderer.ordinal();
	}

	@Override
	public final void d() {
	}

	/**
	 * Adds a marker at point once googleMap is set, or shows the view-only dialog when read-only.
	 * Passing true skips the closeness check.
	 */
	@Override
	public final void m(LatLng point) {
		if (googleMap != null) {
			if (!readOnly) {
				addMarker(point, true);
			} else {
				showViewOnlyDialog();
			}
		}
	}

	/**
	 * Adds GoogleMap markers and startes drawing area lines
	 *
	 * @param point             marker position
	 * @param checkMinDistances when true, the marker is added even if it is very close to the previous one
	 */
	public final void addMarker(LatLng point, boolean checkMinDistances) {
		// The closeness check compares only with the last marker and only once two markers exist.
		// Location.distanceBetween writes meters to results[0], and 4.5 or less refuses the point
		// unless checkMinDistances is true. Example: a third point 3 m from the second, with
		// false, opens the very-small-distance dialog.
		boolean bol = true;
		if (markers.size() > 1) {
			float[] results = new float[3];
			LatLng last = markers.get(markers.size() - 1).a();
			Location.distanceBetween(point.a, point.b, last.a, last.b, results);
			bol = results[0] > 4.5F;
		}
		if (bol || checkMinDistances) {
			x3.j_2 markerOptions = new x3.j_2();
			markerOptions.l(point);
			markerOptions.g = true;
			// Titles come from the list size, so the third marker gets the title string followed
			// by 3, and after an undo the next marker reuses the freed number.
			markerOptions.b = z(R.string.marker_map_title) + (markers.size() + 1);
			markers.add(googleMap.a(markerOptions));

			if (markers.size() >= 1) {
				undoMenuItem.setVisible(true);
			}
			// Only the current mode's update runs; with any other measureMode, the marker is added
			// without a result.
			if (measureMode == 1) {
				updateDistanceResult(false);
			} else if (measureMode == 2) {
				updateAreaResult(false);
			}
		} else {
			String alertTitle = z(R.string.dialog_very_small_distance_title);
			String alertMessage = z(R.string.dialog_very_small_distance_message);
			o4.b_2 colorPickDialog =
					new o4.b_2(t(), R.style.AlertDialogThemeWarning);
			colorPickDialog.a.e = alertTitle;
			colorPickDialog.a.g = alertMessage;
			colorPickDialog.a.p = false;
			colorPickDialog.h(z(R.string.ok),
					new EmptyDistanceWarningListener());
			androidx.appcompat.app.d colorPickerDialog = colorPickDialog.a();
			colorPickerDialog.show();
		}
	}

	/**
	 * With two or more markers, it redraws the polyline and sums the distance. With one marker, it
	 * either prompts for the next marker or, after an undo, cuts the polyline to that single point
	 * without touching the header. With none, nothing changes.
	 */
	public final void updateDistanceResult(boolean currentMarkerIsRemoved) {
		if (markers.size() >= 2) {
			updatePolyline();
			calculateDistance();
		} else if (markers.size() == 1) {
			if (!currentMarkerIsRemoved) {
				setHeaderText(z(R.string.info_place_one_markers),"");
			} else {
				updatePolyline();
			}
		}
	}

	/**
	 * Area mode never touches the polyline. Three or more markers rebuild the polygon and the
	 * area; with one or two, a new marker updates the prompt, while an undo only removes the
	 * polygon.
	 */
	public final void updateAreaResult(boolean currentMarkerIsRemoved) {
		if (markers.size() >= 3) {
			calculateArea();
		} else if (markers.size() == 2) {
			if (!currentMarkerIsRemoved) {
				setHeaderText(z(R.string.info_place_one_marker_area),"");
			} else {
				removePolygon();
			}
		} else if (markers.size() == 1) {
			if (!currentMarkerIsRemoved) {
				setHeaderText(z(R.string.info_place_two_markers_area),"");
			} else {
				removePolygon();
			}
		}
	}

	/**
	 * Sets the main message and the value line together; callers pass "" to clear the value line.
	 */
	public final void setHeaderText(String txt, String txt1) {
		headerText.setText(txt);
		setCalculationText(txt1);
	}

	/**
	 * Generates static map and holds it's locatiom to staticMapPath field
	 */
	public static void generateStaticMap(MapDistancesFragment context) {
		// Builds a static map image for the markers through StaticMapDownloadTask and waits on
		// get() for its result. On success, it stores the path in staticMapPath, spends one
		// sRemainingStaticMapGenerations (default 3, so the fourth attempt reaches the rewarded-ad
		// offer) and loads the file into staticMapThumb, which showAddDialog must have inflated.
		// Either exception only shows a toast.
		ArrayList<LatLng> points = new ArrayList<>();
		for (int y = 0; y < context.markers.size(); y++) {
			points.add(new LatLng(context.markers.get(y).a().a, context.markers.get(y).a().b));
		}
		String image_url = CommonUtils.getStaticMapUrl(context.t(), points, context.measureMode);

		LocationItem nextLocation = new LocationItem(-1.0, -1, -1L,
				context.z(R.string.popupmenu_static_map),
				"",
				"",
				"",
				"",
				"",
				true);
		try {
			StaticMapResult locations = (StaticMapResult) new StaticMapDownloadTask(nextLocation, new Handler(), context.layoutInflater, context.t(), null, null, false).execute(new String[]{image_url}).get();

			context.staticMapPath = locations.path;
			int remainingStaticGenerations = context.preferences.getInt("sRemainingStaticMapGenerations", 3);
			SharedPreferences.Editor edit = context.preferences.edit();
			edit.putInt("sRemainingStaticMapGenerations", remainingStaticGenerations - 1);
			edit.apply();
			// The thumbnail is made visible only when an image came back; the file load below runs
			// in either case.
			if (locations.image != null) {
				context.staticMapThumb.setVisibility(View.VISIBLE);
			}
			w_2 rq = j5.s_2.d().e(new File(context.staticMapPath));
			rq.b(R.drawable.image_not_supported);
			rq.d_3 = true;
			rq.c(context.staticMapThumb, null);
		} catch (ExecutionException e) {
			Toast.makeText(context.t(), context.z(R.string.error_occured) + ": " + e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (InterruptedException ie) {
			Toast.makeText(context.t(), context.z(R.string.error_occured) + " : " + ie.toString(), Toast.LENGTH_LONG).show();
			ie.printStackTrace();
		}
	}

	/**
	 * Sums the haversine distances between consecutive markers on a sphere of radius 6371009 m,
	 * with no closing segment. Example: (0,0) to (0,1) gives dLng of -0.017453 rad, a about
	 * 7.615e-5, c about 0.017453 and roughly 111195 m. Fewer than two markers give 0, and the
	 * header still reports the count.
	 */
	public final void calculateDistance() {
		ArrayList<LatLng> ps = getMarkerPoints();
		double d = 0;
		if (ps.size() >= 2) {
			double earthRadius = 6371009;
			LatLng last = null;
			for (LatLng cur : ps) {
				if (last != null) {
					double dLat = Math.toRadians(last.a) - Math.toRadians(cur.a);
					double dSin = Math.sin(dLat / 2);
					double dLng = Math.toRadians(last.b) - Math.toRadians(cur.b);
					double dLngSin = Math.sin(dLng / 2);
					double a = dSin * dSin +
							Math.cos(Math.toRadians(last.a)) *
									Math.cos(Math.toRadians(cur.a)) *
									dLngSin * dLngSin;
					double c = 2 * Math.asin(Math.sqrt(a));
					d += c;
				}
				last = cur;
			}
			// distance in meters
			d *= earthRadius;
		}
		measuredValue = d;
		setHeaderText(
				z(R.string.info_place_calculated_distance) + " " + ps.size() + " " + z(R.string.info_place_spots),
				CommonUtils.formatDistance(t(), d, selectedUnit)
		);
	}

	/**
	 * Appends the first point to close the ring, then creates the polygon with polylinePatterns,
	 * polylineColor and polygonFillColor, or replaces the points of the existing one. Callers pass
	 * three or more markers, and ps.get(0) needs at least one. The header count subtracts the
	 * repeated point, so four markers build five points and report 4.
	 */
	public final void calculateArea() {
		ArrayList<LatLng> ps = getMarkerPoints();
		ps.add(ps.get(0));
		if (polygon == null) {
			m_2 polygonOptions = new m_2();
			polygonOptions.i = true;
			for (LatLng point : ps) {
				polygonOptions.a.add(point);
			}
			try {
				polygon = new l_2(googleMap.a.V(polygonOptions));
				polygon.a.v(polylinePatterns);
				polygon.a.o();
				polygon.a.I(polylineColor);
				polygon.a.M(polygonFillColor);
			} catch (RemoteException e) {
				throw new r1.c_2(e);
			}
		} else {
			try {
				polygon.a.k1(ps);
			} catch (RemoteException e) {
				throw new r1.c_2(e);
			}
		}
		double earthRadius = 6371009;
		double area = 0d;
		// Each edge adds the signed area of its triangle with the pole, computed from the tangent
		// of half the colatitude. last starts as the repeated first point, so the first step has
		// zero length and adds atan2(0, ...) = 0. Math.abs removes the sign, which depends on
		// marker order.
		if (ps.size() >= 3) {
			LatLng last = ps.get(ps.size() - 1);
			double lastY = Math.tan((Math.PI / 2d - Math.toRadians(last.a)) / 2);
			double lastX = Math.toRadians(last.b);

			for (LatLng cur : ps) {
				double curY = Math.tan((Math.PI / 2d - Math.toRadians(cur.a)) / 2);
				double curX = Math.toRadians(cur.b);
				area += Math.atan2(lastY * curY * Math.sin(curX - lastX), 1d + lastY * curY * Math.cos(curX - lastX)) * 2d;

				lastY = curY;
				lastX = curX;
			}

			area *= earthRadius * earthRadius;

		}
		measuredValue = Math.abs(area);
		setHeaderText(
				z(R.string.info_place_calculated_area) + " " + (ps.size() - 1) + " " + z(R.string.info_place_spots),
				CommonUtils.formatArea(t(), measuredValue, selectedUnit)
		);
	}

	/**
	 * Returns a new list on each call, so calculateArea can append its closing point without
	 * changing markers.
	 */
	public final ArrayList<LatLng> getMarkerPoints() {
		ArrayList<LatLng> pts = new ArrayList<>();
		for (int i = 0; i < markers.size(); i++) {
			pts.add(markers.get(i).a());
		}
		return pts;
	}

	/**
	 * The polyline comes from l(), so this requires googleMap to have been delivered.
	 */
	public final void updatePolyline() {
		n_2 polyLine = polyline;
		try {
			polyLine.a.v(getMarkerPoints());
		} catch (RemoteException e) {
			throw new r1.c_2(e);
		}
	}

	/**
	 * Setting polygon to null makes the next calculateArea create a fresh polygon rather than
	 * update the removed one.
	 */
	public final void removePolygon() {
		if (polygon != null) {
			try {
				polygon.a.l();
			} catch (RemoteException e) {
				throw new r1.c_2(e);
			}
			polygon = null;
		}
	}

	/**
	 * Opens the form that names and stores the measurement, titled with the value in selectedUnit.
	 * Both the static map button and storing require a non-empty title. Storing is wired by
	 * StoreDialogShowListener once the dialog shows, since the builder's AddLocationNoopListener
	 * does nothing.
	 */
	public final void showAddDialog() {
		final View promptView = layoutInflater.inflate(R.layout.dialog_add_distance, null);
		final EditText titleInput = (EditText) promptView.findViewById(R.id.editTextLocationTitle);
		final EditText descInput = (EditText) promptView.findViewById(R.id.editTextLocationDesc);
		final EditText notesInput = (EditText) promptView.findViewById(R.id.editTextNotes);
		TextInputLayout dialogTitle = (TextInputLayout) promptView.findViewById(R.id.textInputLayoutTitleLayout);
		Button btn_static_map = (Button) promptView.findViewById(R.id.btn_static_map);
		// Replaced for each dialog so that generateStaticMap fills the thumbnail of the dialog now
		// open.
		staticMapThumb = (ImageView) promptView.findViewById(R.id.img_staticmap_thumb);
		String title = (measureMode == 1) ? z(R.string.edit_add_distance_title) +
				" " + CommonUtils.formatDistance(t(), measuredValue, selectedUnit)
				: z(R.string.edit_add_area_title) +
				" " + CommonUtils.formatArea(t(), measuredValue, selectedUnit);
		dialogTitle.setHint((measureMode == 1) ? z(R.string.distance_name_hint) : z(R.string.area_name_hint));

		// Each new dialog starts without a static map.
		staticMapPath = "";
		btn_static_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (titleInput.getText().toString().trim().equals("")) {
					String message = (measureMode == 1) ? z(R.string.add_distance_dialog_empty_title_warning_message) : z(R.string.add_area_dialog_empty_title_warning_message);
					Toast toast = Toast.makeText(
							t(),
							message,
							Toast.LENGTH_LONG);
					toast.show();
					titleInput.requestFocus();
				} else {
					InputMethodManager imm1 = null;
					// While staticMapPath is set, another generation for this dialog is refused.
					if (!staticMapPath.equals("")) {
						Toast.makeText(t(), z(R.string.staticmap_already_created), Toast.LENGTH_LONG).show();
					} else {
						try {
							// Hiding the keyboard is best effort; a NullPointerException only
							// prints its trace.
							imm1 = (InputMethodManager) t().getSystemService(Activity.INPUT_METHOD_SERVICE);
							imm1.hideSoftInputFromWindow(promptView.getWindowToken(), 0);
						} catch (NullPointerException npe) {
							npe.printStackTrace();
						}
						// With generations left and a network connection, the map is made at once.
						// Offline, a go-online dialog appears. With none left, the user is offered
						// a rewarded ad, and the loading dialog is built once and reused.
						int remainingStaticGenerations = preferences.getInt("sRemainingStaticMapGenerations", 3);
						if (remainingStaticGenerations > 0) {
							if (CommonUtils.isOnline(t())) {
								generateStaticMap(MapDistancesFragment.this);
							} else {
								CommonUtils.showGoOnlineDialog(r(), t(),
										t().getString(R.string.pdf_dialog_go_online_to_staticmap_title),
										t().getString(R.string.pdf_dialog_go_online_to_staticmap_msg)
								);
							}

						} else {
							if (progressDialog == null) {
								View vi = layoutInflater.inflate(R.layout.my_progress_ziping, null);
								progressMessage = (TextView) vi.findViewById(R.id.txtPbMessage);

								((TextView) vi.findViewById(R.id.txtPbTitle)).setText(R.string.pdf_loading_rewareded_ad_title);
								progressMessage.setText(R.string.pdf_loading_rewareded_ad_msg);

								o4.b_2 progressDialogb = new o4.b_2(t(), R.style.AlertDialogThemeWarning);
								progressDialogb.a.u = vi;
								progressDialogb.a.p = false;
								progressDialogb.h(z(R.string.add_group_cancel_button_text), new RewardedAdCancelListener(MapDistancesFragment.this));
								progressDialog = progressDialogb.a();
							}
							o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemePremium);
							alertDialog.a.e = z(R.string.rewarded_add_title_static_map_dialog);
							alertDialog.a.g = z(R.string.rewarded_add_message_static_map_dialog_measurement);
							alertDialog.a.p = false;
							alertDialog.f(z(R.string.no), new RewardedAdDeclineListener(MapDistancesFragment.this));
							alertDialog.h(z(R.string.pdf_view_rewarded_ad), new ViewRewardedAdListener(MapDistancesFragment.this));
							androidx.appcompat.app.d alert11 = alertDialog.a();
							alert11.show();
						}
					}
				}
			}
		});
		final androidx.appcompat.app.d alertD;
		o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemeAdd);
		alertDialog.a.e = title;
		alertDialog.a.u = promptView;
		alertDialog.a.p = false;
		alertDialog.h(z(R.string.edit_add_location_store_button), new AddLocationNoopListener());
		Drawable drawable = b0.a_2.c_2.b(t(), android.R.drawable.ic_menu_add);
		alertDialog.a.i = drawable;
		// Cancelling deletes any static map file made for this dialog, because only a stored row
		// would record its path.
		alertDialog.f(t().getString(R.string.add_group_cancel_button_text), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!staticMapPath.equals(""))
					CommonUtils.deleteFile(staticMapPath);
			}
		});

		alertD = alertDialog.a();

		// The listener needs alertD itself to reach the positive button, so it is attached after
		// creation and before show().
		alertD.setOnShowListener(new StoreDialogShowListener(MapDistancesFragment.this, alertD, titleInput, descInput, notesInput));

		alertD.show();
	}

	/**
	 * Explains that the loaded measurement is view-only. Accepting unlocks editing: it enables the
	 * unit field, resets selectedUnit and readOnly, hides undo, clears markers and lines, and sets
	 * isDistance from the current measureMode. "No" changes nothing.
	 */
	public final void showViewOnlyDialog() {
		String alertTitle = isDistance ? z(R.string.dialog_distance_only_view) : z(R.string.dialog_area_only_view);
		String alertMessage = isDistance ? z(R.string.dialog_distance_only_view_msg) : z(R.string.dialog_area_only_view_msg);
		o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemeWarning);
		alertDialog.a.e = alertTitle;
		alertDialog.a.g = alertMessage;
		alertDialog.a.p = false;
		alertDialog.h(z(R.string.dialog_new_measuremnt), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//readonly ready to measure. Reset values
				measurementTypeView.setEnabled(true);
				selectedUnit = 0;
				readOnly = false;
				undoMenuItem.setVisible(false);
				clearMarkers();
				resetMeasurement();
				isDistance = measureMode == 1;
			}
		});
		alertDialog.f(z(R.string.no), new ViewOnlyNoListener());
		androidx.appcompat.app.d alert11 = alertDialog.a();
		alert11.show();
	}

	/**
	 * The texts follow measureMode, matching the two-marker and three-marker minimums checked in
	 * S.
	 */
	public final void showMinMarkersWarning() {
		String alertTitle = (measureMode == 1) ? z(R.string.dialog_please_select_marker_distance_few_markers) : z(R.string.dialog_please_select_marker_area_few_markers);
		String alertMessage = (measureMode == 1) ? z(R.string.dialog_please_select_marker_distance_few_markers_message) : z(R.string.dialog_please_select_marker_area_few_markers_message);
		o4.b_2 alertDialog = new o4.b_2(t(), R.style.AlertDialogThemeWarning);
		alertDialog.a.e = alertTitle;
		alertDialog.a.g = alertMessage;
		alertDialog.a.p = false;
		alertDialog.h(z(R.string.ok), new MinMarkersWarningListener());
		androidx.appcompat.app.d alert11 = alertDialog.a();
		alert11.show();
	}

	/**
	 * Request code 150 with RESULT_OK reopens the store dialog; every other result only reaches
	 * the superclass.
	 */
	@Override
	public final void G(int requestCode, int resultCode, Intent data) {
		if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
			showAddDialog();
		}

		super.G(requestCode, resultCode, data);
	}

	public final void setCalculationText(String text) {
		calculationText.setText(text);
	}

	/**
	 * Rebuilds markers from the parallel arrays, where index i of each describes one marker. A
	 * marker whose creation throws, such as before googleMap is set or with a missing array, is
	 * skipped. Lines are redrawn by isDistance, not measureMode: a distance needs two markers and
	 * an area three.
	 */
	public final void restoreMarkers() {
		if (markerTitles != null) {
			markers.clear();

			for (int i = 0; i < markerTitles.size(); i++) {
				try {
					x3.j_2 markerOptions = new x3.j_2();
					markerOptions.l(new LatLng(markerLats[i], markerLongs[i]));
					markerOptions.d_3 = k3.a_2.m(210.0F);
					markerOptions.b = markerTitles.get(i);
					markers.add(googleMap.a(markerOptions));
				} catch (Exception e) {

				}
			}

			//To restore lines
			if (isDistance) {
				if (markers.size() >= 2) {
					updatePolyline();
					calculateDistance();
				}
			} else {
				if (markers.size() >= 3) {
					calculateArea();
				}
			}
		}
	}

}
