/*
 * Drives the expansion-file screen. On creation it does one of three things: it starts the
 * download through ExpansionFileController, it shows an error, or it moves straight to the main
 * activity when the file is already present. As an IDownloaderClient it receives
 * service-connection, progress and state callbacks and shows them in the progress bar and labels.
 * When the state reaches completed, it checks the CRCs of the zip entries on a background task,
 * using the same progress display, and opens the main activity only if the check passes. The view
 * fields exist only after ShowDownloadUI has run.
 */
package com.ralverex.expansion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ralverex.ActivityControllerList;
import com.ralverex.ActivityWithControllers;
import com.ralverex.FriendsApplication;
import com.ralverex.HockeyAppController;
import com.ralverex.SplashActivity;
import com.ralverex.helpers.ReflectionHelper;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.R;

public class ExpansionDownloaderActivity extends ActivityWithControllers implements IDownloaderClient
{
  /**
   * Loads the native libraries, then registers one HockeyAppController with a null second
   * argument.
   */
  protected void createControllers(ActivityControllerList controllers)
  {
    Cocos2dxActivity.onLoadNativeLibraries(this);
    controllers.add(new HockeyAppController(this, null));
  }

  private static final String Tag = ExpansionDownloaderActivity.class.getSimpleName();
  /**
   * Weight of each new sample in the moving average of verification speed, so one fast or slow
   * chunk shifts the estimate by only half a percent of the difference.
   */
  private static final float SMOOTHING_FACTOR = 0.005f;

  /**
   * Written on the UI thread in onDestroy and read by the validation background thread between
   * chunks; volatile makes the write visible there.
   */
  private volatile boolean _isToCancelValidation;
  /**
   * Last state handled by onDownloadStateChanged, kept so repeated notifications of the same state
   * can be dropped.
   */
  private int _downloadState;

  private ExpansionFileController _expansionController;
  private Handler _handler;

  private View _layoutDownloader;
  private ProgressBar _progressBar;
  private TextView _labStatus;
  private TextView _labProgressLeft;
  private TextView _labProgressRight;

  /**
   * Inflates the downloader layout and looks up its views; until this runs the view fields are
   * null, so any code that uses them needs this call first.
   */
  private void ShowDownloadUI()
  {
    setContentView(R.layout.activity_downloader);
    _layoutDownloader = findViewById(R.id.layoutDownloader);
    _progressBar = findViewById(R.id.progressBar);
    _labStatus = findViewById(R.id.labStatus);
    _labProgressLeft = findViewById(R.id.labProgressLeft);
    _labProgressRight = findViewById(R.id.labProgressRight);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Only builds that use the main OBB file may open this screen; any other build fails here at
    // once.
    if(!FriendsApplication.GetGamePreferences().IsUseObbMainFile())
    {
      Log.i(Tag, "Error: This version of game must not execute ExpansionDownloaderActivity");
      throw new RuntimeException("Error: This version of game must not execute ExpansionDownloaderActivity");
    }

    _expansionController = new ExpansionFileController(this, this);
    // true means a download service was started, so the progress screen is needed.
    if(_expansionController.OnCreate())
    {
      ShowDownloadUI();
    }
    else
    {
      // No download was started, yet the file is missing or has the wrong size, so the screen only
      // shows an error and stays open.
      if(!_expansionController.IsExpansionFileDelivered())
      {
        // The layout must be inflated first, because that is where _labStatus is looked up.
        ShowDownloadUI();
        Log.i(Tag, "Error. Please update game to the succeeding version");
        _labStatus.setText("Error. Please update game to the succeeding version");
      }
      else
      {
        // The file is already present, so control passes to the main activity with a delay
        // argument of 1000 through this handler.
        _handler = new Handler();
        SplashActivity.ShowMainActivity(this, _handler, 1000);
      }
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    if(_expansionController != null)
    {
      // Disconnects the downloader client stub, if one was created, while the activity is not
      // visible.
      _expansionController.OnStop();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if(_expansionController != null)
    {
      // Reconnects the stub so that progress and state callbacks arrive again.
      _expansionController.OnResume();
    }
  }

  @Override
  protected void onDestroy()
  {
    // Tells a running validation task to stop at its next chunk instead of reading the rest of the
    // file after the screen is gone.
    _isToCancelValidation = true;
    super.onDestroy();
  }

  @Override
  public void onServiceConnected(Messenger m) {
    // Passes the service messenger to the controller, which builds the service proxy and registers
    // this client with it.
    _expansionController.OnServiceConnected(m);
  }

  @Override
  public void onDownloadProgress(DownloadProgressInfo progress)
  {
    // Shifting both byte counts right by 8 divides them by 256 so they fit the int range of
    // ProgressBar; for example, 3,000,000,000 becomes 11,718,750. The percentage uses the full
    // long values: 750,000,000 of 3,000,000,000 gives 25.
    int maximum = (int)(progress.mOverallTotal >> 8);
    int progress_int = (int)(progress.mOverallProgress >> 8);
    long progress_percent = progress.mOverallProgress * 100 / progress.mOverallTotal;
    String s_progress = Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal);

    _progressBar.setMax(maximum);
    _progressBar.setProgress(progress_int);
    _labProgressRight.setText(Long.toString(progress_percent) + "%");
    _labProgressLeft.setText(s_progress);
  }

  /**
   * Shows a string resource as the status and logs it together with the name ReflectionHelper
   * returns for downloadState among the IDownloaderClient constants. Passing -1 skips the lookup,
   * and an empty name adds nothing. The name appears on screen, on its own line, only when it
   * contains FAILED; otherwise it is only logged. The screen update is skipped while _labStatus is
   * still null.
   */
  private void setStatusString(@StringRes int downloadId, int downloadState)
  {
    String statusStr = getString(downloadId);
    String reason_string = statusStr;
    if(downloadState != -1)
    {
      String reason = ReflectionHelper.GetClassIntStaticFinalFieldNameByValue(IDownloaderClient.class, downloadState);
      if (!reason.equals(""))
      {
        reason_string += " (" + reason + ")";
        if(reason.contains("FAILED"))
        {
          statusStr += "\n(" + reason + ")";
        }
      }
    }

    Log.i(Tag, reason_string);
    if(_labStatus != null)
    {
      _labStatus.setText(statusStr);
    }
  }

  @Override
  public void onDownloadStateChanged(int newState)
  {
    // A repeated notification of the same state does no work.
    if (_downloadState == newState)
    {
      return;
    }
    _downloadState = newState;

    int statusStringId = Helpers.getDownloaderStringResourceIDFromState(newState);
    setStatusString(statusStringId, newState);

    // Downloader states (IDownloaderClient values) that hide the downloader layout / show a determinate progress bar
    Integer[] hideUIArray = { STATE_FAILED_CANCELED, STATE_FAILED, STATE_FAILED_FETCHING_URL, STATE_FAILED_UNLICENSED,
        STATE_PAUSED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_COMPLETED };
    // A state in this list gets a determinate bar that shows real progress; any other state gets
    // an indeterminate one.
    Integer[] timeRemainUIArray = { STATE_DOWNLOADING, STATE_FAILED_CANCELED, STATE_FAILED, STATE_FAILED_FETCHING_URL,
        STATE_FAILED_UNLICENSED, STATE_PAUSED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION,
        STATE_PAUSED_BY_REQUEST, STATE_PAUSED_ROAMING, STATE_PAUSED_SDCARD_UNAVAILABLE, STATE_COMPLETED };
    boolean isHideUIState = Arrays.asList(hideUIArray).contains(newState);
    boolean isTimeRemainUIState = Arrays.asList(timeRemainUIArray).contains(newState);

    int currentVisibility_layoutDownloader = isHideUIState ? View.GONE : View.VISIBLE;
    // Visibility is changed only when it differs from the wanted value.
    if(_layoutDownloader.getVisibility() != currentVisibility_layoutDownloader)
    {
      _layoutDownloader.setVisibility(currentVisibility_layoutDownloader);
    }

    boolean indeterminate = !isTimeRemainUIState;
    _progressBar.setIndeterminate(indeterminate);

    // The download has finished, so the file is checked before the main activity opens.
    if(newState == STATE_COMPLETED)
    {
      ValidateXAPKZipFiles();
    }
  }

  /**
   * Runs the CRC check of the main expansion file on an AsyncTask. onPreExecute and onPostExecute
   * update the status on the UI thread, doInBackground reads the zip, and the progress it
   * publishes is drawn by onDownloadProgress.
   */
  void ValidateXAPKZipFiles()
  {
    AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

      @Override
      protected void onPreExecute()
      {
        setStatusString(R.string.text_verifying_download, -1);
        super.onPreExecute();
      }

      @Override
      protected Boolean doInBackground(Object... params)
      {
        // The file must exist with the size given in preferences before any entry is read;
        // otherwise validation fails at once.
        String fileName = Helpers.getExpansionAPKFileName( ExpansionDownloaderActivity.this, true, FriendsApplication.GetGamePreferences().GetObbMainVersionCode());
        if (!Helpers.doesFileExist(ExpansionDownloaderActivity.this, fileName, FriendsApplication.GetGamePreferences().GetObbMainSize(), false))
        {
          Log.i(Tag, "doInBackground - " + fileName + " does not exists");
          return false;
        }

        String filePath = Helpers.generateSaveFileName(ExpansionDownloaderActivity.this, fileName);
        // Entries are read in chunks of at most 256 KiB through this one reused buffer.
        byte[] buf = new byte[1024 * 256];
        try
        {
          ZipResourceFile zrf = new ZipResourceFile(filePath);
          ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

          // The progress total is the sum of the uncompressed entry lengths, the bytes that are read.
          long totalUncompressedLength = 0;
          for (ZipResourceFile.ZipEntryRO entry : entries)
          {
            totalUncompressedLength += entry.mUncompressedLength;
          }
          float averageVerifySpeed = 0;
          long totalBytesRemaining = totalUncompressedLength;
          long timeRemaining;

                    /*
                     * This is the main loop where we verify the CRCs.
                     */
          long lastUpdate = 0;
          for (ZipResourceFile.ZipEntryRO entry : entries)
          {
            // Entries whose stored CRC is -1 are skipped rather than treated as failures.
            if (-1 != entry.mCRC32)
            {
              long length = entry.mUncompressedLength;
              CRC32 crc = new CRC32();
              DataInputStream dis = null;
              try
              {
                dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                // Restarting the clock after the stream opens keeps the opening time and the gaps
                // between entries out of the first chunk's speed sample.
                lastUpdate = SystemClock.uptimeMillis();
                while (length > 0)
                {
                  // The chunk size is the remaining entry length capped at the buffer size, so an
                  // entry of 600,000 bytes is read as 262,144, then 262,144, then 75,712.
                  // readFully throws if the stream ends early, and the catch below turns that into
                  // a failure.
                  int seek = (int) (length > buf.length ? buf.length : length);
                  dis.readFully(buf, 0, seek);
                  crc.update(buf, 0, seek);
                  length -= seek;
                  totalBytesRemaining -= seek;
                  long currentTime = SystemClock.uptimeMillis();
                  long timePassed = currentTime - lastUpdate;
                  // Two reads within the same millisecond give no speed sample and no progress
                  // update; their bytes still count as read.
                  if (timePassed > 0) {
                    // Speed is measured in bytes per millisecond. With an average of 1000 and a
                    // sample of 2000, the new average is 0.005 × 2000 + 0.995 × 1000 = 1005; the
                    // first sample becomes the average directly.
                    float currentSpeedSample = (float) seek / (float) timePassed;
                    if (0 != averageVerifySpeed) {
                      averageVerifySpeed =
                          SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR)
                              * averageVerifySpeed;
                    } else {
                      averageVerifySpeed = currentSpeedSample;
                    }
                    // Remaining time is in milliseconds: 10,050,000 bytes left at 1005 bytes per
                    // ms gives 10,000.
                    timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
                    this.publishProgress(new DownloadProgressInfo(totalUncompressedLength,
                        totalUncompressedLength - totalBytesRemaining, timeRemaining,
                        averageVerifySpeed));
                  }
                  lastUpdate = currentTime;
                  // Cancelling reports no success and leaves the remaining entries unchecked.
                  if (_isToCancelValidation)
                  {
                    return false;
                  }
                }
              }
              finally
              {
                if (null != dis)
                {
                  dis.close();
                }
              }
              // Any entry whose CRC does not match fails the whole file; the finally block has
              // already closed its stream.
              if (crc.getValue() != entry.mCRC32)
              {
                Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);
                Log.e("LVLDL", "In file: " + entry.getZipFileName());
                return false;
              }
            }
          }
        }
        catch (IOException e)
        {
          // An error while opening or reading the file counts as a failed validation.
          e.printStackTrace();
          return false;
        }
        return true;
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
        // Success opens the main activity at once; failure leaves this screen showing the failed
        // status.
        if (result)
        {
          setStatusString(R.string.text_validation_complete, -1);
          SplashActivity.ShowMainActivity(ExpansionDownloaderActivity.this, null, 0);
        } else
        {
          setStatusString(R.string.text_validation_failed, -1);
        }
        super.onPostExecute(result);
      }

      @Override
      protected void onProgressUpdate(DownloadProgressInfo... progress)
      {
        // Verification progress is drawn by the same code as download progress, with the total
        // uncompressed length as the maximum.
        onDownloadProgress(progress[0]);
        super.onProgressUpdate(progress);
      }

    };
    // doInBackground does not use this argument.
    validationTask.execute(new Object());
  }
}
