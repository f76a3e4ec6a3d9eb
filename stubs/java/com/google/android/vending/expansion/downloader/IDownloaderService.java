/*
 * Replacement of the expansion downloader library's IDownloaderService: the requests a client
 * sends to the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Tells the service where to send state messages; it answers with its current state. */
    void onClientUpdated(Messenger clientMessenger);
}
