/*
 * Shows one bank branch, passed in as PARAM_BANK_BRANCH, on a Google map. The branch has a marker,
 * and there are buttons to jump to the branch or the device, draw a driving route between them,
 * and change the map type. onCreate reads the branch coordinates and asks for the map
 * asynchronously. It also connects a GoogleApiClient whose first location fix decides whether the
 * my-location and route buttons are visible. Once onMapReady stores the map and places the marker,
 * the click handlers can use both. A route request downloads directions JSON on a UrlDownloader,
 * parses it into point lists and redraws the map on the UI thread. Only the latest download is
 * kept; each new one cancels the previous.
 */
package net.melsafen.mobilebanking.activity;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.melsafen.download.DownloadListener;
import net.melsafen.download.DownloadProgress;
import net.melsafen.download.UrlDownloader;
import net.melsafen.download.HttpRequest;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.mobilebanking.ui.OptionsDialog;
import net.melsafen.mobilebanking.util.JsonParser;
import net.melsafen.ui.AppPreferences;

import org.json.JSONObject;

public class MapViewActivity extends FragmentActivity implements
		android.view.View.OnClickListener, OnMapReadyCallback {

	static LogFactory.TaggedLogger logger = LogFactory.getInstance().createLogger(
			"MapViewActivity");

	private double branchLatitude;
	private double branchLongitude;
	BankBranch branch;
	private GoogleMap map;
	private View myLocationButton;
	private View routeButton;
	private Button mapTypeButton;
	private Marker marker;
	private UrlDownloader directionsTask;
	private GoogleApiClient apiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The font style is applied to the theme before super.onCreate so the inflated views pick
		// it up.
		getTheme().applyStyle(AppPreferences.getFontStyle().getStyleRes(), true);
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView. The custom title is only filled in
		// when the feature was granted.
		boolean isCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.map_view_activity);

		if (isCustomTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.forme_title);
			ImageView image = (ImageView) findViewById(R.id.forme_title_icon);
			image.setImageResource(R.drawable.title_map);
		}

		myLocationButton = findViewById(R.id.btnMyLocation);
		myLocationButton.setOnClickListener(this);

		findViewById(R.id.btnBankLocation).setOnClickListener(this);

		routeButton = findViewById(R.id.btnRoute);
		routeButton.setOnClickListener(this);

		mapTypeButton = (Button) findViewById(R.id.btnMapType);
		mapTypeButton.setOnClickListener(this);

		branch = (BankBranch) getIntent().getSerializableExtra("PARAM_BANK_BRANCH");

		// The GIS field is read as longitude first, then latitude. For example, "51.4,35.7" gives
		// longitude 51.4 and latitude 35.7. A field without a comma fails here before the map is
		// requested.
		branchLongitude = Double.parseDouble(branch.getGis().split(",")[0]);
		branchLatitude = Double.parseDouble(branch.getGis().split(",")[1]);

		initMap();

		apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@Override
					public void onConnected(Bundle arg0) {
						// The request is built every time but used only when there is no last
						// known location. In that case it asks for a single update, and that
						// update sets the buttons and disconnects the client.
						LocationRequest req = LocationRequest.create();
						req.setNumUpdates(1);
						req.setInterval(5000L);
						req.setPriority(100);
						req.setFastestInterval(5000L);

						Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
						updateLocationButtons(location);
						if (location == null) {
							LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, req, new LocationListener() {
								@Override
								public void onLocationChanged(Location value) {
									updateLocationButtons(value);
									try {
										apiClient.disconnect();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							});
						}
					}

					@Override
					public void onConnectionSuspended(int connectionHint) {
					}

				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

					@Override
					public void onConnectionFailed(ConnectionResult result) {
						logger.warn("failed location conenction");
					}
				}).build();
		apiClient.connect();
	}

	/**
	 * Both buttons need a device position, so they are hidden until a fix exists and shown once
	 * one does.
	 */
	private void updateLocationButtons(Location location) {
		boolean hasLocation = location != null;
		myLocationButton.setVisibility(!hasLocation ? View.GONE : View.VISIBLE);
		routeButton.setVisibility(!hasLocation ? View.GONE : View.VISIBLE);
	}

	private void initMap() {
		// A map that is already set is not requested again. onResume relies on this to call
		// initMap repeatedly.
		if (map == null) {
			SupportMapFragment sMap = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			sMap.getMapAsync(this);

		}
	}

	/**
	 * The marker is created in the same call that stores a non-null map. The handlers that check
	 * map before using marker rely on this.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if (map == null) {
			Toast.makeText(this, R.string.error_starting_google_map, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// The blue location dot is kept but the built-in button is turned off, because the
			// layout supplies its own my-location button.
			map.setMyLocationEnabled(true);
			map.getUiSettings().setMyLocationButtonEnabled(false);

			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoContents(Marker arg0) {
					return null;
				}

				// Returning a full view from getInfoWindow replaces the whole bubble, so the null
				// from getInfoContents is never used.
				@Override
				public View getInfoWindow(Marker arg0) {
					View v = getLayoutInflater().inflate(R.layout.info_window,
							(ViewGroup) getWindow().getDecorView(), false);

					((TextView) v.findViewById(R.id.textTitle)).setText(arg0.getTitle());
					return v;
				}
			});

			// This only syncs the button label with the current map type. MAP_TYPE_NORMAL is 1, so
			// the index is 0, which names the first entry and maps back to NORMAL. setMapType then
			// leaves the map as it is.
			setMapType(map.getMapType() - 1);

			addBranchMarker(true);
		}
	}

	/**
	 * The title is the branch name after a fixed prefix. The camera move is optional because
	 * drawRoute re-adds the marker after clearing the map and must not jump the camera away from
	 * the route.
	 */
	private void addBranchMarker(boolean moveCamera) {
		LatLng location = new LatLng(branchLatitude, branchLongitude);
		String title = "شعبه " + branch.getBranchName();

		if (moveCamera) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
		}

		MarkerOptions options = new MarkerOptions().position(location).title(title)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
				.anchor(0.48f, 0.6f);
		marker = map.addMarker(options);
		marker.showInfoWindow();

	}

	@Override
	protected void onResume() {
		super.onResume();
		initMap();
		// Refreshes the buttons from the map's own location layer, which may have a fix even
		// though the API client has disconnected.
		if (map != null)
			updateLocationButtons(map.getMyLocation());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (directionsTask != null)
			directionsTask.cancel();

		try {
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnMyLocation) {
			moveToMyLocation();
		}
		if (v.getId() == R.id.btnBankLocation) {
			moveToBranchLocation();
		}
		if (v.getId() == R.id.btnRoute) {
			// Without a current device location or before the map is ready, the route click does
			// nothing.
			Location current = map == null ? null : map.getMyLocation();

			if (current != null) {
				// The route runs from the current device position to the branch marker's position.
				fetchRoute(new LatLng(current.getLatitude(), current.getLongitude()), marker.getPosition());
			}
		}

		if (v.getId() == R.id.btnMapType) {
			showMapTypeDialog();
		}
	}

	private void moveToMyLocation() {
		Location location = map == null ? null : map.getMyLocation();
		if (location != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(location.getLatitude(), location.getLongitude()), 16));
		}
	}

	private void moveToBranchLocation() {
		if (map != null) {
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
			marker.showInfoWindow();
		}
	}

	/**
	 * Any previous download is cancelled first, so a late reply from an earlier click cannot draw
	 * over a newer route. A FAILED download shows a network toast on the UI thread. A COMPLETED
	 * one is parsed and drawn; anything thrown there is caught so the downloader callback does not
	 * fail.
	 */
	private void fetchRoute(LatLng start, LatLng dest) {
		HttpRequest req = new HttpRequest(buildDirectionsUrl(start, dest), HttpRequest.HttpMethod.GET);

		if (directionsTask != null)
			directionsTask.cancel();

		directionsTask = new UrlDownloader(req, new DownloadListener() {

			@Override
			public void onProgress(HttpRequest request, DownloadProgress progress) {
				if (progress.equals(DownloadProgress.COMPLETED)) {
					try {
						drawRoute(parseDirections(request.getOutputBytes()));
					} catch (Throwable e) {

					}
				}
				if (progress.equals(DownloadProgress.FAILED)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MapViewActivity.this, R.string.error_no_network, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});

		directionsTask.start();
	}

	/**
	 * Stops an in-flight directions download before leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (directionsTask != null)
			directionsTask.cancel();
		super.onBackPressed();
	}

	/**
	 * The base address is the DIRECTIONS_URL setting in the "prefs" file, with a public default.
	 * For example, a start of 35.70,51.40 and a branch at 35.72,51.42 give base +
	 * "json?origin=35.70,51.40&destination=35.72,51.42&sensor=false".
	 */
	private String buildDirectionsUrl(LatLng start, LatLng dest) {
		// Origin of route
		String str_origin = "origin=" + start.latitude + "," + start.longitude;

		// Destination of route
		String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

		String sensor = "sensor=false";

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + sensor;

		// Output format: JSON
		String output = "json";

		// Building the url to the web service, whose address is the setting DIRECTIONS_URL
		return getSharedPreferences("prefs", MODE_PRIVATE).getString("DIRECTIONS_URL",
				"https://maps.googleapis.com/maps/api/directions/") + output + "?" + parameters;
	}

	/**
	 * The bytes are decoded with the platform default charset. Any parse failure is logged and
	 * turns into an empty list, which makes drawRoute clear the map and put back only the marker.
	 */
	protected List<List<HashMap<String, String>>> parseDirections(byte[] data) {
		List<List<HashMap<String, String>>> routes;
		try {
			JSONObject jObject = new JSONObject(new String(data));
			JsonParser parser = new JsonParser();
			routes = parser.parseRoutes(jObject);
		} catch (Exception e) {
			logger.error("failed parsing google map direction data", e);
			routes = new ArrayList<List<HashMap<String, String>>>();
		}
		return routes;
	}

	/**
	 * Every route's points go into the same PolylineOptions, so several routes end up joined into
	 * one line. Each point map needs "lat" and "lng" keys that parse as doubles. The map is
	 * changed only inside runOnUiThread because this runs on the download callback thread.
	 */
	protected void drawRoute(List<List<HashMap<String, String>>> routes) {
		final PolylineOptions lineOptions = new PolylineOptions();

		for (int i = 0; i < routes.size(); i++) {
			ArrayList<LatLng> points = new ArrayList<LatLng>();

			// Fetching i-th route
			List<HashMap<String, String>> path = routes.get(i);

			for (int j = 0; j < path.size(); j++) {
				HashMap<String, String> point = path.get(j);

				double lat = Double.parseDouble(point.get("lat"));
				double lng = Double.parseDouble(point.get("lng"));
				LatLng position = new LatLng(lat, lng);
				points.add(position);
			}
			lineOptions.addAll(points);
			lineOptions.width(5.0f);
			lineOptions.color(Color.BLUE);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// clear also removes the branch marker, so it is added again without moving the
				// camera, and then the new line is drawn.
				map.clear();
				addBranchMarker(false);
				map.addPolyline(lineOptions);
			}
		});
	}

	/**
	 * The option names come from R.array.map_types, and the selected index goes straight to
	 * setMapType. The listener is attached after show, on the same dialog instance.
	 */
	public void showMapTypeDialog() {
		OptionsDialog dialog = new OptionsDialog(this, getString(R.string.map_type),
				Gravity.RIGHT) {

			@Override
			public String[] getOptions() {
				return getMapTypeNames();
			}
		};
		dialog.show();

		dialog.setOnOptionSelectedListener(new OptionsDialog.OptionSelectedListener() {

			@Override
			public void onOptionSelected(short option) {
				setMapType(option);
			}
		});
	}

	private String[] getMapTypeNames() {
		return getResources().getStringArray(R.array.map_types);
	}

	/**
	 * An index of -1 leaves both label and map untouched. Indexes 0 to 3 select normal, satellite,
	 * terrain and hybrid in that order. Any other index still names the button from the array but
	 * keeps the current map type. The map is only changed when the type actually differs.
	 */
	private void setMapType(int type) {
		if (type == -1)
			return;

		mapTypeButton.setText(getMapTypeNames()[type]);

		int googleMapType = map.getMapType();
		switch (type) {
		case 0:
			googleMapType = GoogleMap.MAP_TYPE_NORMAL;
			break;
		case 1:
			googleMapType = GoogleMap.MAP_TYPE_SATELLITE;
			break;
		case 2:
			googleMapType = GoogleMap.MAP_TYPE_TERRAIN;
			break;
		case 3:
			googleMapType = GoogleMap.MAP_TYPE_HYBRID;
			break;
		default:
			break;
		}

		if (googleMapType != map.getMapType()) {
			map.setMapType(googleMapType);
		}
	}

}
