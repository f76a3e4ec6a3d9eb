package com.ralverex;

import com.ralverex.bigfish.BigFishController;
import com.ralverex.longoperation.FriendsLoadingAnimationUserInterface;
import com.ralverex.longoperation.LongOperationUserInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The main game activity: the engine activity with the Big Fish SDK and crash reporting attached.
 */
public class FriendsActivity extends Cocos2dxActivity
{
	// Private/Protected Fields
	private final LongOperationUserInterface _longOperationUI = new FriendsLoadingAnimationUserInterface();
	
	// Private/Protected Methods
	@Override
	protected void createControllers(ActivityControllerList controllers)
	{
		controllers.add(new BigFishController(this));
		controllers.add(new HockeyAppController(this, null));
	}
	
	// Public Methods
	@Override
	public LongOperationUserInterface getLongOperationUI()
	{
		return _longOperationUI;
	}
}
