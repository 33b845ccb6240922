/*
 * Unchecked exception that Downloader.run rethrows instead of reporting FAILED when rethrowErrors
 * is set.
 */
package net.melsafen.download;

public class DownloadException extends RuntimeException {


}
