/*
 * Answers every request on the directions path with a two-step route built only from the lat,lng
 * pairs in origin and destination, ignoring every other parameter. The real Directions service
 * also takes addresses or place names, which give INVALID_REQUEST here, and it needs a key. Each
 * of its steps also carries distance, duration, start and end locations and instructions besides
 * the polyline.
 */
package stubs.directions;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for Google's Directions web service (maps/api/directions/json), which can't be had here:
 * an HTTP server on loopback. GET .../json?origin=lat,lng&destination=lat,lng answers one route in
 * the service's JSON (routes[].legs[].steps[].polyline.points, encoded polylines). With no street
 * map at hand, the route runs along the origin's meridian to the destination's latitude, then
 * along that parallel: two steps. Point the app's DIRECTIONS_URL setting at url().
 */
public class DirectionsServer implements HttpHandler {

    private final HttpServer server;

    public DirectionsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/directions/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> reply = new HashMap<String, Object>();
        List<Object> routes = new ArrayList<Object>();
        try {
            double[] from = point(params.get("origin"));
            double[] to = point(params.get("destination"));
            double[] corner = {to[0], from[1]};
            List<Object> steps = new ArrayList<Object>();
            steps.add(step(from, corner));
            steps.add(step(corner, to));
            routes.add(Collections.singletonMap("legs",
                    Collections.singletonList(Collections.singletonMap("steps", steps))));
            reply.put("status", "OK");
        } catch (RuntimeException e) {
            reply.put("status", "INVALID_REQUEST");
        }
        reply.put("routes", routes);
        byte[] body = new Gson().toJson(reply).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static Map<String, Object> step(double[] from, double[] to) {
        return Collections.<String, Object>singletonMap("polyline",
                Collections.singletonMap("points", encode(from, to)));
    }

    /** The polyline format: each point as lat and lng deltas from the one before, in 1e-5 degrees. */
    private static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1E5);
            long lng = Math.round(point[1] * 1E5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
