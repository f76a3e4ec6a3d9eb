package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Apart from the other tests: the native game stays purchased for the rest of the JVM. */
@RunWith(RobolectricTestRunner.class)
public class RestoreSuccessTest
{
	@Test
	public void RestoredPurchaseUnlocksTheGameOnce()
	{
		TestGame.StartMainActivity();
		ShadowLog.clear();
		// The store finds the purchase twice
		TestGame.Post("NOTIFICATION_RESTORE_SUCCEEDED", "com.ralverex.friends.fullgame");
		TestGame.Post("NOTIFICATION_RESTORE_SUCCEEDED", "com.ralverex.friends.fullgame");
		TestGame.Post("NOTIFICATION_RESTORE_COMPLETED", null);
		
		assertEquals(Arrays.asList("nativeIsPurchased", "nativeOnPurchaseCompleted", "nativeFocusGain", "nativeIsPurchased", "nativeFocusGain"), TestGame.NativeCalls());
		assertTrue(TestGame.Logs("BigFishPurchaseController").contains("OnRestoreCompleted: 2"));
		// Not asked for by the player, so no dialog
		assertNull(TestGame.LatestDialog());
	}
}
