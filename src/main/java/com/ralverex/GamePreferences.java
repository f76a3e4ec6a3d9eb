/*
 * Reads the game's build settings from app resources once, in the constructor, and keeps them in
 * final fields that the getters return. The getters never reread resources, so a changed resource
 * is seen only by a new instance.
 */
package com.ralverex;

import android.content.Context;
import android.content.res.Resources;

import org.cocos2dx.lib.R;

/**
 * Build settings of the game, read once from res/values/game_settings.xml.
 */
public class GamePreferences
{
	// Private/Protected Fields
	private final boolean _isFullGame;
	private final boolean _isDebugDefined;
	private final boolean _isUseObbMainFile;
	private final int _obbMainVersionCode;
	private final long _obbMainSize;
	private final String _publicKey;
	
	// Constructors
	public GamePreferences(Context context)
	{
		// A missing resource makes construction throw `Resources.NotFoundException`, so every
		// setting read below must be defined for the build.
		Resources resources = context.getResources();
		_isFullGame = resources.getBoolean(R.bool.is_full_game);
		_isDebugDefined = resources.getBoolean(R.bool.is_debug_defined);
		_isUseObbMainFile = resources.getBoolean(R.bool.is_use_obb_main_file);
		_obbMainVersionCode = resources.getInteger(R.integer.obb_main_version_code);
		// A size may pass 2 GB, more than an integer resource holds.
		_obbMainSize = Long.parseLong(resources.getString(R.string.obb_main_size));
		// An obb_main_size string that is not a whole number fails construction before this line,
		// through `NumberFormatException` from `Long.parseLong` above.
		_publicKey = resources.getString(R.string.public_key);
	}
	
	// Public Methods
	public boolean IsFullGame()
	{
		return _isFullGame;
	}
	
	public boolean IsDebugDefined()
	{
		return _isDebugDefined;
	}
	
	public boolean IsUseObbMainFile()
	{
		return _isUseObbMainFile;
	}
	
	public int GetObbMainVersionCode()
	{
		return _obbMainVersionCode;
	}
	
	public long GetObbMainSize()
	{
		return _obbMainSize;
	}
	
	public String GetPublicKey()
	{
		return _publicKey;
	}
}
