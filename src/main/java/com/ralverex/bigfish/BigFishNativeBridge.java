/*
 * Static entry points that let the game query the platform, trigger bfg library screens and report
 * analytics. Work that touches the library or Android views is posted to the UI thread through the
 * bfg manager's parent view controller. Calls into the native game are posted to the GL thread
 * with Cocos2dxHelper.runOnGLThread. Both kinds of posting return at once, so callers never wait
 * for the work to finish. Purchase and ad actions go through the BigFishController singleton, so
 * they rely on that controller having been constructed first.
 */
package com.ralverex.bigfish;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgReachability;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.ralverex.FriendsApplication;
import com.ralverex.FriendsKeyboardHandler;
import com.ralverex.graphics.ImageHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class BigFishNativeBridge
{
	// Public Fields
	public static final String TAG = BigFishNativeBridge.class.getSimpleName();
	
	// Native Methods
	private static native void nativeFocusGain();
	/**
	 * These private native methods are called only from Runnables posted with
	 * Cocos2dxHelper.runOnGLThread, so the native game code always runs on its GL thread. The same
	 * holds for nativeFocusGain above.
	 */
	private static native void nativeFocusLost();
	private static native void nativeGameAppStart();
	private static native void nativeOnISPlashSubscriptionCompleted();
	private static native void nativeOnMainMenuPressed();
	private static native void nativeOnPurchaseCompleted();
	private static native void nativeOnPurchaseFailed();
	
	// Native purchase methods
	static native boolean nativeIsPurchased(); 
	
	// Private/Protected Methods
	private static void runOnUiThread(Runnable action)
	{
		// Every UI-thread action in this class goes through here, so all of them depend on
		// bfgManager having a parent view controller.
		bfgManager.getParentViewController().runOnUiThread(action);
	}
	
	// Public Methods
	public static String GetGameVersion()
	{
		Log.d(TAG, "GetGameVersion");
		
		// This fallback is returned when the package lookup throws, for example when no activity
		// is available yet.
		String versionName = "1.0.0";
		
		try
		{
			final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		}
		catch (Exception ex)
		{
			
		}		
		
		return versionName;
	}
	
	public static int GetMemoryUsageInKb()
	{
		// Stays 0 if any step below throws, so a 0 result can mean either failure or no data.
		int totalPssKb = 0;
		
		try
		{
			final ActivityManager activityManager = (ActivityManager) Cocos2dxActivity.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			// Passing a single pid, the current process, gives a one-element array, so index 0
			// holds this process's figures.
			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
			// Total PSS is reported in kilobytes, which matches the method's name.
			totalPssKb = memoryInfoArray[0].getTotalPss();
		}
		catch (Exception ex)
		{
			
		}
		
		return totalPssKb;
	}
	
	public static void HideLongOperationUI()
	{
		// The no-argument overload always fades. The same holds for ShowLongOperationUI.
		boolean isToFade = true;
    	HideLongOperationUI(isToFade);
	}
	
	public static void HideLongOperationUI(final boolean isToFade)
	{
		Log.d(TAG, "HideLongOperationUI");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
            	activity.getLongOperationUI().Hide(isToFade);
            }
        }); 
	}
	
	public static boolean IsCanShowMainMenuRateButton()
	{
		Log.d(TAG, "IsCanShowMainMenuRateButton");
		
		return bfgRating.sharedInstance().canShowMainMenuRateButton();
	}
	
	public static boolean IsCanShowNewsletterButton()
	{
		Log.d(TAG, "IsCanShowNewsletterButton");
		
		// The button is offered only until the library records that the newsletter was sent.
		return !bfgSplash.getNewsletterSent();
	}
    
	public static boolean IsDebugDefined()
	{
		Log.d(TAG, "IsDebugDefined");
		
		return FriendsApplication.GetGamePreferences().IsDebugDefined();
	}
	
	public static boolean IsFullGame()
	{
		Log.d(TAG, "IsFullGame");
		
		return FriendsApplication.GetGamePreferences().IsFullGame();
	}
	
	public static boolean IsInternetConnectionPresent()
	{
		Log.d(TAG, "IsInternetConnectionPresent");
		
		// 0 means not reachable
		int networkStatus = bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus();
    	// Any nonzero status counts as connected, whatever kind of network it is.
    	return (networkStatus != 0);
	}
	
	public static void NativeFocusGain(boolean isToShowMainMenu)
	{
		// Returns before nativeFocusGain runs, because the call is only queued for the GL thread.
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeFocusGain();
            }
        }); 
	}
	
	public static void NativeFocusLost()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Focus loss is not forwarded here; see NativeFocusLostForReal
            }
        });
	}
	
	public static void NativeFocusLostForReal()
	{
		// This method, not NativeFocusLost, is the one that reaches nativeFocusLost.
		// BigFishController's placement and rating handlers call NativeFocusLost.
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeFocusLost();
            }
        });
	}
	
	public static void NativeGameAppStart()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeGameAppStart();
            }
        }); 
	}
	
	public static void NativeOnGDNMainMenuPressed()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Both calls share one Runnable, so the native side always sees the focus gain
            	// before the main-menu press, with nothing interleaved.
            	nativeFocusGain();
            	nativeOnMainMenuPressed();
            }
        });
	}
	
	public static void NativeOnISPlashSubscriptionCompleted()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeOnISPlashSubscriptionCompleted();
            }
        });
	}
	
	public static void NativeOnPurchaseCompleted()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeOnPurchaseCompleted();
            }
        });
	}
	
	public static void NativeOnPurchaseFailed()
	{
		Cocos2dxHelper.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
            	nativeOnPurchaseFailed();
            }
        });
	}
	
	public static void OnAlreadyPurchasedPressed()
	{
		Log.d(TAG, "OnAlreadyPurchasedPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		// RestorePurchase is called on the purchase controller, which BigFishController
        		// creates only when the game is not the full version.
        		BigFishController.GetInstance().GetPurchaseController().RestorePurchase(true);
            }
        });
	}
	
	public static void OnGuidePressed()
	{
	}
	
	public static void OnMainMenuAppeared()
	{
		Log.d(TAG, "OnMainMenuAppeared");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// StartAds checks connectivity itself, so showing the menu offline just logs and
            	// starts no ads.
            	BigFishController.GetInstance().StartAds();
            }
        });
	}
	
	public static void OnMainMenuDisappeared()
	{
		Log.d(TAG, "OnMainMenuDisappeared");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Stops the ads that OnMainMenuAppeared started.
            	BigFishController.GetInstance().StopAds();
            }
        });
	}
	
	public static void OnMainMenuGiveFeedback()
	{
		Log.d(TAG, "OnMainMenuGiveFeedback");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgRating.sharedInstance().mainMenuGiveFeedback(bfgManager.getParentViewController());
            }
        });
	}
	
	public static void OnMoreGamesPressed()
	{
		Log.d(TAG, "OnMoreGamesPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgManager.sharedInstance().showMoreGames();
            }
        });
	}
	
	public static void OnNewsletterPressed()
	{
		Log.d(TAG, "OnNewsletterPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgSplash.displayNewsletter(bfgManager.getParentViewController());
            }
        });
	}
	
	public static void OnPrivacyPolicyPressed()
	{
		Log.d(TAG, "OnPrivacyPolicyPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgManager.sharedInstance().showPrivacy();
            }
        });
	}
	
	public static void OnRateNowPressed()
    {
		Log.d(TAG, "OnRateNowPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgRating.sharedInstance().mainMenuRateApp();
            }
        });
    }

    public static void OnRateTriggered()
    {
    	Log.d(TAG, "OnRateTriggered");
    	
    	runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		// Tells the rating component that a significant event happened. Whether a prompt
        		// appears is left to the library.
        		bfgRating.sharedInstance().userDidSignificantEvent(bfgManager.getParentViewController());
            }
        });
    }
	
	public static void OnSupportPressed()
	{
		Log.d(TAG, "OnSupportPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgManager.sharedInstance().showSupport();
            }
        });
	}
	
	public static void OnTermsOfUsePressed()
	{
		Log.d(TAG, "OnTermsOfUsePressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		bfgManager.sharedInstance().showTerms();
            }
        });
	}
	
	public static void OnUnlockNowPressed()
	{
		Log.d(TAG, "OnUnlockNowPressed");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
        		// StartPurchase is called with true and null on the same purchase controller that
        		// OnAlreadyPurchasedPressed uses.
        		BigFishController.GetInstance().GetPurchaseController().StartPurchase(true, null);
            }
        });
	}
	
	public static void ReportEvent(final int eventId)
	{
		Log.i(TAG, "ReportEvent: " + eventId);
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// The id is resolved on the UI thread, so an unknown id is only logged there and
            	// never reaches the caller.
            	BigFishEvent event = BigFishEvent.Get(eventId);
                if (event == null)
                {
                    Log.w(TAG, "ReportEvent doesn't exists with id = " + eventId);
                }
                else
                switch (event)
                {
                    // Only events 10 to 16 are handled here. Ids 20 and up hit the default branch
                    // and are dropped silently.
                    case MAIN_MENU_SHOWN:
                    	bfgGameReporting.sharedInstance().logMainMenuShown();
                        break;
                        
                    case RATE_MAIN_MENU_CANCELED:
                    	bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
                        break;
                        
                    case OPTIONS_SHOWN:
                    	bfgGameReporting.sharedInstance().logOptionsShown();
                        break;
                            
                    case PURCHASE_MAIN_MENU_SHOWN:
                    	bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
                        break;
                        
                    case PURCHASE_MAIN_MENU_CLOSED:
                    	bfgGameReporting.sharedInstance().logPurchaseMainMenuClosed();
                        break;
                        
                    case GAME_COMPLETED:
                    	bfgGameReporting.sharedInstance().logGameCompleted();
                        break;
                        
                    case GAME_HINT_REQUEST:
                    	bfgGameReporting.sharedInstance().logGameHintRequested();
                        break;
                        
                    default:
                        break;
                }            
            }
        });
	}
	
	public static void ReportEventWithID(final int eventId, final String id)
	{
		Log.i(TAG, "ReportEventWithID: " + eventId + " " + id);
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	// Ids from 10 to 16 reach the default branch here and are not reported.
            	BigFishEvent event = BigFishEvent.Get(eventId);
                if (event == null)
                {
                    Log.w(TAG, "ReportEvent doesn't exists with id = " + eventId);
                }
                else
                switch (event)
                {
                    case PURCHASE_PAYWALL_SHOWN:
                    	// The string id is passed straight to the library. Its meaning depends on
                    	// the event, such as a level or minigame name.
                    	bfgGameReporting.sharedInstance().logPurchasePayWallShown(id);
                        break;
                        
                    case PURCHASE_PAYWALL_CLOSED:
                    	int customTappedIAPLDHint = 3;
                    	// Closing the paywall logs an IAP button tap first, then the paywall
                    	// close.
                    	bfgGameReporting.sharedInstance().logIAPButtonTapped(customTappedIAPLDHint);
                    	bfgGameReporting.sharedInstance().logPurchasePayWallClosed();
                        break;
                        
                    case LEVEL_START:
                    	bfgGameReporting.sharedInstance().logLevelStart(id);
                        break;
                        
                    case LEVEL_FINISHED:
                    	bfgGameReporting.sharedInstance().logLevelFinished(id);
                        break;
                            
                    case MINIGAME_START:
                    	bfgGameReporting.sharedInstance().logMiniGameStart(id);
                        break;
                        
                    case MINIGAME_SKIPPED:
                    	bfgGameReporting.sharedInstance().logMiniGameSkipped(id);
                        break;
                        
                    case MINIGAME_FINISHED:
                    	bfgGameReporting.sharedInstance().logMiniGameFinished(id);
                        break;
                        
                    case ACHIEVEMENT_EARNED:
                    	bfgGameReporting.sharedInstance().logAchievementEarned(id);
                        break;
                        
                    default:
                        break;
                }
            }
        });
	}
	
	public static void SaveWallpaperJpg(final byte[] jpgImage)
	{
		Log.d(TAG, "SaveWallpaperJpg");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
            	
            	// The save runs on the UI thread. Its boolean result only picks which title and
            	// message pair the dialog shows.
            	if (ImageHelper.SaveWallpaperJpg(jpgImage, activity))            		
            	{
            		final String title = activity.getResources().getString(org.cocos2dx.lib.R.string.BFG_SUCCESS);
            		final String text = activity.getResources().getString(org.cocos2dx.lib.R.string.CE_SET_WALLPAPER_SAVE_SUCCESS);
            		activity.showDialog(title, text);
            	}
            	else
            	{
            		final String title = activity.getResources().getString(org.cocos2dx.lib.R.string.BFG_ERROR);
            		final String text = activity.getResources().getString(org.cocos2dx.lib.R.string.CE_SET_WALLPAPER_SAVE_SUCCESS_NOT);
            		activity.showDialog(title, text);
            	}
            }
        });
	}
	
	public static void SetKeyboardProperties(final int maxLength, final boolean isUseOnlyLettersAndDigits)
	{
		Log.d(TAG, "SetKeyboardProperties");
	    
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final Cocos2dxActivity activity = Cocos2dxActivity.getActivity(); 
                final EditText editText = activity.getGLSurfaceView().getCocos2dxEditText();
                // setFilters replaces the whole filter array, so any filter set on the edit text
                // earlier is discarded rather than added to.
                final InputFilter[] inputFilters = FriendsKeyboardHandler.GetTextFieldInputFilters(maxLength, isUseOnlyLettersAndDigits); 
                editText.setFilters(inputFilters); 
            }
        });
	}
	
	public static void ShowLongOperationUI()
	{
		boolean isToFade = true;
    	ShowLongOperationUI(isToFade);
	}

	public static void ShowLongOperationUI(final boolean isToFade)
	{
		Log.d(TAG, "ShowLongOperationUI");
		
		runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	final Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
            	// The overlay is attached to the activity's top layout, and HideLongOperationUI
            	// hides it again through the same getLongOperationUI object.
            	activity.getLongOperationUI().Show(activity, activity.getTopLayout(), isToFade);
            }
        });
	}
}
