/*
 * Robolectric tests of what the native game asks of the game view, run against a started
 * `FriendsActivity`. They cover saving a wallpaper into the media store, limiting keyboard input,
 * and showing, animating and hiding the loading overlay. Overlay timing is driven by advancing the
 * main looper by set amounts. The frame tests sleep as well, since frame steps follow elapsed real
 * time.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.graphics.ImageAnimationUpdater;
import com.ralverex.graphics.ImageHelper;
import com.ralverex.graphics.PointInt;
import com.ralverex.longoperation.LongOperationUserInterface;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** What the native game asks of the game's view: wallpapers, keyboard input, the loading overlay. */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest
{
	private ActivityController<FriendsActivity> _controller;
	private FriendsActivity _activity;
	
	/** The host's media store: it takes each inserted picture as picture 1. */
	public static class MediaStoreProvider extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 1; }
		public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
		public String getType(Uri uri) { return "image/jpeg"; }
	}
	
	@Before
	public void StartMainActivity()
	{
		_controller = TestGame.StartMainActivity();
		_activity = _controller.get();
	}
	
	@After
	public void CloseMainActivity()
	{
		// Hidden without a fade, so no fade is still pending when the activity closes.
		_activity.getLongOperationUI().Hide(false);
		TestGame.Close(_controller);
	}
	
	private static void IdleFor(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
	
	@Test
	public void WallpaperIsSavedToTheMediaStore()
	{
		// An 8x8 bitmap compressed to JPEG gives real JPEG bytes to pass to the bridge.
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		
		// No media store on the device
		BigFishNativeBridge.SaveWallpaperJpg(jpg.toByteArray());
		// With no provider for the media authority, the save fails and an error dialog is shown.
		assertEquals(TestGame.Dialog(R.string.BFG_ERROR, R.string.CE_SET_WALLPAPER_SAVE_SUCCESS_NOT), TestGame.LatestDialog());
		
		// Registering the provider under authority media lets the same call succeed.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(_activity.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), saved);
		BigFishNativeBridge.SaveWallpaperJpg(jpg.toByteArray());
		assertEquals(TestGame.Dialog(R.string.BFG_SUCCESS, R.string.CE_SET_WALLPAPER_SAVE_SUCCESS), TestGame.LatestDialog());
		// Non-empty output shows that the bytes were written to the inserted picture.
		assertTrue(saved.size() > 0);
	}
	
	@Test
	public void KeyboardInputIsLimited()
	{
		EditText editText = _activity.getGLSurfaceView().getCocos2dxEditText();
		// Max length 5 with letters and digits only: "ab-c d!12345" loses '-', ' ' and '!' to
		// become "abcd12345". The length filter then keeps "abcd1".
		BigFishNativeBridge.SetKeyboardProperties(5, true);
		editText.setText("ab-c d!12345");
		assertEquals("abcd1", editText.getText().toString());
		
		// Without the letters-and-digits filter every character counts, so the first 3 of "ab-c d"
		// are "ab-".
		BigFishNativeBridge.SetKeyboardProperties(3, false);
		editText.setText("ab-c d");
		assertEquals("ab-", editText.getText().toString());
	}
	
	@Test
	public void LoadingOverlayShowsCentredAnimatesAndFades() throws Exception
	{
		BigFishNativeBridge.ShowLongOperationUI();
		IdleFor(20);
		LongOperationUserInterface overlayUI = _activity.getLongOperationUI();
		// The overlay is expected at index 2, after the top layout's first two children.
		View overlay = _activity.getTopLayout().getChildAt(2);
		ImageView imageTop = (ImageView) overlay.findViewById(R.id.imageTop);
		assertTrue(overlayUI.IsVisible());
		
		// The 400x300 image is scaled to the screen's height against 768 pixels, and centred
		FrameLayout.LayoutParams main = (FrameLayout.LayoutParams) overlay.findViewById(R.id.imageMain).getLayoutParams();
		// For example, an overlay 1536 pixels high gives a scale of 2 and a width of 800. On a
		// 2048-wide overlay that leaves a left margin of (2048 - 800) / 2 = 624.
		int width = (int) (400 * (overlay.getHeight() / 768f));
		assertTrue(width > 0);
		assertEquals(width, main.width);
		assertEquals((overlay.getWidth() - width) / 2, main.leftMargin);
		
		// The animation frames arrive asynchronously. This polls up to 100 times, 20 ms apart (2 s
		// in all), until the top image has a drawable.
		for (int i = 0; i < 100 && imageTop.getDrawable() == null; i++)
		{
			Thread.sleep(20);
			TestGame.Idle();
		}
		assertNotNull(imageTop.getDrawable());
		
		// Hiding fades out: the overlay stays visible right after the call and is gone after 400
		// ms of looper time.
		BigFishNativeBridge.HideLongOperationUI();
		assertTrue(overlayUI.IsVisible());
		IdleFor(400);
		assertFalse(overlayUI.IsVisible());
	}
	
	@Test
	public void OverlayHidesAtOnceOrAfterItsFadeUnlessShownAgain()
	{
		LongOperationUserInterface overlayUI = _activity.getLongOperationUI();
		// Shown and hidden without a fade, the overlay is gone at once.
		overlayUI.Show(_activity, _activity.getTopLayout(), false);
		IdleFor(20);
		overlayUI.Hide(false);
		assertFalse(overlayUI.IsVisible());
		
		overlayUI.Show(_activity, _activity.getTopLayout(), true);
		// `Show` comes again 200 ms into the fade-out. The later `Show` wins, and the overlay is
		// still visible after the fade would have ended.
		overlayUI.Hide(true);
		IdleFor(200);
		overlayUI.Show(_activity, _activity.getTopLayout(), true);
		IdleFor(400);
		assertTrue(overlayUI.IsVisible());
	}
	
	@Test
	public void AnimationStepsByElapsedTimeCappedAt100Milliseconds() throws Exception
	{
		ImageView view = new ImageView(_activity);
		List<Drawable> frames = Arrays.<Drawable>asList(new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3));
		// 10 fps: a frame lasts 101 ms
		ImageAnimationUpdater updater = new ImageAnimationUpdater(view, frames, 3, 10);
		updater.Update();
		
		// Each pause of 120 ms counts as 100 ms; the rest carries over to the next step
		Drawable[] expected = { null, frames.get(1), frames.get(2), frames.get(0) };
		// Trace with a 101 ms frame: 100 counted, no step, still null. Then 200, step to frame 1
		// with 99 left. Then 199, frame 2 with 98 left. Then 198, wrapping to frame 0 with 97
		// left.
		for (Drawable frame : expected)
		{
			Thread.sleep(120);
			updater.Update();
			assertSame(frame, view.getDrawable());
		}
	}
	
	@Test
	public void SpriteSheetIsCutRowByRow()
	{
		PointInt frameSize = new PointInt(64, 64);
		List<Drawable> frames = ImageHelper.CreateFrames(_activity, R.drawable.loading_animation, frameSize, null);
		// The sheet holds eight 64x64 frames.
		assertEquals(8, frames.size());
		// Frame 5 is the second of the second row: the sixth colour of the placeholder sheet
		Bitmap frame = ((BitmapDrawable) frames.get(5)).getBitmap();
		assertEquals(64, frame.getWidth());
		assertEquals(0xFF3C5AE6, frame.getPixel(32, 32));
		
		// Passing `PointInt(2, 1)` as the last argument yields 2 frames instead of 8.
		assertEquals(2, ImageHelper.CreateFrames(_activity, R.drawable.loading_animation, frameSize, new PointInt(2, 1)).size());
	}
}
