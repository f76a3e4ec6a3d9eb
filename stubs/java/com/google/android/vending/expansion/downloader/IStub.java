/*
 * Replacement of the expansion downloader library's IStub: the client's end of the connection to
 * the downloader service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
