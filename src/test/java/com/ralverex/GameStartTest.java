/*
 * Robolectric tests of start-up. They follow the path from the launcher through the OBB check into
 * `FriendsActivity`, check where the OBB main file lives, and check the launcher's direct path
 * when no OBB file is used. Starting the game installs HockeyApp's crash handler as the thread
 * default, so the earlier handler is put back after each test.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.ralverex.expansion.ExpansionFileController;

import java.util.Arrays;

import net.hockeyapp.android.ExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest
{
	/**
	 * Captured when the test instance is built, before the test runs, so `RestoreCrashHandler` can
	 * restore it.
	 */
	private final Thread.UncaughtExceptionHandler _defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	@After
	public void RestoreCrashHandler()
	{
		Thread.setDefaultUncaughtExceptionHandler(_defaultHandler);
	}
	
	@Test
	public void StartWithObbFileReachesNativeGameStart() throws Exception
	{
		// `StartGame` delivers an OBB file of the configured size and follows each started
		// activity, returning the last one started.
		Activity activity = GameStart.StartGame();
		
		assertEquals(Arrays.asList("IsExpansionFileDelivered = true", "IsExpansionFileDelivered = true"), TestGame.Logs("ExpansionFileController"));
		assertEquals(FriendsActivity.class, activity.getClass());
		assertTrue(TestGame.Logs("bfgManager").contains("initializeWithActivity: FriendsActivity"));
		assertEquals("OnColdStart", TestGame.Logs("BigFishController").get(0));
		// Both the SDK's cold start and the native start come first in their lists, ahead of any
		// other call the start-up makes.
		assertEquals("nativeGameAppStart", TestGame.NativeCalls().get(0));
		// HockeyApp's crash reporting was registered when the activity resumed
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
	}
	
	@Test
	public void MainExpansionFilePathIsInTheObbFolder()
	{
		// The name follows the expansion-file pattern main.<version code>.<package>.obb under the
		// external obb folder. Here the version code is 1.
		String expected = Environment.getExternalStorageDirectory() + "/Android/obb/com.ralverex.friends/main.1.com.ralverex.friends.obb";
		assertEquals(expected, ExpansionFileController.GetMainExpansionFilePath(RuntimeEnvironment.getApplication()));
	}
	
	@Test
	public void SplashWithoutObbFileOpensTheMainActivity() throws Exception
	{
		// With the OBB setting off, the launcher opens `FriendsActivity` at once and finishes,
		// never reaching the downloader.
		TestGame.SetPreference("_isUseObbMainFile", false);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		
		assertEquals(FriendsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
