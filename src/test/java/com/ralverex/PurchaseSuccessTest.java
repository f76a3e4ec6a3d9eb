package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Arrays;

import org.cocos2dx.lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Apart from the other tests: the native game stays purchased for the rest of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSuccessTest
{
	@Test
	public void PaidPurchaseUnlocksTheGame()
	{
		TestGame.StartMainActivity();
		ShadowLog.clear();
		BigFishNativeBridge.OnUnlockNowPressed();
		// The store answers paid
		TestGame.Post("NOTIFICATION_PURCHASE_SUCCEEDED", "com.ralverex.friends.fullgame");
		
		assertEquals(TestGame.Dialog(R.string.BFG_SUCCESS, R.string.BFG_PURCHASE_COMPLETE), TestGame.LatestDialog());
		assertEquals(Arrays.asList("nativeIsPurchased", "nativeIsPurchased", "nativeOnPurchaseCompleted", "nativeFocusGain"), TestGame.NativeCalls());
		
		// The store's late failure was not started by the player, so it shows nothing
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		TestGame.Idle();
		assertNull(TestGame.LatestDialog());
		
		// Already purchased: another tap asks nothing of the store
		ShadowLog.clear();
		BigFishNativeBridge.OnUnlockNowPressed();
		assertEquals(Arrays.asList("logIAPButtonTapped: 0"), TestGame.Logs("bfgGameReporting"));
		assertFalse(TestGame.Logs("bfgPurchase").contains("beginPurchase: com.ralverex.friends.fullgame"));
	}
}
