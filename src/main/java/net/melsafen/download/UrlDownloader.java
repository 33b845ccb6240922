/*
 * Opens the response stream for the base Downloader: openStream chooses by method, and each path
 * sets up a new HttpURLConnection with the request's timeout and optional SSL factory, sends it,
 * then copies the response headers onto the request. Results go back through fields of the shared
 * HttpRequest (contentLength, responseCode, errorMessage, error, headers, expectedChecksum), not
 * through return values. The connection is kept in a field so release can disconnect it later.
 * Each open call overwrites that field, so one instance serves one request at a time.
 */
package net.melsafen.download;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloader over HttpURLConnection. GET goes through buildUrl and POST sends buildQuery as the
 * body. A 200 or 206 returns the body stream; any other status records responseCode and error text
 * on the request and returns null.
 */
public class UrlDownloader extends Downloader {

	/**
	 * This is the most recently opened connection, the one release disconnects.
	 */
	protected HttpURLConnection connection;
	/**
	 * Shared by every instance. setKeepAlive also sets the process-wide http.keepAlive property,
	 * so it affects all HttpURLConnections in the process.
	 */
	protected static boolean keepAlive;

	public static void setKeepAlive(boolean value) {
		keepAlive = value;
		System.setProperty("http.keepAlive", String.valueOf(keepAlive));
	}

	public UrlDownloader(HttpRequest request, DownloadListener downloadListener) {
		super(request, downloadListener);
	}

	@Override
	protected InputStream openStream(HttpRequest request) {
		// Any method other than GET is sent as POST.
		return HttpRequest.HttpMethod.GET.equals(request.method) ? openGetStream(request) : openPostStream(request);
	}

	protected InputStream openGetStream(HttpRequest request) {

		try {
			// buildUrl comes from Downloader and puts the GET parameters into the address. The
			// POST path instead uses request.url unchanged and sends buildQuery as the body.
			URL url = new URL(buildUrl(request));

			connection = (HttpURLConnection) url.openConnection();

			// Only an https URL is cast to HttpsURLConnection; for plain http the factory is
			// ignored.
			if ("https".equals(url.getProtocol()) && request.sslSocketFactory != null) {
				((HttpsURLConnection)connection).setSSLSocketFactory(request.sslSocketFactory);
			}
			
			// One value bounds both the connect and each read; HttpURLConnection treats 0 as no
			// limit.
			connection.setConnectTimeout(request.timeoutMillis);
			connection.setReadTimeout(request.timeoutMillis);
			// Caching is turned off both as the default for connections opened later and for this
			// one.
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("GET");
			// deflate is the only content encoding offered.
			connection.setRequestProperty("Accept-Encoding", "deflate");
			connection.setRequestProperty("Cache-Control", "no-cache");
			if (keepAlive) {
				connection.setRequestProperty("Connection", "Keep-Alive");
			}
			// -1 means start from the beginning. Otherwise the download resumes from the offset,
			// e.g. 1024 sends "bytes=1024-".
			if (request.startOffset != -1) {
				connection.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-", request.startOffset));
			}
			connection.connect();
			// This call can throw on a network failure, which the catch below records on the
			// request.
			int responseCode = connection.getResponseCode();
			// Headers are copied before the status is checked, so expectedChecksum and headers are
			// set even for error responses.
			copyResponseHeaders(connection);
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				// getContentLength gives -1 when the header is absent.
				request.contentLength = connection.getContentLength();
				return connection.getInputStream();
			case HttpURLConnection.HTTP_PARTIAL:
				// If a 206 arrives without Content-Range, the string calls below throw, and the
				// catch turns that into a RuntimeException.
				String range = connection.getHeaderField("Content-Range");
				// contentLength is the full resource size after the slash, not the part length;
				// "bytes 1024-4095/4096" gives 4096.
				request.contentLength = Long.parseLong(range.substring(range.lastIndexOf("/") + 1));
				return connection.getInputStream();
			default:
				// responseCode is set only for other statuses; after a 200 or 206 it keeps
				// whatever value it had.
				request.responseCode = responseCode;
				break;
			}

		} catch (Exception ex) {
			Log.e("URLDownloader", ex.getMessage(), ex);
			// errorMessage becomes the exception's toString, the class name followed by its
			// message.
			request.errorMessage = String.valueOf(ex);
			request.error = (ex);
			// Only the message is carried in the rethrown exception; the cause stays in
			// request.error.
			throw new RuntimeException(ex.getMessage());
		}
		
		// Reached only for statuses other than 200 and 206. A failed read of the error body leaves
		// errorMessage unchanged.
		try {
			// The GET path keeps only the error body. Unlike POST, it never falls back to the
			// reason phrase, so errorMessage can stay null.
			request.errorMessage = readString(connection.getErrorStream());
		} catch (Exception e) {
		}
		return null;
	}

	protected InputStream openPostStream(HttpRequest request) {
		try {
			// Parameters travel in the body, not the address.
			URL url = new URL(request.url);

			connection = (HttpURLConnection) url.openConnection();
			
			if ("https".equals(url.getProtocol()) && request.sslSocketFactory != null) {
				((HttpsURLConnection)connection).setSSLSocketFactory(request.sslSocketFactory);
			}
			
			connection.setConnectTimeout(request.timeoutMillis);
			connection.setReadTimeout(request.timeoutMillis);
			connection.setDefaultUseCaches(false);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept-Encoding", "deflate");
			connection.setRequestProperty("Cache-Control", "no-cache");
			// setDoOutput must be called before getOutputStream, and it makes the connection send
			// a body.
			connection.setDoOutput(true);
			if (keepAlive) {
				connection.setRequestProperty("Connection", "Keep-Alive");
			}
			if (request.startOffset != -1) {
				connection.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-", request.startOffset));
			}
			// The output stream is opened and flushed before getResponseCode, which is what sends
			// the request.
			OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			// No charset is given, so the writer encodes with the platform default.
			writer.write(buildQuery(request));
			writer.flush();
			int responseCode = connection.getResponseCode();
			copyResponseHeaders(connection);
			// This stays null for any status other than 200 and 206, and the caller sees null as a
			// failure.
			InputStream stream = null;
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				request.contentLength = connection.getContentLength();
				stream = connection.getInputStream();
				break;
			case HttpURLConnection.HTTP_PARTIAL:
				String range = connection.getHeaderField("Content-Range");
				request.contentLength = Long.parseLong(range.substring(range.lastIndexOf("/") + 1));
				stream = connection.getInputStream();
				break;
			default:
				request.responseCode = responseCode;
				// Errors while reading the error body are ignored here, so the fallback below
				// still runs.
				try {
					request.errorMessage = readString(connection.getErrorStream());
				} catch (Exception e) {
				}
				// Falls back to the status line's reason phrase when the error body is empty or
				// unreadable.
				if ((request.errorMessage == null) || (request.errorMessage.length() == 0)) {
					request.errorMessage = connection.getResponseMessage();
				}
				break;
			}
			return stream;

		} catch (Exception ex) {
			Log.e("URLDownloader", ex.getMessage(), ex);
			request.errorMessage = String.valueOf(ex);
			request.error = (ex);
			throw new RuntimeException(ex.getMessage());
		}
	}

	@Override
	protected void onCancel() {
		// not implemented for this type
	}

	/**
	 * Called on both paths right after getResponseCode. Each call replaces request.headers with a
	 * new map.
	 */
	protected void copyResponseHeaders(HttpURLConnection connection) {
		// When this header is absent or empty, expectedChecksum keeps its earlier value.
		String expected = connection.getHeaderField("download-crc");
		if ((expected != null) && (expected.length() > 0)) {
			// The header must be a decimal long; otherwise parseLong throws and the caller's catch
			// rethrows it as a RuntimeException.
			request.expectedChecksum = Long.parseLong(expected);
		}
		// For example, two Set-Cookie headers leave only the first value under the key set-cookie.
		Map<String, String> headerMap = new HashMap<String, String>();
		Map<String, List<String>> headerFields = connection.getHeaderFields();
		for (String key : headerFields.keySet()) {
			// HttpURLConnection reports the status line under a null key.
			if (key == null) {
				continue;
			}
			// Keys are lowercased for case-insensitive lookup, and only the first value of a
			// repeated header is kept.
			headerMap.put(key.toLowerCase(), headerFields.get(key).get(0));
		}
		request.headers = headerMap;
	}

	@Override
	protected void release() {
		// Does nothing if no connection was opened, and disconnect failures are ignored.
		try {
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
		}
	}
}
