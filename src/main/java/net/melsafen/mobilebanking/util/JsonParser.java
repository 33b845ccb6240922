/*
 * Turns a directions reply into lists of coordinates. parseRoutes walks each route's legs and
 * steps in order, and decodePolyline appends each step's points to that route's single list. A
 * missing key or a wrong type throws JSONException.
 */
package net.melsafen.mobilebanking.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a directions reply: routes[].legs[].steps[].polyline.points, each an encoded polyline
 * (degrees times 1e5, as zig-zag deltas in 5-bit groups, each char being the group plus 63).
 */
public class JsonParser {

	/**
	 * One list of points per route, in order along its legs and steps; each point holds "lat" and
	 * "lng" as decimal strings.
	 */
	public List<List<HashMap<String, String>>> parseRoutes(JSONObject json) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = json.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					decodePolyline(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
				}
			}
			routes.add(path);
		}
		return routes;
	}

	private void decodePolyline(String encoded, List<HashMap<String, String>> path) {
		int index = 0;
		// The sums restart for every step, so each step's string is read as starting from
		// coordinate zero.
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int n = 0; n < 2; n++) {
				int value = 0;
				int shift = 0;
				int group;
				do {
					// A char code of 67 gives group 4, which is below 0x20 and so ends the value;
					// a group of 0x20 or more carries five more bits. A string cut off mid-value
					// throws StringIndexOutOfBoundsException.
					group = encoded.charAt(index++) - 63;
					value |= (group & 0x1f) << shift;
					shift += 5;
				} while (group >= 0x20);
				// The low bit holds the sign. Value 4 gives delta 2, and value 3 gives ~1, which
				// is -2.
				delta[n] = (value & 1) != 0 ? ~(value >> 1) : value >> 1;
			}
			lat += delta[0];
			lng += delta[1];
			HashMap<String, String> point = new HashMap<String, String>();
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			path.add(point);
		}
	}
}
