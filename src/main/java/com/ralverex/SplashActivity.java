package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.expansion.ExpansionDownloaderActivity;

/**
 * The launcher. Builds that keep their data in an OBB main file check it first; the others open
 * the main game activity at once.
 */
public class SplashActivity extends Activity
{
	// Public Methods
	/**
	 * Opens the main game activity and finishes the calling one; with a handler this happens after
	 * delayMillis, without one at once.
	 */
	public static void ShowMainActivity(final Activity activity, Handler handler, int delayMillis)
	{
		Runnable showMainActivity = new Runnable()
		{
			@Override
			public void run()
			{
				activity.startActivity(new Intent(activity, FriendsActivity.class));
				activity.finish();
			}
		};
		
		if (handler != null)
		{
			handler.postDelayed(showMainActivity, delayMillis);
		}
		else
		{
			showMainActivity.run();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (FriendsApplication.GetGamePreferences().IsUseObbMainFile())
		{
			startActivity(new Intent(this, ExpansionDownloaderActivity.class));
			finish();
		}
		else
		{
			ShowMainActivity(this, null, 0);
		}
	}
}
