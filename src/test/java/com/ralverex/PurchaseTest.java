/*
 * Drives the full-game purchase and restore of FriendsActivity through the bridge calls that the
 * player's taps make and through store notifications, against the stub store, which never pays.
 * Each test then checks the dialog shown, the spinner, the SDK and reporting log lines, and the
 * native calls. Every test keeps its activity in _controller, and CloseMainActivity tears that
 * activity down after each test, so the next activity's observers are alone on the shared
 * notification center. Logs are cleared after start-up, so assertions see only what the test's own
 * step caused.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bigfishgames.bfglib.bfgSettings;
import com.ralverex.bigfish.BigFishController;
import com.ralverex.bigfish.BigFishNativeBridge;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Hashtable;

import org.cocos2dx.lib.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The full-game purchase and its restore, where the store answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/**
	 * The stub store can begin a purchase only for a product whose information it was asked for,
	 * and start-up asks only for this id, as BillingFollowsTheTrialGamesActivity shows.
	 */
	private static final String PRODUCT_ID = "com.ralverex.friends.fullgame";
	
	/**
	 * JUnit makes a new instance for each test, so this never carries over from one test to the
	 * next.
	 */
	private ActivityController<FriendsActivity> _controller;
	
	@After
	public void CloseMainActivity()
	{
		TestGame.Close(_controller);
	}
	
	private void StartMainActivity()
	{
		_controller = TestGame.StartMainActivity();
		// Drops the start-up lines (service setup, product information, silent restore), so Logs
		// returns only what the test itself causes.
		ShadowLog.clear();
	}
	
	private boolean IsSpinnerShown()
	{
		return _controller.get().getLongOperationUI().IsVisible();
	}
	
	@Test
	public void UnpaidPurchaseFails()
	{
		StartMainActivity();
		BigFishNativeBridge.OnUnlockNowPressed();
		assertEquals(Arrays.asList("logIAPButtonTapped: 0"), TestGame.Logs("bfgGameReporting"));
		assertTrue(TestGame.Logs("bfgPurchase").contains("beginPurchase: " + PRODUCT_ID));
		// The spinner is still up because the stub store's failure is only queued on the main
		// looper until Idle runs it.
		assertTrue(IsSpinnerShown());
		
		TestGame.Idle();
		assertEquals(TestGame.Dialog(R.string.BFG_PURCHASE_ERROR, R.string.BFG_PURCHASE_FAILED), TestGame.LatestDialog());
		assertEquals(Arrays.asList("nativeIsPurchased", "nativeOnPurchaseFailed"), TestGame.NativeCalls());
		
		// A later failure that the player did not start shows nothing
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The stub center delivers on the posting thread, so this runs at once and the assertion
		// needs no Idle.
		TestGame.Post("NOTIFICATION_PURCHASE_FAILED", PRODUCT_ID);
		assertNull(TestGame.LatestDialog());
	}
	
	@Test
	public void OfflinePurchaseAsksForAConnection()
	{
		StartMainActivity();
		// With no active network the reachability status is 0, so the tap gets the connection
		// dialog and beginPurchase is never reached.
		TestGame.GoOffline();
		BigFishNativeBridge.OnUnlockNowPressed();
		
		assertEquals(TestGame.Dialog(R.string.no_connection_title, R.string.no_connection), TestGame.LatestDialog());
		assertFalse(TestGame.Logs("bfgPurchase").contains("beginPurchase: " + PRODUCT_ID));
	}
	
	@Test
	public void PurchaseBeforeBillingIsReadyIsRetriedOnceAfterEightSeconds()
	{
		// The activity is shown, but billing has not started yet
		_controller = Robolectric.buildActivity(FriendsActivity.class).create().visible();
		BigFishNativeBridge.OnUnlockNowPressed();
		assertNull(TestGame.LatestDialog());
		assertTrue(IsSpinnerShown());
		
		// 7999 ms, then 1 ms more, pins the retry to exactly 8000 ms: a millisecond early still
		// shows no dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
		assertNull(TestGame.LatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(TestGame.Dialog(R.string.BFG_PURCHASE_ERROR, R.string.BFG_INAPP_NOT_ALLOWED), TestGame.LatestDialog());
		
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Ten more seconds bring no new dialog, and the spinner is gone, so the retry happens only
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(TestGame.LatestDialog());
		assertFalse(IsSpinnerShown());
	}
	
	@Test
	public void PlacementPurchaseOfAnotherProductCannotStartOrUnlock()
	{
		StartMainActivity();
		Hashtable<String, Object> placement = new Hashtable<String, Object>();
		placement.put("purchaseProductID", "com.example.other");
		TestGame.Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", placement);
		// A placement purchase is still reported as a tap, with 0 as for the unlock button.
		assertEquals(Arrays.asList("logIAPButtonTapped: 0"), TestGame.Logs("bfgGameReporting"));
		assertEquals(TestGame.Dialog(R.string.BFG_PURCHASE_ERROR, R.string.BFG_INAPP_NOT_ALLOWED), TestGame.LatestDialog());
		
		// A success for the other product must still reach native code as a failure and never as a
		// completion.
		TestGame.Post("NOTIFICATION_PURCHASE_SUCCEEDED", "com.example.other");
		assertTrue(TestGame.NativeCalls().contains("nativeOnPurchaseFailed"));
		assertFalse(TestGame.NativeCalls().contains("nativeOnPurchaseCompleted"));
	}
	
	@Test
	public void AmazonShowsNoPurchaseDialogs() throws Exception
	{
		StartMainActivity();
		// The test edits the loaded settings object in place, so it relies on start-up having
		// already read the settings file into sSettings.
		Field settingsField = bfgSettings.class.getDeclaredField("sSettings");
		settingsField.setAccessible(true);
		JSONObject settings = (JSONObject) settingsField.get(null);
		settings.put("app_store", "amazon");
		try
		{
			BigFishNativeBridge.OnUnlockNowPressed();
			TestGame.Idle();
			assertTrue(TestGame.NativeCalls().contains("nativeOnPurchaseFailed"));
			assertNull(TestGame.LatestDialog());
		}
		finally
		{
			// sSettings is static and outlives this test, so without this removal later tests in
			// the same JVM would see the amazon store.
			settings.remove("app_store");
		}
	}
	
	@Test
	public void RestoreIsAskedOfTheStore()
	{
		// After product information, a silent restore, reported as no tap
		_controller = TestGame.StartMainActivity();
		assertTrue(TestGame.Logs("bfgPurchase").contains("restorePurchase"));
		// The number is the count of restored purchases: the stub's restore completes with nothing
		// found, giving 0, while two restore successes give 2 in RestoreSuccessTest.
		assertTrue(TestGame.Logs("BigFishPurchaseController").contains("OnRestoreCompleted: 0"));
		assertFalse(TestGame.Logs("bfgGameReporting").contains("logIAPButtonTapped: 1"));
		
		ShadowLog.clear();
		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		assertEquals(Arrays.asList("logIAPButtonTapped: 1"), TestGame.Logs("bfgGameReporting"));
		assertEquals(Arrays.asList("restorePurchase"), TestGame.Logs("bfgPurchase"));
		
		// This is the name the stub store itself posts for a restore while the service is not in
		// use, also with a null object.
		TestGame.Post("NOTIFICATION_RESTORE_FAILED", null);
		assertEquals(TestGame.Dialog(R.string.BFG_PURCHASE_ERROR, R.string.BFG_PURCHASE_FAILED), TestGame.LatestDialog());
		
		// Offline, nothing is asked
		ShadowLog.clear();
		TestGame.GoOffline();
		BigFishNativeBridge.OnAlreadyPurchasedPressed();
		// Offline, not even restorePurchase is called, so the store log stays empty.
		assertEquals(Arrays.asList(), TestGame.Logs("bfgPurchase"));
	}
	
	@Test
	public void BillingFollowsTheTrialGamesActivity()
	{
		_controller = TestGame.StartMainActivity();
		Intent storeIntent = new Intent("store");
		_controller.get().startActivityForResult(storeIntent, 42);
		// RESULT_OK is -1, which gives the logged "handleActivityResult: 42 -1".
		shadowOf(_controller.get()).receiveResult(storeIntent, Activity.RESULT_OK, null);
		// Closed here so that the stop and cleanup lines appear; the later Close in
		// CloseMainActivity then returns early, since the activity is already destroyed.
		TestGame.Close(_controller);
		
		assertEquals(Arrays.asList("setupService", "startUsingService", "acquireProductInformation: " + PRODUCT_ID, "resumeUsingService",
				"restorePurchase", "handleActivityResult: 42 -1", "stopUsingService", "cleanupService"), TestGame.Logs("bfgPurchase"));
		// The stub store always returns false from handleActivityResult, so the controller logs
		// the result as not handled.
		assertTrue(TestGame.Logs("BigFishPurchaseController").contains("handleActivityResult not handled"));
	}
	
	@Test
	public void FullGameHasNoBilling() throws Exception
	{
		// Set before the activity is built, so the start-up sees a full game and sets up no
		// billing at all.
		TestGame.SetPreference("_isFullGame", true);
		_controller = TestGame.StartMainActivity();
		
		assertNull(BigFishController.GetInstance().GetPurchaseController());
		assertEquals(Arrays.asList(), TestGame.Logs("bfgPurchase"));
	}
}
