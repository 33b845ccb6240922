/*
 * Mutable record shared by caller and downloader. Callers set the URL, method, params, headers and
 * options; the downloader fills in contentLength, responseCode, errorMessage, error and output.
 */
package net.melsafen.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public class HttpRequest {

    public Throwable error;

    public enum HttpMethod {
        POST, GET;
    }

    public Map<String, String> headers;
    public String url;
    public Map<String, Object> params;
    public OutputStream output;
    public File targetFile;
    /**
     * -1 means download from the start; any other value asks for a resume at that byte.
     */
    public long startOffset = -1;
    public HttpMethod method = HttpMethod.POST;
    /**
     * 0 turns off the CRC32 check of targetFile.
     */
    public long expectedChecksum;
    public long contentLength;

    public int timeoutMillis = 30000;

    public boolean acceptGzip;

    public int responseCode;
    public String errorMessage;

    public SSLSocketFactory sslSocketFactory;

    public HttpRequest(String url, Map<String, Object> params, HttpMethod method) {
        this.url = url;
        this.params = params;
        this.method = method;
    }

    /**
     * Starts with an empty mutable map so callers can add parameters afterwards.
     */
    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.params = new HashMap<String, Object>();
        this.method = method;
    }

    /**
     * Bytes are available only when output is a ByteArrayOutputStream, such as the one Downloader
     * creates by default; otherwise null.
     */
    public byte[] getOutputBytes() {
        if (output instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream b = (ByteArrayOutputStream) output;
            return b.toByteArray();
        } else
            return null;
    }

    /**
     * Two requests are equal when url, params and method are all equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof HttpRequest && ((HttpRequest) o).url.equals(url) && ((HttpRequest) o).params
                .equals(params) && ((HttpRequest) o).method.equals(method);
    }

}
