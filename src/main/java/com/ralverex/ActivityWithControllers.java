/*
 * Forwards an activity's lifecycle to controllers that a subclass supplies once, in `onCreate`.
 * Create, start, resume and result calls reach the controllers after the base activity has handled
 * them. Pause and destroy calls reach the controllers before the base teardown runs.
 */
package com.ralverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An activity whose subclass supplies controllers; every lifecycle call is forwarded to them.
 */
public abstract class ActivityWithControllers extends Activity
{
	// Private/Protected Fields
	private final ActivityControllerList _controllers = new ActivityControllerList();
	
	// Private/Protected Methods
	protected abstract void createControllers(ActivityControllerList controllers);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Controllers are made after `super.onCreate`, so they get an activity already created.
		// They must be in the list before the `onCreate` call below, which is the first call they
		// receive.
		createControllers(_controllers);
		_controllers.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		_controllers.onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		_controllers.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// The order is reversed here: controllers pause before the base activity does.
		_controllers.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		_controllers.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		_controllers.onActivityResult(requestCode, resultCode, data);
	}
}
