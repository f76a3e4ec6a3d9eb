package com.ralverex;

import android.app.Application;

/**
 * The game's Application. It reads the game preferences from the settings when the process
 * starts and hands them out to the rest of the game.
 */
public class FriendsApplication extends Application
{
	// Private/Protected Fields
	private static GamePreferences _gamePreferences;
	
	// Public Methods
	public static GamePreferences GetGamePreferences()
	{
		return _gamePreferences;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		_gamePreferences = new GamePreferences(this);
	}
}
