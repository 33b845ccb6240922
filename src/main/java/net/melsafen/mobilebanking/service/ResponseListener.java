/*
 * Callback that reports download progress of an HttpRequest to the registered listener.
 */
package net.melsafen.mobilebanking.service;

import net.melsafen.download.DownloadProgress;
import net.melsafen.download.HttpRequest;

public interface ResponseListener {
    void onProgress(HttpRequest request, DownloadProgress progress);
}
