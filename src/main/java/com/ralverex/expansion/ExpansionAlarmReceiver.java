package com.ralverex.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the downloader service's alarm and starts ExpansionDownloaderService again if the
 * download is still required.
 */
public class ExpansionAlarmReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ExpansionDownloaderService.class);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
  }
}
