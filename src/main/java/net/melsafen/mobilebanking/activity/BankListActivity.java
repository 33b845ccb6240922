/*
 * Shows a bank's branches in a grid, either in the order LocalDataService returns them or sorted
 * by distance from the user. Location fixes come from two places: the Play services fused client,
 * used when it is available and useLocation is set, and LocationManager updates, requested
 * whenever useLocation is set. Both feed onLocationUpdate, which stores lastLocation and rebuilds
 * the adapter only when distance sorting is on and the fix moved more than 1000 m. Fused updates
 * follow the lifecycle: they start after connecting and on resume, and stop on pause. onDestroy
 * disconnects the client and removes the legacy listener.
 */
package net.melsafen.mobilebanking.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.melsafen.adapter.LayoutArrayAdapter;
import net.melsafen.annotations.ItemListActivity;
import net.melsafen.database.entity.Entity;
import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.form.BranchItemHolder;
import net.melsafen.mobilebanking.model.result.BankBranch;
import net.melsafen.mobilebanking.service.LocalDataService;

/**
 * bankId is never assigned in this class, so a subclass must set it before the first buildAdapter
 * call; otherwise findBranches receives null.
 */
public abstract class BankListActivity extends net.melsafen.annotations.ItemListActivity {

    static LogFactory.TaggedLogger log = LogFactory.getInstance().createLogger("BankListActivity");

    /**
     * Loaded once, on the first buildAdapter call, and reused afterwards, so later rebuilds only
     * reorder this list and never query LocalDataService again.
     */
    private List<BankBranch> branches;
    protected String bankId;
    /**
     * Gates both location paths in setupContent and the fused start/stop calls; a subclass
     * clearing it gets a plain list with no location requests.
     */
    protected boolean useLocation = true;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Most recent fix from either source, or null until the first one arrives; it is the first
     * choice in findLastKnownLocation.
     */
    private Location lastLocation;

    private Button sortButton;

    /**
     * Toggled by the sort button; buildAdapter flips it back to false when no location can be
     * found.
     */
    private boolean sortByDistance = false;

    @Override
    protected ArrayAdapter createAdapter() {
        return buildAdapter();
    }

    @Override
    protected void openItem(Entity entity) {
        long recordID = entity.getId();

        Intent intent = new Intent(getBaseContext(), BankDesActivity.class);
        // BankDesActivity receives the entity id under the "recordID" extra key.
        intent.putExtra("recordID", recordID);
        startActivity(intent);

    }

    @Override
    protected void deleteItem(Entity entity) {
    }

    @Override
    protected boolean showConfirmDialog(Entity entity) {

        return true;
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {

        findViewById(R.id.btnSearch).setOnClickListener(searchClickListener);

        sortButton = (Button) findViewById(R.id.btnSortClosest);
        sortButton.setOnClickListener(sortClickListener);

        // Fast scroll is enabled here, after the list is set up.
        listView.setFastScrollEnabled(true);

        boolean playServicesAvailable = hasPlayServices();
        if (useLocation && playServicesAvailable) {
            locationRequest = LocationRequest.create();
            // 10 * 60 * 1000 = 600000 ms, so updates are requested every 10 minutes. The fastest
            // interval below is 300000 ms, or 5 minutes.
            locationRequest.setInterval(10 * 60 * 1000L); // in ms
            locationRequest.setPriority(100);
            locationRequest.setFastestInterval(5 * 60 * 1000L);
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            log.info("connected to location service...");

                            // The fused last location only seeds lastLocation when no fix exists
                            // yet, so it never overwrites a fix a legacy update already stored.
                            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                            if (lastLocation == null && myLocation != null) {
                                lastLocation = myLocation;
                            }

                            // Needed here because the onResume call may run before the connection
                            // completes, when isConnected is false and it does nothing.
                            startLocationUpdates();
                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is only logged; the legacy updates requested
                            // below still run, because that request does not depend on Play
                            // services.
                            log.error("failed location conenction");
                        }
                    })
                    .build();
            apiClient.connect();
        }
        // Requested even when the fused client is in use, so both sources can report fixes into
        // onLocationUpdate.
        if (useLocation) {
            requestLegacyLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the client is not yet connected this is skipped, and onConnected starts the updates
        // instead.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the fused updates stop on pause; the legacy listener stays registered until
        // onDestroy.
        stopLocationUpdates();
    }

    /**
     * Skipped unless location is on, the client exists and it is connected. Exceptions are
     * logged, not thrown.
     */
    private void startLocationUpdates() {
        try {
            if (useLocation && apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                        fusedListener);
            }
        } catch (Exception e) {
            log.error("startLocationUpdates", e);
        }
    }

    protected void stopLocationUpdates() {
        try {
            if (useLocation && apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi
                        .removeLocationUpdates(apiClient, fusedListener);
            }
        } catch (Exception e) {
            log.error("stopLocationUpdates", e);
        }
    }

    private void onLocationUpdate(Location location) {
        boolean distanceChanged = false;
        try {
            // When lastLocation is null, distanceTo throws. The catch leaves distanceChanged
            // false, so the first fix is only stored. Example: a fix 1200 m from the stored one
            // gives true and 800 m gives false. Each fix replaces the stored one, so several steps
            // of 800 m never trigger a refresh.
            distanceChanged = lastLocation.distanceTo(location) > 1000;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stored whether or not it triggers a refresh, so the next comparison and the next sort
        // use this fix.
        lastLocation = location;
        log.info("location updated through google api: " + lastLocation);

        if (!distanceChanged) {
            return;
        }
        if (!sortByDistance) {
            return;
        }
        log.info("location changed, refreshing list...");

        if (listView.getAdapter() != null) {
            // The first visible position is kept so the rebuilt adapter, re-sorted against the new
            // lastLocation, can scroll back to the same row.
            final int position = listView.getFirstVisiblePosition();

            listView.setAdapter(adapter = buildAdapter());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
        } else {
            // With no adapter attached yet, refreshList is used instead of swapping adapters.
            refreshList();
        }
    }

    /**
     * The same instance is passed to requestLocationUpdates and removeLocationUpdates, so removal
     * matches the registration.
     */
    com.google.android.gms.location.LocationListener fusedListener =
            new com.google.android.gms.location.LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    onLocationUpdate(location);

                }
            };

    @Override
    protected void onActionButtonClick() {

    }

    @Override
    protected void onDestroy() {

        // Each cleanup step has its own try, so a failure disconnecting the client does not skip
        // removing the legacy listener.
        try {
            if (apiClient != null) {
                apiClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .removeUpdates(legacyListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Only onLocationChanged acts; the provider status callbacks are empty.
     */
    LocationListener legacyListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(final Location location) {
            log.info("location updated by legacy: " + location);

            // Null fixes are dropped before they can reach lastLocation.
            if (location != null) {
                onLocationUpdate(location);
            }
        }
    };

    private void requestLegacyLocationUpdates() {
        // Legacy updates are requested only on Gingerbread or later; on older releases only the
        // fused client can supply fixes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Takes the best enabled provider. Updates come at most every 120000 ms (2 minutes) or
            // after 500 m, and are delivered on the main looper.
            String locationProvider = locationManager.getBestProvider(new Criteria(), true);

            if (locationProvider != null) {
                locationManager
                        .requestLocationUpdates(locationProvider, 1000 * 60 * 2, 500,
                                legacyListener, Looper.getMainLooper());
            }

            try {
                // GPS and network providers are also requested unless one is already the best
                // provider. equalsIgnoreCase(null) is false, so when no best provider exists both
                // are requested. A failure in either is swallowed so the other request still runs.
                if (!LocationManager.GPS_PROVIDER.equalsIgnoreCase(locationProvider)) {
                    locationManager
                            .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 60 * 2, 500,
                                    legacyListener, Looper.getMainLooper());
                }
            } catch (Exception e) {
            }
            try {
                if (!LocationManager.NETWORK_PROVIDER.equalsIgnoreCase(locationProvider)) {
                    locationManager
                            .requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                    1000 * 60 * 2, 500, legacyListener, Looper.getMainLooper());
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    protected Class<? extends Activity> getHelpActivity() {
        // Returning null supplies no help screen.
        return null;
    }

    protected BankBranchGridAdapter buildAdapter() {

        // Null only before the first call; after that the cached list is reused.
        if (branches == null) {
            branches = LocalDataService.getInstance().findBranches(bankId);
        }

        // Refreshes the button label on every build, including the second build that follows a
        // failed distance sort.
        updateSortButton();

        if (!sortByDistance) {
            return new BankBranchGridAdapter(this, branches);
        }

        // must be sorted by distance, but what is my location?
        final Location myLocation = findLastKnownLocation();

        if (myLocation == null) {
            // no last location. unable to sort by location
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDialog(1200);
                }
            });

            // With no location, the mode is flipped to false and buildAdapter is called again.
            // That call takes the unsorted branch above, so the recursion goes exactly one level,
            // while dialog 1200 tells the user why.
            sortByDistance = !sortByDistance;
            return buildAdapter();
        }

        // ok, have my location.
        BankBranch branchArray[] = branches.toArray(new BankBranch[0]);

        // Orders by the difference in whole metres. Example: 2500 and 800 give 1700, so the 800 m
        // branch comes first. Branches with missing or unparsable coordinates score
        // Integer.MAX_VALUE and go last. Distances are never negative, so the subtraction cannot
        // overflow.
        Arrays.sort(branchArray, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareDistance((BankBranch) o1, (BankBranch) o2);
            }

            public int compareDistance(BankBranch o1, BankBranch o2) {
                return distanceToBranch(myLocation, o1) - distanceToBranch(myLocation, o2);
            }
        });

        List<BankBranch> list = new ArrayList<BankBranch>();
        for (BankBranch branch : branchArray) {
            list.add(branch);
        }

        return new BankBranchGridAdapter(this, list);

    }

    /**
     * Lookup order is the stored fix, then the best enabled provider's last known location, then
     * GPS, then network. The result is null if all of them are empty.
     */
    private Location findLastKnownLocation() {
        Location ret = null;
        if (lastLocation != null) {
            ret = lastLocation;
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String locationProvider = locationManager.getBestProvider(new Criteria(), true);

            if (locationProvider != null) {
                ret = locationManager.getLastKnownLocation(locationProvider);
            }

            if (ret == null) {
                ret = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (ret == null) {
                    ret = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        return ret;
    }

    // Dialogs -------------------

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1200:
                // Error dialog shown when distance sorting has no location; buildAdapter requests
                // it by id 1200.
                final Dialog gpsErrorDialog = new Dialog(this, R.style.Theme_CustomDialog);
                gpsErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                gpsErrorDialog.setContentView(R.layout.error_dialog);

                // Not cancelable, so only its button closes it.
                gpsErrorDialog.setCancelable(false);

                gpsErrorDialog.findViewById(R.id.error_dialog_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                gpsErrorDialog.dismiss();
                            }
                        });

                ((TextView) gpsErrorDialog.findViewById(R.id.error_dialog_text))
                        .setText(getString(R.string.error_no_location));

                dialog = gpsErrorDialog;
                break;
            default:
                // Ids other than 1200 go to the superclass, which may create its own dialogs.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the mode flips here; the new order comes when refreshList rebuilds the list.
            sortByDistance = !sortByDistance;
            refreshList();
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent intent = new Intent(getBaseContext(), SearchBranchActivity.class);
            // The search screen receives the same bankId under the "bankId" extra key.
            intent.putExtra("bankId", bankId);
            startActivity(intent);

        }
    };

    /**
     * Returns the straight-line distance in whole metres. Integer.MAX_VALUE stands for "unknown",
     * which puts such branches last in the sort.
     */
    private int distanceToBranch(Location myLocation, BankBranch branch) {
        try {
            Location branchLocation = new Location("");
            String gis = branch.getGis();
            if (gis == null) {
                return Integer.MAX_VALUE;
            }

            // Example: "51.4,35.7" gives longitude 51.4 and latitude 35.7. A value without a comma
            // makes latlong[1] throw, and the catch returns Integer.MAX_VALUE.
            String[] latlong = gis.split(",");

            // the stored value holds longitude first, then latitude
            Double longitude = Double.valueOf(latlong[0]);
            branchLocation.setLatitude(Double.valueOf(latlong[1]));
            branchLocation.setLongitude(longitude);

            // The float distance is truncated toward zero, so 812.9 m becomes 812.
            return (int) myLocation.distanceTo(branchLocation);
        } catch (Exception e) {
            log.error("failed getting distance from me to location, returning max");
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Binds each branch's name and code into an items_grid_row layout.
     */
    public class BankBranchGridAdapter extends LayoutArrayAdapter<BankBranch> {

        public BankBranchGridAdapter(Context context, List<BankBranch> objects) {
            super(context, R.layout.items_grid_row, objects);
        }

        @Override
        public void bindItem(BankBranch branch, View view) {
            // A new holder is built for every bind rather than cached on the view.
            BranchItemHolder holder = new BranchItemHolder(view);
            holder.setBranchName(branch.getBranchName());
            holder.setBankCode(branch.getBranchCode());
            holder.populateToView();
        }

        @Override
        public int layoutId() {
            return R.layout.items_grid_row;
        }

    }

    private void updateSortButton() {
        // Posted to the UI thread because it touches the button. The runnable reads sortByDistance
        // when it runs, not when it is posted.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!sortByDistance) {
                    sortButton.setText(getString(R.string.sort_by_code));
                    sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_by_code, 0);
                } else {
                    sortButton.setText(getString(R.string.sort_by_distance));
                    sortButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_by_closest, 0);
                }
            }
        });

    }

    public boolean hasPlayServices() {
        // Only a SUCCESS result counts as available; any other status sends setupContent down the
        // legacy-only path.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }
}
