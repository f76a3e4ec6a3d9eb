package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

/**
 * Registers HockeyApp crash reporting each time its activity resumes. The app identifier comes
 * from the manifest meta-data net.hockeyapp.android.appIdentifier.
 */
public class HockeyAppController implements IActivityController
{
	// Private/Protected Fields
	private final Activity _activity;
	private final CrashManagerListener _listener;
	
	// Constructors
	public HockeyAppController(Activity activity, CrashManagerListener listener)
	{
		_activity = activity;
		_listener = listener;
	}
	
	// Interface IActivityController
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void onPause()
	{
	}
	
	public void onResume()
	{
		CrashManager.register(_activity, _listener);
	}
	
	public void onStart()
	{
	}
}
