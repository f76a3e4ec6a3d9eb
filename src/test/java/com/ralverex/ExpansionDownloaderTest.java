/*
 * Robolectric tests of the expansion-file downloader activity. They cover what it shows for each
 * download state, how it scales progress for the bar, and how it checks a finished OBB main file
 * before opening the game. Tests start the activity and its downloader service by hand, write the
 * OBB file as a zip of stored text entries, then feed state changes straight into the activity.
 * Validation runs as an `AsyncTask`, so tests pick its executor: run at once, or held back so the
 * activity can be closed first.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.ralverex.expansion.ExpansionDownloaderActivity;
import com.ralverex.expansion.ExpansionDownloaderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest
{
	private ExpansionDownloaderActivity _activity;
	
	/**
	 * Opens the downloader activity with no OBB file. Android's part: it runs the service that the
	 * activity started and connects the activity's binding to it.
	 */
	private ActivityController<ExpansionDownloaderActivity> StartDownloaderActivity()
	{
		// Only `create` runs first, because that is where the activity starts the service. Start
		// and resume come after the binding below is registered, so the activity's bind finds the
		// service.
		ActivityController<ExpansionDownloaderActivity> controller = Robolectric.buildActivity(ExpansionDownloaderActivity.class).create();
		Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ExpansionDownloaderService.class.getName(), serviceIntent.getComponent().getClassName());
		// `startCommand(0, 1)` passes no flags and start id 1, as for a first start.
		ExpansionDownloaderService service = Robolectric.buildService(ExpansionDownloaderService.class, serviceIntent).create().startCommand(0, 1).get();
		// Maps the service's component to its binder, so the activity's `bindService` call is
		// connected to this service instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.onBind(serviceIntent));
		controller.start().resume();
		TestGame.Idle();
		_activity = controller.get();
		return controller;
	}
	
	private String Status()
	{
		return ((TextView) _activity.findViewById(R.id.labStatus)).getText().toString();
	}
	
	private int DownloaderLayoutVisibility()
	{
		return _activity.findViewById(R.id.layoutDownloader).getVisibility();
	}
	
	private ProgressBar Bar()
	{
		return (ProgressBar) _activity.findViewById(R.id.progressBar);
	}
	
	/** Writes the OBB main file as a zip, as the downloader would leave it. */
	private File WriteObbZip(String... contents) throws Exception
	{
		// Size 0 creates an empty file at the configured path, which the zip then overwrites. The
		// size preference is set to the zip's real length afterwards, so the size check passes.
		File obb = GameStart.DeliverObbMainFile(0);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
		{
			// Uncompressed, so that the entries' bytes stand in the file as they are
			zip.setLevel(Deflater.NO_COMPRESSION);
			for (int i = 0; i < contents.length; i++)
			{
				zip.putNextEntry(new ZipEntry("data/file" + i + ".txt"));
				zip.write(contents[i].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		TestGame.SetPreference("_obbMainSize", obb.length());
		return obb;
	}
	
	/** The downloader reports the download complete; the check runs and its result is shown. */
	private void CompleteDownload()
	{
		// Running `AsyncTask` work inline makes validation finish inside `onDownloadStateChanged`.
		// `Idle` then delivers its result to the main thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		_activity.onDownloadStateChanged(5);
		TestGame.Idle();
	}
	
	@Test
	public void DownloadWithoutObbFileShowsTheLicenceRefusal()
	{
		StartDownloaderActivity();
		
		// Failure states show their text plus the state's constant name on a second line, and the
		// progress layout is hidden.
		assertEquals(TestGame.Text(R.string.state_failed_unlicensed) + "\n(STATE_FAILED_UNLICENSED)", Status());
		assertEquals(View.GONE, DownloaderLayoutVisibility());
	}
	
	@Test
	public void NoPossibleDownloadShowsUpdateError()
	{
		// The downloader can't read the package, so no download can start
		ActivityController<ExpansionDownloaderActivity> controller = Robolectric.buildActivity(ExpansionDownloaderActivity.class);
		// Removing the app's own package before create leaves the downloader unable to read it.
		// The activity then shows a fixed error text instead of starting a download.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.ralverex.friends");
		_activity = controller.create().get();
		
		assertEquals("Error. Please update game to the succeeding version", Status());
	}
	
	@Test
	public void CompletedDownloadIsValidatedAndOpensTheMainActivity() throws Exception
	{
		StartDownloaderActivity();
		WriteObbZip("level one", "level two");
		CompleteDownload();
		
		// A passed check shows the completion text, opens `FriendsActivity` and finishes the
		// downloader activity.
		assertEquals(TestGame.Text(R.string.text_validation_complete), Status());
		assertEquals(FriendsActivity.class.getName(), shadowOf(_activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(_activity.isFinishing());
	}
	
	@Test
	public void DamagedOrMissingObbFileFailsValidation() throws Exception
	{
		StartDownloaderActivity();
		File obb = WriteObbZip("level one", "level two");
		// One byte of the second entry's stored data changes, so its CRC no longer matches
		byte[] bytes = java.nio.file.Files.readAllBytes(obb.toPath());
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset. With
		// no compression the entry text is stored as is and can be found this way.
		int offset = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("level two");
		try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
		{
			file.seek(offset);
			// Replacing 'l' with 'L' changes the data but not the length. So the size check still
			// passes and only the CRC check fails.
			file.write('L');
		}
		CompleteDownload();
		assertEquals(TestGame.Text(R.string.text_validation_failed), Status());
		
		// A file of another size than the settings say is not checked at all
		TestGame.SetPreference("_obbMainSize", obb.length() + 1);
		// State 4 comes first because a repeated state is ignored. Without it, the completion
		// reported next would not trigger a new check.
		_activity.onDownloadStateChanged(4);
		CompleteDownload();
		assertEquals(TestGame.Text(R.string.text_validation_failed), Status());
		// The failed check keeps the file where it was and starts no activity.
		assertTrue(obb.exists());
		assertEquals(null, shadowOf(_activity).getNextStartedActivity());
	}
	
	@Test
	public void ClosingTheActivityDuringValidationOpensNothing() throws Exception
	{
		ActivityController<ExpansionDownloaderActivity> controller = StartDownloaderActivity();
		WriteObbZip("level one", "level two");
		List<Runnable> background = new ArrayList<>();
		// Queued instead of run, validation is still pending when the activity is destroyed.
		// Running it afterwards shows that a late result marks validation failed and opens
		// nothing.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		_activity.onDownloadStateChanged(5);
		controller.pause().stop().destroy();
		background.get(0).run();
		TestGame.Idle();
		
		assertEquals(TestGame.Text(R.string.text_validation_failed), Status());
		assertEquals(null, shadowOf(_activity).getNextStartedActivity());
	}
	
	@Test
	public void DownloadStatesSetTheStatusLayoutAndBar()
	{
		StartDownloaderActivity();
		
		// The connecting state shows an indeterminate bar; the downloading state switches to a
		// measured bar. The canceled state is a failure, so the layout is hidden.
		_activity.onDownloadStateChanged(3);
		assertEquals(TestGame.Text(R.string.state_connecting), Status());
		assertEquals(View.VISIBLE, DownloaderLayoutVisibility());
		assertTrue(Bar().isIndeterminate());
		
		_activity.onDownloadStateChanged(4);
		assertEquals(TestGame.Text(R.string.state_downloading), Status());
		assertFalse(Bar().isIndeterminate());
		
		_activity.onDownloadStateChanged(18);
		assertEquals(TestGame.Text(R.string.state_failed_canceled) + "\n(STATE_FAILED_CANCELED)", Status());
		assertEquals(View.GONE, DownloaderLayoutVisibility());
		
		// A repeated state changes nothing
		((TextView) _activity.findViewById(R.id.labStatus)).setText("unchanged");
		_activity.onDownloadStateChanged(18);
		assertEquals("unchanged", Status());
		
		// Bytes are shifted by 8 to fit the bar; the percent uses the bytes themselves
		_activity.onDownloadProgress(new DownloadProgressInfo(3000000000L, 750000000L, 0, 0));
		// `ProgressBar` takes ints and 3000000000 exceeds `Integer.MAX_VALUE`. 3000000000 >> 8 =
		// 11718750 and 750000000 >> 8 = 2929687 (the .5 is dropped). 750000000 / 3000000000 gives
		// 25%. In MB of 1048576 bytes, 750000000 is 715.26 and 3000000000 is 2861.02.
		assertEquals(11718750, Bar().getMax());
		assertEquals(2929687, Bar().getProgress());
		assertEquals("25%", ((TextView) _activity.findViewById(R.id.labProgressRight)).getText().toString());
		assertEquals("715.26MB / 2861.02MB", ((TextView) _activity.findViewById(R.id.labProgressLeft)).getText().toString());
	}
}
