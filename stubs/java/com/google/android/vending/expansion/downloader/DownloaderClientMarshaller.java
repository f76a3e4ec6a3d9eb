/*
 * Replacement of the expansion downloader library's DownloaderClientMarshaller: starts the
 * downloader service, and gives a client the stub through which it binds to the service and
 * receives its state messages.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * Starts the service. This replacement keeps no record of earlier downloads, so the licence
     * is always checked again; the package must be installed.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    /** The form for an alarm receiver: the alarm's intent carries the client's pending intent. */
    public static int startDownloadServiceIfRequired(Context context, Intent alarmIntent, Class<?> serviceClass)
            throws NameNotFoundException {
        PendingIntent notificationClient = alarmIntent.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, notificationClient, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            private boolean mIsBound;

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                mIsBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c) {
                if (mIsBound) {
                    c.unbindService(mConnection);
                    mIsBound = false;
                }
            }
        };
    }
}
