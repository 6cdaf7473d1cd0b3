/*
 * Stand-in for the Google Maps reverse-geocode service that GPSTools.getLocalByItude asks for the
 * street of a new speed camera (GET .../maps/api/geocode/json?latlng=<lat>,<lon>&&...), which can't
 * be had here. A small HTTP server on the loopback interface (ephemeral port) that answers that
 * request in the same JSON form, {"results":[{"formatted_address":"..."}]}, with the address of the
 * place in its own table that lies nearest to latlng. A request without a readable latlng gets 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GeocodeServer {

	public static final String PATH = "/maps/api/geocode/json";

	/** latitude, longitude, formatted address */
	private static final Object[][] PLACES = {
		{52.3731, 4.8926, "Dam, 1012 JS Amsterdam, Netherlands"},
		{51.4416, 5.4697, "Markt, 5611 EB Eindhoven, Netherlands"},
		{53.5503, 9.9927, "Rathausmarkt 1, 20095 Hamburg, Germany"},
		{51.5080, -0.1281, "Trafalgar Square, London WC2N 5DN, UK"},
		{48.8530, 2.3499, "Parvis Notre-Dame, 75004 Paris, France"},
		{40.7580, -73.9855, "Times Square, New York, NY 10036, USA"},
		{35.6595, 139.7005, "Shibuya Crossing, Shibuya City, Tokyo 150-0043, Japan"},
	};

	private static HttpServer server;

	/**
	 * Starts the server if it is not running and returns the URL of its geocode path.
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext(PATH, new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					answer(exchange);
				}
			});
			server.start();
		}
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		int status = 400;
		String body = "{\"results\":[]}";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String param : query.split("&")) {
				if (param.startsWith("latlng=")) {
					String[] latlng = param.substring("latlng=".length()).split(",");
					try {
						String address = nearest(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]));
						body = "{\"results\":[{\"formatted_address\":\"" + address + "\"}]}";
						status = 200;
					} catch (RuntimeException e) {
					}
				}
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String nearest(double latitude, double longitude) {
		String address = null;
		double best = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double distance = distance(latitude, longitude, (Double) place[0], (Double) place[1]);
			if (distance < best) {
				best = distance;
				address = (String) place[2];
			}
		}
		return address;
	}

	/** Great-circle distance in radians (haversine). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
