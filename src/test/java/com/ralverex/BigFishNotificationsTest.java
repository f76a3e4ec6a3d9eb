/*
 * Robolectric tests of the bridge between the Big Fish SDK and the native game, run against a
 * started `FriendsActivity`. Each test either posts SDK notifications through `TestGame` or calls
 * `BigFishNativeBridge` directly. It then compares the recorded native calls and the log lines of
 * each tag with expected lists. The log is cleared after start-up, so log comparisons see only
 * lines that the test itself causes, and the activity is closed after each test.
 */
package com.ralverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralverex.bigfish.BigFishNativeBridge;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the SDK's notifications and the native game's calls make of the SDK and the game. */
@RunWith(RobolectricTestRunner.class)
public class BigFishNotificationsTest
{
	private ActivityController<FriendsActivity> _controller;
	
	@Before
	public void StartMainActivity()
	{
		_controller = TestGame.StartMainActivity();
		ShadowLog.clear();
	}
	
	@After
	public void CloseMainActivity()
	{
		TestGame.Close(_controller);
	}
	
	@Test
	public void NotificationsReachTheGame()
	{
		// Eight notifications are posted and seven native calls expected, in posting order. The
		// comparison is exact, so an extra, missing or reordered call fails the test.
		TestGame.Post("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
		TestGame.Post("BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
		TestGame.Post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
		TestGame.Post("BFGSPLASH_NOTIFICATION_COMPLETED", null);
		TestGame.Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", null);
		TestGame.Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);
		TestGame.Post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
		TestGame.Post("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
		assertEquals(Arrays.asList("nativeGameAppStart", "nativeFocusGain", "nativeFocusGain", "nativeOnMainMenuPressed",
				"nativeOnISPlashSubscriptionCompleted", "nativeFocusGain", "nativeFocusGain"), TestGame.NativeCalls());
		
		// The `bfgManager` log must hold this single line. Therefore none of the eight posts above
		// may have started or stopped ads.
		TestGame.Post("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
		assertEquals(Arrays.asList("startAds: 2"), TestGame.Logs("bfgManager"));
		
		// Notifications with a payload pass it on: each controller line ends with the posted text.
		// `containsAll` allows other lines around them.
		TestGame.Post("bfg_app_pause", "paused");
		TestGame.Post("BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", "no content");
		assertTrue(TestGame.Logs("BigFishController").containsAll(Arrays.asList("OnBigFishPause: paused", "OnPlacementContentError: no content")));
	}
	
	@Test
	public void MainMenuStartsAdsOnlyWhenOnline()
	{
		// Appear, disappear, go offline, appear again. Only the first appearance starts ads and
		// the disappearance stops them. The offline appearance logs a failure instead of calling
		// `startAds`, so the manager log holds just two lines.
		BigFishNativeBridge.OnMainMenuAppeared();
		BigFishNativeBridge.OnMainMenuDisappeared();
		TestGame.GoOffline();
		BigFishNativeBridge.OnMainMenuAppeared();
		
		assertEquals(Arrays.asList("startAds: 2", "stopAds"), TestGame.Logs("bfgManager"));
		assertTrue(TestGame.Logs("BigFishController").contains("StartAds failed. IsInternetConnectionPresent is false"));
	}
	
	@Test
	public void AnswersToNativeCode()
	{
		// Version and the two flags come from the build under test: version 1.0, with both the
		// full-game and debug flags false.
		assertEquals("1.0", BigFishNativeBridge.GetGameVersion());
		assertFalse(BigFishNativeBridge.IsFullGame());
		assertFalse(BigFishNativeBridge.IsDebugDefined());
		// The connection answer is read at each call rather than kept. It turns false after
		// `GoOffline` within the same test.
		assertTrue(BigFishNativeBridge.IsInternetConnectionPresent());
		TestGame.GoOffline();
		assertFalse(BigFishNativeBridge.IsInternetConnectionPresent());
	}
	
	@Test
	public void MenuLinksReachTheSdk()
	{
		// Both buttons are offered at first. The assertions at the end check that they are
		// withdrawn once the rate and newsletter actions below have run.
		assertTrue(BigFishNativeBridge.IsCanShowMainMenuRateButton());
		assertTrue(BigFishNativeBridge.IsCanShowNewsletterButton());
		
		BigFishNativeBridge.OnMainMenuGiveFeedback();
		BigFishNativeBridge.OnRateTriggered();
		BigFishNativeBridge.OnRateNowPressed();
		BigFishNativeBridge.OnMoreGamesPressed();
		BigFishNativeBridge.OnPrivacyPolicyPressed();
		BigFishNativeBridge.OnSupportPressed();
		BigFishNativeBridge.OnTermsOfUsePressed();
		BigFishNativeBridge.OnNewsletterPressed();
		
		// Rating actions go to `bfgRating`, link buttons to `bfgManager` and the newsletter to
		// `bfgSplash`, each in call order. The feedback action on its own yields no `bfgManager`
		// line.
		assertEquals(Arrays.asList("mainMenuGiveFeedback: FriendsActivity", "userDidSignificantEvent: FriendsActivity", "mainMenuRateApp"), TestGame.Logs("bfgRating"));
		assertEquals(Arrays.asList("showMoreGames", "showPrivacy", "showSupport", "showTerms"), TestGame.Logs("bfgManager"));
		assertEquals(Arrays.asList("displayNewsletter: FriendsActivity"), TestGame.Logs("bfgSplash"));
		// Once rated and sent, the buttons are no longer offered
		assertFalse(BigFishNativeBridge.IsCanShowMainMenuRateButton());
		assertFalse(BigFishNativeBridge.IsCanShowNewsletterButton());
	}
	
	@Test
	public void GameEventsAreReported()
	{
		// Seven plain events (10 to 16) and eight events with an id (20 to 27) give sixteen
		// reporting lines. So at least one call reports more than one line, and not every line
		// carries the id passed.
		for (int eventId = 10; eventId <= 16; eventId++)
		{
			BigFishNativeBridge.ReportEvent(eventId);
		}
		for (int eventId = 20; eventId <= 27; eventId++)
		{
			BigFishNativeBridge.ReportEventWithID(eventId, "id" + eventId);
		}
		assertEquals(Arrays.asList("logMainMenuShown", "logRateMainMenuCanceled", "logOptionsShown", "logPurchaseMainMenuShown",
				"logPurchaseMainMenuClosed", "logGameCompleted", "logGameHintRequested",
				"logPurchasePayWallShown: id20", "logIAPButtonTapped: 3", "logPurchasePayWallClosed", "logLevelStart: id22",
				"logLevelFinished: id23", "logMiniGameStart: id24", "logMiniGameSkipped: id25", "logMiniGameFinished: id26",
				"logAchievementEarned: id27"), TestGame.Logs("bfgGameReporting"));
		
		// Ids of the other kind are dropped; unknown ids are warned of
		ShadowLog.clear();
		// Each kind ignores the other kind's ids, and 99 belongs to neither. Nothing reaches
		// `bfgGameReporting`. The bridge logs every call, plus a warning only for 99, under both
		// kinds.
		BigFishNativeBridge.ReportEvent(20);
		BigFishNativeBridge.ReportEventWithID(10, "id10");
		BigFishNativeBridge.ReportEvent(99);
		BigFishNativeBridge.ReportEventWithID(99, "id99");
		assertEquals(Arrays.asList(), TestGame.Logs("bfgGameReporting"));
		assertEquals(Arrays.asList("ReportEvent: 20", "ReportEventWithID: 10 id10", "ReportEvent: 99", "ReportEvent doesn't exists with id = 99",
				"ReportEventWithID: 99 id99", "ReportEvent doesn't exists with id = 99"), TestGame.Logs(BigFishNativeBridge.TAG));
	}
}
