/*
 * Base for background downloads. start launches run on a new thread; run opens the stream through
 * the subclass's openStream, copies it into request.output, and reports each stage to the
 * listener. After the copy it picks the final state from contentLength, acceptGzip and an optional
 * CRC32 check of request.targetFile. The state flags are volatile because start and cancel are
 * called from other threads while run reads them. Subclasses supply openStream, onCancel and
 * release, and can use buildUrl, buildQuery and readString.
 */
package net.melsafen.download;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public abstract class Downloader implements Runnable {

    /**
     * Stops a second start while a download runs; cleared in run's finally block.
     */
    protected volatile boolean running = false;
    protected volatile boolean cancelled;

    /**
     * When set, a DownloadException thrown during run escapes the worker thread and the listener
     * gets no FAILED.
     */
    protected volatile boolean rethrowErrors;

    protected DownloadListener listener;
    protected HttpRequest request;

    public Downloader(HttpRequest request, DownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }

    /**
     * Calls made while running are ignored; cancelled is reset so a cancelled downloader can start
     * again.
     */
    public void start() {
        if (!running) {
            running = true;
            cancelled = false;
            Thread downloaderThread = new Thread(this);
            downloaderThread.start();
        }
    }

    @Override
    public void run() {
        // STARTED is sent before the stream is opened, so the listener gets it even when opening
        // fails.
        listener.onProgress(request, new DownloadProgress(DownloadProgress.STARTED.code));
        InputStream input = null;
        try {
            try {
                input = openStream(request);
                // Without a caller-supplied output the data goes to memory, where
                // HttpRequest.getOutputBytes can read it.
                if (request.output == null) {
                    request.output = new ByteArrayOutputStream();
                }

                // A null stream means openStream failed without throwing; HttpDownloader returns
                // null for any status other than 200.
                if (input == null) {
                    listener.onProgress(request, new DownloadProgress(DownloadProgress.FAILED.code));
                } else {
                    byte[] buf = new byte[10240];
                    long totalBytes = 0;
                    // -1 means no resume; otherwise counting starts at the offset so the
                    // percentage covers the whole file, e.g. offset 500, contentLength 1000 and
                    // 100 bytes read gives 60%.
                    if (request.startOffset == -1)
                        totalBytes = 0;
                    else
                        totalBytes = request.startOffset;
                    long totalSessionBytes = 0;
                    // Times are kept in whole seconds.
                    long startTime = System.currentTimeMillis() / 1000;
                    int pr = 0;
                    DownloadProgress downloadProgress = new DownloadProgress(DownloadProgress.PROGRESS.code,
                            request.contentLength);
                    long currentTime;
                    while (!cancelled) {
                        int bytesRead = input.read(buf);
                        if (bytesRead == -1)
                            break;
                        // Checking the interrupt flag lets Thread.interrupt cancel the download
                        // the same way cancel() does.
                        Thread.yield();
                        if (Thread.currentThread().isInterrupted()) {
                            cancelled = true;
                            break;
                        }
                        totalBytes += bytesRead;
                        totalSessionBytes += bytesRead;
                        request.output.write(buf, 0, bytesRead);
                        currentTime = System.currentTimeMillis() / 1000;
                        // Percent is totalBytes*100/contentLength, e.g. 500 of 2000 gives 25.
                        // Speed is session bytes divided by elapsed seconds plus one, which avoids
                        // dividing by zero in the first second; 30000 bytes after 2 s gives 10000
                        // bytes per second.
                        if (request.contentLength > 0)
                            listener.onProgress(
                                    request,
                                    downloadProgress.setProgress((int) ((100 * totalBytes) / request.contentLength),
                                            totalSessionBytes / (currentTime - startTime + 1), totalBytes));
                        else {
                            // unknown length: cycle the percentage to show activity
                            listener.onProgress(
                                    request,
                                    downloadProgress.setProgress(pr % 99, totalSessionBytes / (currentTime - startTime + 1),
                                            totalBytes));
                            // The counter makes the reported percentage run 0 to 98 and wrap.
                            pr++;
                        }
                    }
                    // Output is flushed and closed only when the download was not cancelled.
                    if (!cancelled) {
                        request.output.flush();
                        request.output.close();
                        // Without gzip the byte count must match contentLength: equal goes on to
                        // the checksum, more gives MISMATCH, fewer gives FAILED. A gzip stream
                        // yields decoded bytes, so its count cannot be compared with the header
                        // length.
                        if (!request.acceptGzip && request.contentLength > 0) {
                            if (totalBytes == request.contentLength) {
                                if (verifyChecksum())
                                    listener.onProgress(request, new DownloadProgress(DownloadProgress.COMPLETED.code));
                                else
                                    listener.onProgress(request, new DownloadProgress(DownloadProgress.MISMATCH.code));
                            } else if (totalBytes > request.contentLength) {
                                listener.onProgress(request, new DownloadProgress(DownloadProgress.MISMATCH.code));
                            } else if (totalBytes < request.contentLength) {
                                listener.onProgress(request, new DownloadProgress(DownloadProgress.FAILED.code));
                            }
                        } else if (request.acceptGzip || request.contentLength != -1) {
                            if (verifyChecksum())
                                listener.onProgress(request, new DownloadProgress(DownloadProgress.COMPLETED.code));
                            else
                                listener.onProgress(request, new DownloadProgress(DownloadProgress.MISMATCH.code));
                        } else
                            listener.onProgress(request, new DownloadProgress(DownloadProgress.COMPLETED.code));
                    } else {
                        // onCancel runs before the listener hears CANCELLED.
                        onCancel();
                        listener.onProgress(request, new DownloadProgress(DownloadProgress.CANCELLED.code));
                    }
                }
            } finally {
                // Always closes the input, calls release() and clears running, even after an
                // exception, so start can run again.
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                release();
                running = false;
            }
        } catch (Throwable e) {
            // This catch lies outside the inner finally, so the stream is closed, release has run
            // and running is cleared before the error is stored and FAILED is reported.
            request.error = e;
            if (rethrowErrors && e instanceof DownloadException) {
                throw (RuntimeException) e;
            } else {
                Log.e("Downloader", "Unable to Download ", e);
                listener.onProgress(request, new DownloadProgress(DownloadProgress.FAILED.code));
            }
        }
    }

    /**
     * Passes when there is no targetFile, when expectedChecksum is 0, or when the file cannot be
     * read; only a computed CRC that differs fails.
     */
    protected boolean verifyChecksum() {
        if (request.targetFile != null && request.expectedChecksum != 0) {
            Long check = computeCrc32(request.targetFile);
            if (check != null && check != request.expectedChecksum)
                return false;
        }
        return true;
    }

    /**
     * Computes the CRC32 of the whole file in 10 KiB chunks, returning null on any exception.
     */
    private Long computeCrc32(final File file) {
        try (FileInputStream inMsg = new FileInputStream(file)) {
            Checksum checksum = new CRC32();
            byte buffer[] = new byte[1024 * 10];
            int count;
            while (-1 != (count = inMsg.read(buffer, 0, buffer.length))) {
                checksum.update(buffer, 0, count);
            }
            return checksum.getValue();
        } catch (Exception ex) {
            return null;
        }
    }

    protected abstract InputStream openStream(HttpRequest request);

    protected abstract void onCancel();

    /**
     * Only sets the flag; the copy loop sees it before its next read, so a blocked read finishes
     * first.
     */
    public void cancel() {
        if (running)
            cancelled = true;
    }

    protected abstract void release();

    /**
     * Appends each parameter as an encoded query pair; a value that is not a String throws
     * ClassCastException.
     */
    protected String buildUrl(HttpRequest request) {
        Uri.Builder uriBuilder = Uri.parse(request.url).buildUpon();
        if (request.params != null)
            for (String k : request.params.keySet()) {
                uriBuilder.appendQueryParameter(k, (String) request.params.get(k));
            }
        return uriBuilder.build().toString();
    }

    protected String buildQuery(HttpRequest request) {
        Uri.Builder uriBuilder = Uri.parse(request.url).buildUpon();
        if (request.params != null)
            for (String k : request.params.keySet()) {
                uriBuilder.appendQueryParameter(k, (String) request.params.get(k));
            }
        return uriBuilder.build().getEncodedQuery();
    }

    /**
     * Stops early on cancel or interrupt and returns the partial text, decoded with the default
     * charset.
     */
    protected String readString(InputStream input) throws IOException {
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true && !cancelled) {
            int bytesRead = input.read(buf);
            if (bytesRead == -1)
                break;
            Thread.yield();
            if (Thread.currentThread().isInterrupted()) {
                cancelled = true;
                break;
            }
            mem.write(buf, 0, bytesRead);
        }
        return new String(mem.toByteArray());
    }

}
