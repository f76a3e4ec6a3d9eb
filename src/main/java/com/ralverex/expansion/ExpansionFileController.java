/*
 * Wraps the expansion downloader library for one activity and its IDownloaderClient. OnCreate
 * checks whether the main expansion file is present at its expected size. If it is not, OnCreate
 * starts the download service with a notification intent that reopens the activity, and it creates
 * a client stub. The activity must then call OnResume and OnStop to connect and disconnect that
 * stub, and OnServiceConnected, which needs the stub, to build the service proxy and register the
 * stub's messenger. When no download was started the stub stays null, and the lifecycle calls do
 * nothing.
 */
package com.ralverex.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.ralverex.FriendsApplication;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.util.Set;

public class ExpansionFileController
{
  private static final String Tag = ExpansionFileController.class.getSimpleName();

  private final Activity _parentActivity;
  private final IDownloaderClient _downloaderClient;

  private IStub _downloaderClientStub;
  private IDownloaderService _remoteService;

  /**
   * Resolves the full save path of the main expansion file named from the version code in game
   * preferences; this is the same file IsExpansionFileDelivered checks.
   */
  public static String GetMainExpansionFilePath(Context context)
  {
    String f_name = Helpers.getExpansionAPKFileName(context, true, FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
    return Helpers.generateSaveFileName(context, f_name);
  }

  public ExpansionFileController(Activity parent_activity, IDownloaderClient downloader_client)
  {
    _parentActivity = parent_activity;
    _downloaderClient = downloader_client;
  }

  public void OnServiceConnected(Messenger m)
  {
    // Works only after StartDownload has created the stub; the stub's messenger is handed to the
    // service so it can send progress and state back to the client.
    _remoteService = DownloaderServiceMarshaller.CreateProxy(m);
    _remoteService.onClientUpdated(_downloaderClientStub.getMessenger());
  }

  public boolean OnCreate()
  {
    // true only when a download service was started; false both when the file is already present
    // and when no download was started for it.
    return !IsExpansionFileDelivered() ? StartDownload() : false;
  }

  public void OnResume()
  {
    if(_downloaderClientStub != null)
    {
      _downloaderClientStub.connect(_parentActivity);
    }
  }

  public void OnStop()
  {
    if(_downloaderClientStub != null)
    {
      _downloaderClientStub.disconnect(_parentActivity);
    }
  }

  public boolean IsExpansionFileDelivered()
  {
    String fileName =
        Helpers.getExpansionAPKFileName( _parentActivity, true, FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
    // An existing file counts only if its size matches the one in game preferences.
    boolean is_file_delivered = Helpers.doesFileExist(_parentActivity, fileName, FriendsApplication.GetGamePreferences().GetObbMainSize(), false);
    Log.i(Tag, "IsExpansionFileDelivered = " + Boolean.toString(is_file_delivered));
    return is_file_delivered;
  }

  private boolean StartDownload()
  {
    Intent launchIntent = _parentActivity.getIntent();
    // The notification intent reopens the parent activity class with the launch intent's action
    // and categories; NEW_TASK lets it start from the notification, and CLEAR_TOP brings forward
    // an existing instance by clearing the activities above it.
    Intent notifierIntent = new Intent(_parentActivity, _parentActivity.getClass());
    notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
    );

    notifierIntent.setAction(launchIntent.getAction());

    Set<String> categories = launchIntent.getCategories();
    if (categories != null)
    {
      for (String category : launchIntent.getCategories())
      {
        notifierIntent.addCategory(category);
      }
    }
    // FLAG_UPDATE_CURRENT with request code 0 updates an existing matching pending intent instead
    // of creating another.
    PendingIntent pendingIntent = PendingIntent.getActivity( _parentActivity, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    boolean is_download_started = false;
    try
    {
      int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_parentActivity, pendingIntent, ExpansionDownloaderService.class);
      Log.i(Tag, "StartDownload. startResult = " + GetDownloadStatusString(startResult));
      // LVL_CHECK_REQUIRED and DOWNLOAD_REQUIRED both count as started and get a stub; if the
      // package lookup throws, the result stays false and no stub is created.
      if(startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
      {
        is_download_started = true;
        _downloaderClientStub = DownloaderClientMarshaller.CreateStub(_downloaderClient, ExpansionDownloaderService.class);
      }
    }
    catch(PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
    }
    return is_download_started;
  }

  /**
   * Maps the three known start results to names for the log; any other value is logged as its
   * number.
   */
  private static String GetDownloadStatusString(int startResult)
  {
    String str;
    switch(startResult)
    {
      case DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED:
        str = "NO_DOWNLOAD_REQUIRED";
        break;
      case DownloaderClientMarshaller.LVL_CHECK_REQUIRED:
        str = "LVL_CHECK_REQUIRED";
        break;
      case DownloaderClientMarshaller.DOWNLOAD_REQUIRED:
        str = "DOWNLOAD_REQUIRED";
        break;
      default:
        str = Integer.toString(startResult);
    }
    return str;
  }
}
