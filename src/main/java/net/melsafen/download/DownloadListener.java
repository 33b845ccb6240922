/*
 * Callback that receives each state change and progress update of a request, on the thread running
 * the download.
 */
package net.melsafen.download;

public interface DownloadListener {

    public void onProgress(HttpRequest httpRequest, DownloadProgress downloadProgress);

}
