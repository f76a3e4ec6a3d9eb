package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralverex.expansion.ExpansionFileController;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (mvn -B test -Dtest=GameStart): does Android's part in starting the game and
 * prints the log. The store has delivered the OBB main file; Android starts the launcher and
 * each activity that is started after it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/** Puts the OBB main file of the configured name and size in place, as the store would. */
	static File DeliverObbMainFile(long size) throws Exception
	{
		File obb = new File(ExpansionFileController.GetMainExpansionFilePath(RuntimeEnvironment.getApplication()));
		obb.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
		{
			file.setLength(size);
		}
		return obb;
	}
	
	/** Starts each activity that was asked for, one second apart, and returns the last. */
	static Activity FollowStartedActivities(Activity activity) throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			Class<? extends Activity> activityClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(activityClass, next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return activity;
	}
	
	static Activity StartGame() throws Exception
	{
		DeliverObbMainFile(FriendsApplication.GetGamePreferences().GetObbMainSize());
		return FollowStartedActivities(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}
	
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		StartGame();
	}
}
