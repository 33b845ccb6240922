/*
 * Covers the branch list reached from the registration screen. It checks the list's order by code
 * and its re-sort by distance from the device position set in the gms.location system property. It
 * also covers search by code or by name, and a branch's details, map marker and route. The route
 * comes from a local DirectionsServer whose address is written into the app's preferences. Every
 * test calls branches() first, so each one builds a fresh list.
 */
package net.melsafen.mobilebanking.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import net.melsafen.mobilebanking.AppTest;
import net.melsafen.mobilebanking.activity.extended.BranchBankActivity;
import net.melsafen.mobilebanking.askariyeh.R;
import net.melsafen.mobilebanking.model.result.BankBranch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.directions.DirectionsServer;

/**
 * The branch jobs from where the app starts them: the registration screen's routing button opens
 * the branches of res/raw/branches. The stand-in position is beside the Tajrish branch (0103).
 */
public class BranchesTest extends AppTest {

	/**
	 * Started only by the map test, and stopped after each test when set.
	 */
	private DirectionsServer directions;

	@Before
	public void placeDevice() {
		// The device position as "lat,lng"; the route test shows that the route starts at this
		// point. System properties are shared by the whole JVM, so this one is cleared after each
		// test.
		System.setProperty("gms.location", "35.80,51.43");
	}

	@After
	public void stopDirections() {
		System.clearProperty("gms.location");
		if (directions != null) {
			directions.stop();
		}
	}

	/**
	 * No login happens before this; the routing button sits on the registration screen.
	 */
	private BranchBankActivity branches() throws Exception {
		RegisterationActivity start = start(RegisterationActivity.class);
		click(start, R.id.routing_button);
		return next(BranchBankActivity.class);
	}

	/**
	 * Returns the branch codes in adapter order, read from items_grid. It serves both the list and
	 * the search screen, since both use that id.
	 */
	private static List<String> codes(Activity activity) {
		ListAdapter adapter = ((AbsListView) activity.findViewById(R.id.items_grid)).getAdapter();
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			codes.add(((BankBranch) adapter.getItem(i)).getBranchCode());
		}
		return codes;
	}

	@Test
	public void branchesAreListedThenSortedByDistance() throws Exception {
		BranchBankActivity list = branches();
		// Before sorting, rows come in branch code order.
		assertEquals("[0101, 0102, 0103, 0104, 0201, 0202]", codes(list).toString());
		AbsListView grid = (AbsListView) list.findViewById(R.id.items_grid);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("مرکزی", ((TextView) row.findViewById(R.id.items_grid_row_line_one)).getText().toString());
		// Sorting by distance from 35.80,51.43 puts 0103 first, then 0102 and 0101. The button's
		// label then becomes sort_by_distance.
		list.findViewById(R.id.btnSortClosest).performClick();
		assertEquals("[0103, 0102, 0101, 0104, 0201, 0202]", codes(list).toString());
		assertEquals(list.getString(R.string.sort_by_distance),
				((TextView) list.findViewById(R.id.btnSortClosest)).getText().toString());
	}

	@Test
	public void aMoveOfTheDeviceResortsTheListThatItemsOpenFrom() throws Exception {
		BranchBankActivity list = branches();
		list.findViewById(R.id.btnSortClosest).performClick();
		// Moving the device to 32.65,51.67 and pausing and resuming the screen re-sorts the list.
		// The looper idle runs the posted work before the codes are read.
		System.setProperty("gms.location", "32.65,51.67");
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0201, 0101, 0104, 0102, 0103, 0202]", codes(list).toString());
		AbsListView grid = (AbsListView) list.findViewById(R.id.items_grid);
		// The first row of the re-sorted list must open 0201's details, not 0101's from the code
		// order. This shows that item clicks read the list as it is shown.
		grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
		BankDesActivity details = next(BankDesActivity.class);
		assertEquals("چهارباغ", ((TextView) details.findViewById(R.id.textBranchName)).getText().toString());
	}

	@Test
	public void searchFindsBranchesByCodeAndByName() throws Exception {
		BranchBankActivity list = branches();
		list.findViewById(R.id.btnSearch).performClick();
		SearchBranchActivity search = next(SearchBranchActivity.class);
		// The search screen shows no results until a code or a term is typed.
		assertEquals("[]", codes(search).toString());
		EditText code = (EditText) search.findViewById(R.id.editCode);
		code.setText("0102");
		assertEquals("[0102]", codes(search).toString());
		// The code is cleared first, so only the name term filters.
		code.setText("");
		((EditText) search.findViewById(R.id.editTerm)).setText("تجریش");
		assertEquals("[0103]", codes(search).toString());
	}

	@Test
	public void branchDetailsOpenItsMapAndTheRouteToIt() throws Exception {
		directions = new DirectionsServer();
		BranchBankActivity list = branches();
		AbsListView grid = (AbsListView) list.findViewById(R.id.items_grid);
		// In code order, row 2 is branch 0103.
		grid.performItemClick(null, 2, grid.getItemIdAtPosition(2));
		BankDesActivity details = next(BankDesActivity.class);
		assertEquals("تجریش", ((TextView) details.findViewById(R.id.textBranchName)).getText().toString());
		assertEquals("میدان تجریش", ((TextView) details.findViewById(R.id.textAddress)).getText().toString());

		details.findViewById(R.id.btnShowMap).performClick();
		// The directions address is stored after the click but before next builds the map screen.
		// That way the route request goes to the local server.
		details.getSharedPreferences("prefs", Activity.MODE_PRIVATE).edit()
				.putString("DIRECTIONS_URL", directions.url()).commit();
		MapViewActivity map = next(MapViewActivity.class);
		// The callback writes into a one-element array so the anonymous class can hand the map
		// back. The assertions right after rely on the callback having run by the time getMapAsync
		// returns.
		final GoogleMap[] shown = new GoogleMap[1];
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						shown[0] = googleMap;
					}
				});
		// There is one marker, at the branch's position 35.8044,51.4337.
		assertEquals(1, shown[0].markers.size());
		assertEquals(35.8044, shown[0].markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(51.4337, shown[0].markers.get(0).getPosition().longitude, 1e-9);

		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.findViewById(R.id.btnRoute).isShown());
		map.findViewById(R.id.btnRoute).performClick();
		// The route arrives asynchronously. The loop idles the main looper every 20 ms for up to
		// 10 s until a polyline appears; if none does, the assertion below fails.
		long end = System.currentTimeMillis() + 10000;
		while (shown[0].polylines.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, shown[0].polylines.size());
		List<LatLng> route = shown[0].polylines.get(0).getPoints();
		// The route runs from the device position to the branch's marker, and drawing it adds no
		// second marker.
		assertEquals(35.80, route.get(0).latitude, 1e-9);
		assertEquals(51.43, route.get(0).longitude, 1e-9);
		assertEquals(35.8044, route.get(route.size() - 1).latitude, 1e-9);
		assertEquals(51.4337, route.get(route.size() - 1).longitude, 1e-9);
		assertEquals(1, shown[0].markers.size());
	}
}
