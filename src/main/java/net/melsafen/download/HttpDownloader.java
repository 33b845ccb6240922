/*
 * HTTP POST downloader. openStream accepts only POST requests without a resume offset and passes
 * them to openPostStream. openPostStream configures the connection from the request (timeout,
 * headers, SSL socket factory, gzip preference) and the class-wide host name verifier, then writes
 * the JSON payload. For status 200 it records the content length and returns the body stream,
 * clearing acceptGzip when the body is not gzip, which steers Downloader's completion checks. For
 * any other status it stores the code and error body and returns null, which Downloader reports as
 * FAILED.
 */
package net.melsafen.download;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public class HttpDownloader extends UrlDownloader {

    /**
     * Static, so one verifier applies to every instance's later HTTPS connections.
     */
    protected static HostnameVerifier hostnameVerifier;

    public HttpDownloader(HttpRequest request, DownloadListener listener) {
        super(request, listener);
    }

    /**
     * The host name check for this class's connections alone; null keeps the platform's.
     */
    public static void setHostnameVerifier(HostnameVerifier verifier) {
        hostnameVerifier = verifier;
    }

    @Override
    protected InputStream openStream(HttpRequest request) {

        // These RuntimeExceptions are not DownloadExceptions, so Downloader.run always reports
        // them as FAILED.
        if (request.startOffset != -1)
            throw new RuntimeException("Not Implemented");

        if (HttpRequest.HttpMethod.GET.equals(request.method)) {
            throw new RuntimeException("Not Implemented");
        } else {
            return openPostStream(request);
        }

    }

    @Override
    protected InputStream openPostStream(HttpRequest request) {
        HttpURLConnection urlConnection;

        try {
            URL url = new URL(request.url);
            // The connection is also kept in the inherited connection field.
            connection = urlConnection = (HttpURLConnection) url.openConnection();
            if ("https".equals(url.getProtocol())) {
                if(request.sslSocketFactory != null)
                    ((javax.net.ssl.HttpsURLConnection) urlConnection).setSSLSocketFactory(request.sslSocketFactory);
                if (hostnameVerifier != null)
                    ((HttpsURLConnection) urlConnection).setHostnameVerifier(hostnameVerifier);
            }
            urlConnection.setConnectTimeout(request.timeoutMillis);
            urlConnection.setReadTimeout(request.timeoutMillis);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            // gzip is advertised only when the request asks for it.
            urlConnection.setRequestProperty("Accept-Encoding", (request.acceptGzip) ? "gzip, deflate" : "deflate");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            if (keepAlive)
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
            else
                urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setRequestProperty("User-Agent", "Example/Mobile FW");
            // Custom headers are set after the defaults, so a header with the same name, such as
            // Content-Type, replaces the default value.
            if (request.headers != null) {
                for (String header : request.headers.keySet()) {
                    urlConnection.setRequestProperty(header, request.headers.get(header));
                }
            }
            if (request.params != null) {
                // The payload must be stored under the key "param" as a JsonPayload; any other
                // type throws ClassCastException, which is rethrown below as a RuntimeException.
                // The optional prefix is written before the body, both as UTF-8.
                JsonPayload payload = (JsonPayload) request.params.get("param");
                if (payload != null) {
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
                    if (payload.getPrefix() != null)
                        wr.write(payload.getPrefix());
                    wr.write(payload.getBody());
                    wr.flush();
                }
            }
            // Reading the status sends the request and waits for the response headers.
            int responseCode = urlConnection.getResponseCode();

            copyResponseHeaders(urlConnection);

            switch (responseCode) {
                case HttpsURLConnection.HTTP_OK:
                    // getContentLength gives -1 when the length is unknown, which Downloader
                    // treats as an unknown length.
                    request.contentLength = urlConnection.getContentLength();
                    // check if gzipped
                    String h = urlConnection.getContentEncoding();
                    // Only the exact value "gzip" triggers decompression, and acceptGzip then
                    // keeps its requested value.
                    if (h != null && "gzip".equals(h)) {
                        return new GZIPInputStream(urlConnection.getInputStream());
                    } else {
                        // Clearing acceptGzip makes Downloader compare the received byte count
                        // with contentLength.
                        request.acceptGzip = false;
                        return urlConnection.getInputStream();
                    }
                default:
                    request.responseCode = responseCode;
                    break;
            }
        } catch (Exception e) {
            // errorMessage keeps the full exception text, while the RuntimeException carries only
            // the message.
            request.errorMessage = String.valueOf(e);
            throw new RuntimeException(e.getMessage());

        }
        try {
            // getErrorStream can be null when the server sent no body; readString then throws, and
            // the exception is ignored, leaving errorMessage unchanged.
            request.errorMessage = readString(urlConnection.getErrorStream());
        } catch (Exception e) {
            // ignored
        }
        return null;
    }

    /**
     * There is nothing to undo on cancel.
     */
    @Override
    protected void onCancel() {

    }
}
