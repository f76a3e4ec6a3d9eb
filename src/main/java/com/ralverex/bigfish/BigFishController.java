/*
 * Connects the activity lifecycle to the bfg library. onCreate registers this object on the
 * notification center for a set of library notifications, then initializes bfgManager with the
 * activity. Each handler method forwards its event to the native game through BigFishNativeBridge,
 * restarts ads, or only logs. The constructor stores itself in a static field so the bridge's
 * static methods can reach it through GetInstance. A purchase controller is created only when the
 * game is not the full version, and lifecycle calls reach it only when it exists.
 */
package com.ralverex.bigfish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.ralverex.FriendsApplication;
import com.ralverex.IActivityController;

public class BigFishController implements IActivityController
{
	// Private/Protected Fields
	private static BigFishController _instance;
	private static final String TAG = BigFishController.class.getSimpleName();
	private final Activity _activity;
	private final BigFishPurchaseController _purchaseController;
	
	// Constructors
	public BigFishController(Activity activity)
	{
		// The singleton is overwritten on every construction, so GetInstance returns the most
		// recently built controller.
		_instance = this;
		_activity = activity;
		// Null in the full game. That is why every lifecycle forward below checks it first.
		_purchaseController = (FriendsApplication.GetGamePreferences().IsFullGame()) ? null : new BigFishPurchaseController();
	}
	
	// Private/Protected Methods
	private void AddObserver(String methodName, String notificationName)
	{
		// The center is initialized before every registration, so AddObserver does not depend on
		// any earlier setup call.
		NSNotificationCenter.initialize();
		// The observer is bound by method name, so each handler must keep the exact name passed
		// from onCreate and a single NSNotification parameter. Renaming one without updating its
		// string breaks the link.
		NSNotificationCenter.defaultCenter().addObserver( this, methodName, notificationName, null );
	}
	
	// Public Methods
	public static BigFishController GetInstance()
	{
		// Returns null until the first BigFishController has been constructed.
		return _instance;
	}
	
	public BigFishPurchaseController GetPurchaseController()
	{
		// Returns null when the game is the full version.
		return _purchaseController;
	}
	
	public static boolean IsAmazon()
    {
    	bfgPurchase purchasing = bfgPurchase.sharedInstance();
    	// The store name reported by the bfg purchase singleton is compared case-insensitively, so
    	// "Amazon" and "AMAZON" both match.
    	return purchasing.getAppstoreName().equalsIgnoreCase("amazon");
    }
	
	public static boolean IsGoogle()
    {
    	// Any store name other than amazon counts as Google here.
    	return !IsAmazon();
    }
	
	public void OnBigFishPause(NSNotification notification)
	{
		Log.d(TAG, "OnBigFishPause: " + notification.getObject());
	}
	
	public void OnBigFishResume(NSNotification notification)
	{
		Log.d(TAG, "OnBigFishResume: " + notification.getObject());
	}
	
	public void OnBrandingCompleted(NSNotification notification)
	{
		Log.d(TAG, "OnBrandingCompleted");
	}
	
	public void OnColdStart(NSNotification notification)
	{
		Log.d(TAG, "OnColdStart");
		// A cold start from the promo dashboard becomes the game's app-start callback on the GL
		// thread.
		BigFishNativeBridge.NativeGameAppStart();
	}
	
	public void OnMainMenu(NSNotification notification)
	{
		Log.d(TAG, "OnMainMenu");
		// NativeOnGDNMainMenuPressed also restores native focus before reporting the menu press.
		BigFishNativeBridge.NativeOnGDNMainMenuPressed();
	}
	
	public void OnMoreGamesClosed(NSNotification notification)
	{
		Log.d(TAG, "OnMoreGamesClosed");
		// Ads resume once the more-games screen closes, with the same connectivity check StartAds
		// always applies.
		StartAds();
	}
	
	public void OnPlacementContentClosed(NSNotification notification)
	{
		Log.d(TAG, "OnPlacementContentClosed");
		// Placement content closing and opening pair with focus gain and focus loss, mirroring the
		// rating alert handlers below.
		BigFishNativeBridge.NativeFocusGain(false);
	}
	
	public void OnPlacementContentError(NSNotification notification)
	{
		Log.w(TAG, "OnPlacementContentError: " + notification.getObject());
	}
	
	public void OnPlacementContentLoaded(NSNotification notification)
	{
		Log.d(TAG, "OnPlacementContentLoaded");
		BigFishNativeBridge.NativeFocusLost();
	}
	
	public void OnPlacementContentUnlockReward(NSNotification notification)
	{
		Log.d(TAG, "OnPlacementContentUnlockReward: " + notification.getObject());
	}
	
	public void OnRatingAlertClosed(NSNotification notification)
	{
		Log.d(TAG, "OnRatingAlertClosed");
		BigFishNativeBridge.NativeFocusGain(false);
	}
	
	public void OnRatingAlertOpened(NSNotification notification)
	{
		Log.d(TAG, "OnRatingAlertOpened");
		BigFishNativeBridge.NativeFocusLost();
	}
	
	public void OnSplashNotificationCompleted(NSNotification notification)
	{
		Log.d(TAG, "OnSplashNotificationCompleted");
		BigFishNativeBridge.NativeOnISPlashSubscriptionCompleted();
	}
	
	public void OnWarmStart(NSNotification notification)
	{
		Log.d(TAG, "OnWarmStart");
		// A warm start passes true, while the other focus-gain callers in this class pass false.
		BigFishNativeBridge.NativeFocusGain(true);
	}
	
	public void OnWebBrowserClosed(NSNotification notification)
	{
		Log.d(TAG, "OnWebBrowserClosed");
	}
	
	public void StartAds()
    {
    	// When offline, ads are not requested at all and the method returns after logging.
    	if (!BigFishNativeBridge.IsInternetConnectionPresent())
    	{ 
    		Log.w(TAG, "StartAds failed. IsInternetConnectionPresent is false");
    		return;
    	}
    	
    	// 2 selects the main menu ad location
    	if ( !bfgManager.startAds( 2 ) )
	    {
	    	// A false result from startAds is only logged. Nothing retries it.
	    	Log.w(TAG, "StartAds failed");
	        return;
	    }
    }
    
    public void StopAds()
    {
    	// Called through BigFishNativeBridge.OnMainMenuDisappeared, which pairs with StartAds on
    	// OnMainMenuAppeared.
    	bfgManager.stopAds();
    }

	// Interface IActivityController
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (_purchaseController != null)
		{
			_purchaseController.onActivityResult(requestCode, resultCode, data);	
		}
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		// Each pair maps a handler method name on this class to a library notification name.
		AddObserver( "OnColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE" );
		AddObserver( "OnWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED" );
				
		AddObserver( "OnMoreGamesClosed", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED" );
		AddObserver( "OnWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED" );
		AddObserver( "OnMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU" );
		
		AddObserver( "OnBrandingCompleted", "BFGBRANDING_NOTIFICATION_COMPLETED" );
		AddObserver( "OnSplashNotificationCompleted", "BFGSPLASH_NOTIFICATION_COMPLETED" );
		AddObserver( "OnRatingAlertOpened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED" );
		AddObserver( "OnRatingAlertClosed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED" );
		
		AddObserver( "OnPlacementContentLoaded", "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED" );
		AddObserver( "OnPlacementContentClosed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED" );
		AddObserver( "OnPlacementContentError", "BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR" );
		AddObserver( "OnPlacementContentUnlockReward", "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD" );
		
		AddObserver("OnBigFishPause", "bfg_app_pause");
		AddObserver("OnBigFishResume", "bfg_app_resume");
		
		// Observers are registered before this call, so any of these notifications posted during
		// initialization already has a receiver.
		bfgManager.initializeWithActivity(_activity, savedInstanceState);	
		bfgManager.activityCreated(_activity);
		
		if (_purchaseController != null)
		{
			_purchaseController.onCreate(savedInstanceState);
		}
	}
	
	public void onDestroy()
	{
		// Detaches this controller from every notification it registered, so the center stops
		// invoking its handlers.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		if (_purchaseController != null)
		{
			_purchaseController.onDestroy();
		}
	}
	
	public void onPause()
	{
		if (_purchaseController != null)
		{
			_purchaseController.onPause();
		}
	}
	
	public void onResume()
	{
		if (_purchaseController != null)
		{
			_purchaseController.onResume();
		}
	}
	
	public void onStart()
	{
		if (_purchaseController != null)
		{
			_purchaseController.onStart();
		}
	}
}
