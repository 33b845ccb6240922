/*
 * Download status record: a numeric code plus total bytes, bytes downloaded, speed and percent.
 * The static instances serve as code constants. equals compares only code, so a new
 * DownloadProgress(1) equals COMPLETED whatever its counters hold. Downloader reuses one
 * PROGRESS-coded object through setProgress for every chunk it reports.
 */
package net.melsafen.download;

import java.io.Serializable;

public class DownloadProgress implements Serializable, Cloneable {

    public static final DownloadProgress STARTED = new DownloadProgress(0);
    public static final DownloadProgress COMPLETED = new DownloadProgress(1);
    public static final DownloadProgress FAILED = new DownloadProgress(2);
    public static final DownloadProgress PROGRESS = new DownloadProgress(3);
    public static final DownloadProgress CANCELLED = new DownloadProgress(4);
    public static final DownloadProgress MISMATCH = new DownloadProgress(5);

    /**
     * One of the codes 0 to 5 defined by the constants above.
     */
    public int code;

    public long totalBytes;

    public long downloaded;

    public long speed;

    public int percent;

    public DownloadProgress(int code) {
        this.code = code;
    }

    public DownloadProgress(int code, long totalBytes) {
        this.code = code;
        this.totalBytes = totalBytes;
    }

    public DownloadProgress setPercent(int percent) {
        this.percent = percent;
        return this;
    }

    /**
     * Changes this object and returns it, so a listener that keeps a reference sees the values of
     * later chunks.
     */
    public DownloadProgress setProgress(int percent, long speed, long downloaded) {
        this.percent = percent;
        this.speed = speed;
        this.downloaded = downloaded;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadProgress && ((DownloadProgress) o).code == code;
    }

}
