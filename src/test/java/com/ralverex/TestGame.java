package com.ralverex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bigfishgames.bfglib.NSNotificationCenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: the host's part in running the main activity, and reading what came out. */
class TestGame
{
	/** Sets a build setting, as a build with another settings file would have it. */
	static void SetPreference(String fieldName, Object value) throws Exception
	{
		Field field = GamePreferences.class.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(FriendsApplication.GetGamePreferences(), value);
	}
	
	/** Creates, starts and resumes the main activity, and lets the SDK's answers arrive. */
	static ActivityController<FriendsActivity> StartMainActivity()
	{
		ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();
		Idle();
		return controller;
	}
	
	/** Closes the main activity; its SDK observers go with it, so the next test's activity is alone. */
	static void Close(ActivityController<FriendsActivity> controller)
	{
		if (controller.get().isDestroyed())
		{
			return;
		}
		controller.pause().stop().destroy();
	}
	
	static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	static void Post(String notificationName, Object object)
	{
		NSNotificationCenter.defaultCenter().postNotificationName(notificationName, object);
	}
	
	static void GoOffline()
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}
	
	/** The messages logged under the tag, in order. */
	static List<String> Logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}
	
	/** What the native game stand-in was told. */
	static List<String> NativeCalls()
	{
		return Logs("NativeGame");
	}
	
	/** "title: message" of the dialog shown last, or null. */
	static String LatestDialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing())
		{
			return null;
		}
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}
	
	/** "title: message" of a dialog made of these strings, as LatestDialog gives it. */
	static String Dialog(int titleId, int messageId)
	{
		return Text(titleId) + ": " + Text(messageId);
	}
	
	static String Text(int stringId)
	{
		return RuntimeEnvironment.getApplication().getString(stringId);
	}
}
