/*
 * Fans each activity lifecycle call out to a list of controllers, and is itself a controller, so
 * an activity can hold one object. Controllers are called one after another in the order `add`
 * received them.
 */
package com.ralverex;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each lifecycle call on to every controller, in the order they were added.
 */
public class ActivityControllerList implements IActivityController
{
	// Private/Protected Fields
	private final List<IActivityController> _controllers = new ArrayList<IActivityController>();
	
	// Public Methods
	public void add(IActivityController controller)
	{
		// Duplicates are not checked, so a controller added twice receives every call twice.
		_controllers.add(controller);
	}
	
	// Interface IActivityController
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// An exception from one controller ends the loop, so controllers later in the list miss
		// that call.
		for (IActivityController controller : _controllers)
		{
			controller.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		for (IActivityController controller : _controllers)
		{
			controller.onCreate(savedInstanceState);
		}
	}
	
	public void onDestroy()
	{
		for (IActivityController controller : _controllers)
		{
			controller.onDestroy();
		}
	}
	
	public void onPause()
	{
		for (IActivityController controller : _controllers)
		{
			controller.onPause();
		}
	}
	
	public void onResume()
	{
		for (IActivityController controller : _controllers)
		{
			controller.onResume();
		}
	}
	
	public void onStart()
	{
		for (IActivityController controller : _controllers)
		{
			controller.onStart();
		}
	}
}
