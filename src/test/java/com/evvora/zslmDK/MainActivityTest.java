/*
 * Checks the bridge that the game calls on MainActivity, with Robolectric running the framework.
 * Each test starts from a fresh activity built in launch(). Tests read the same ZSLM preferences
 * that the bridge writes and NotificationService reads. They see the game side only through the
 * log lines that UnityPlayer.UnitySendMessage writes, which sent() collects. Work the bridge posts
 * to the main thread runs when the main looper is idled. NotificationService runs in real time, so
 * its tests sleep or poll with await.
 */
package com.evvora.zslmDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity game;
	private SharedPreferences prefs;
	private NotificationManager manager;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		prefs = game.getSharedPreferences("ZSLM", Context.MODE_PRIVATE);
		manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** What reached the game through the Unity stand-in. */
	private List<String> sent() {
		List<String> messages = new ArrayList<>();
		// Cuts the 17-character "UnitySendMessage " prefix, so an entry reads
		// object.method(param), e.g. Main Camera.LoginFail(User cancelled login).
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("UnitySendMessage ")) messages.add(item.msg.substring(17));
		return messages;
	}

	/** Lets the main thread run what the bridge posted, and returns the screen it opened. */
	private Intent opened() {
		shadowOf(Looper.getMainLooper()).idle();
		// Removes the oldest recorded start from the queue, so a second call returns the next
		// screen, or null when none was started.
		return shadowOf(game).getNextStartedActivity();
	}

	private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms, at most 100 times (about five seconds), then asserts once more so
		// that a timeout fails as an assertion.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void launchKeepsScreenOnStartsServiceAndInitialisesPlatform() {
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// setup() has already started NotificationService, so its intent is first in the queue.
		assertEquals(NotificationService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
		DkPlatformSettings settings = DkPlatform.settings;
		assertEquals("YOUR_APP_ID", settings.appid);
		assertEquals("YOUR_APP_KEY", settings.appkey);
		assertEquals(DkPlatformSettings.GameCategory.ONLINE_Game, settings.gameCategory);
		assertEquals(DkPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE, settings.orient);
		assertNotNull(DkPlatform.suspendWindowCallBack);

		// Destroying the activity passes through DkPlatform.destroy, which clears the settings
		// that init stored.
		controller.pause().stop().destroy();
		assertNull(DkPlatform.settings);
	}

	@Test
	public void startMarksActiveAndClearsNotificationsStopMarksInactive() {
		assertTrue(prefs.getBoolean("active", false));
		assertTrue(prefs.getBoolean("refresh_push", false));
		controller.pause().stop();
		assertFalse(prefs.getBoolean("active", true));

		// This notification is posted while the game is away, and restarting must cancel it.
		manager.notify(1, new Notification());
		controller.start();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void serviceInBackgroundPostsDuePushesOnce() throws Exception {
		Robolectric.buildService(NotificationService.class, shadowOf(game).getNextStartedService()).create();
		controller.pause().stop();
		Thread.sleep(1500); // the service polls before the game has stored any push
		long now = System.currentTimeMillis() / 1000;
		// A push_count of 3 makes the service read slots 0, 1 and 2. Slot 0 is due and has text,
		// so it is posted. Slot 1 is an hour ahead, so it stays. Slot 2 is due but has an empty
		// text, so it is removed without a notification.
		game.SetSharedPreferences("push_count", "3");
		game.SetSharedPreferences("title", "Energy");
		game.SetSharedPreferences("time0", String.valueOf(now - 5));
		game.SetSharedPreferences("desc0", "Energy is full");
		game.SetSharedPreferences("time1", String.valueOf(now + 3600));
		game.SetSharedPreferences("desc1", "Later");
		game.SetSharedPreferences("time2", String.valueOf(now - 5));
		game.SetSharedPreferences("desc2", "");

		await(() -> !prefs.contains("time0") && !prefs.contains("time2"));
		assertTrue(prefs.contains("time1"));
		// Exactly one notification shows that the blank slot 2 posted nothing.
		assertEquals(1, shadowOf(manager).size());
		Notification push = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Energy", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Energy is full", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.app_icon, push.icon);
		assertTrue((push.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// Tapping the push reopens the game's activity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
		// No entry logged under the Unity tag may mention an exception while these values were
		// read.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().noneMatch(item -> item.msg.contains("Exception")));
	}

	@Test
	public void serviceClearsNotificationsWhileActiveAndWaitsForFirstStart() throws Exception {
		// Clears the active flag that launch wrote, so the service sees a game that has never
		// started.
		prefs.edit().clear().commit();
		prefs.edit().putString("push_count", "1").putString("desc0", "Due").putString("time0", "1").commit();
		Robolectric.buildService(NotificationService.class).create();
		Thread.sleep(1500);
		// time0 is long past, yet it survives while active is absent.
		assertTrue(prefs.contains("time0"));

		manager.notify(1, new Notification());
		// Once the game is marked active, the service cancels notifications instead of posting.
		prefs.edit().putBoolean("active", true).commit();
		await(() -> shadowOf(manager).size() == 0);
	}

	@Test
	public void loginSendsSessionAndKeepsUidOrReportsFailure() {
		game.SdkLogin();
		Intent login = opened();
		assertEquals(DKContainerActivity.class.getName(), login.getComponent().getClassName());
		// A function code of 1001 marks the sign-in screen.
		assertEquals(1001, login.getIntExtra("function_code", 0));
		Robolectric.buildActivity(DKContainerActivity.class, login).setup();
		// The sign-in screen answers state 1021 at once, which the bridge turns into LoginSuccess.
		assertTrue(sent().get(0).startsWith("Main Camera.LoginSuccess("));
		assertEquals(DkPlatform.userId, game.SdkUid());

		// State 1106 becomes LoginFail and state 1004 becomes LoginOutSuccess. Text that is not
		// JSON sends nothing, which is why the count stays at three.
		DkPlatform.screenCallBack.onResponse("{\"state_code\":1106}");
		DkPlatform.screenCallBack.onResponse("{\"state_code\":1004}");
		DkPlatform.screenCallBack.onResponse("not json");
		assertEquals("Main Camera.LoginFail(User cancelled login)", sent().get(1));
		assertEquals("Main Camera.LoginOutSuccess(User login status invalid)", sent().get(2));
		assertEquals(3, sent().size());

		game.SdkLogOut();
		// Logout is posted, so idling is needed before userId is cleared.
		opened();
		assertNull(DkPlatform.userId);
	}

	@Test
	public void payOpensPayCentreWithOrderAndReportsResult() {
		game.SdkPay("order-7", 6, "Gems", "server-2");
		Intent pay = opened();
		assertEquals(DKPaycenterActivity.class.getName(), pay.getComponent().getClassName());
		Bundle extras = pay.getExtras();
		assertEquals(2001, extras.getInt("function_code"));
		// The amount, the ratio and the ids are all passed as strings. The server id goes into
		// cp_pay_desc and the item name into cp_gamebi_name.
		assertEquals("6", extras.getString("cp_amount"));
		assertEquals("1", extras.getString("cp_exchange_ratio"));
		assertEquals("order-7", extras.getString("cp_order_id"));
		assertEquals("server-2", extras.getString("cp_pay_desc"));
		assertEquals("Gems", extras.getString("cp_gamebi_name"));
		Robolectric.buildActivity(DKPaycenterActivity.class, pay).setup();
		// The pay centre answers state -1, which the bridge reports as PayFail().
		assertEquals("Main Camera.PayFail()", sent().get(0));

		DkPlatform.screenCallBack.onResponse("{\"state_code\":0,\"message\":\"paid\"}");
		DkPlatform.screenCallBack.onResponse("{\"state_code\":0}");
		assertEquals("Main Camera.PaySuccess()", sent().get(1));
		// Only one of the two state-0 answers above reaches the game as PaySuccess().
		assertEquals(2, sent().size());
	}

	@Test
	public void switchAccountSignsOutAndReopensLogin() {
		DkPlatform.userId = "guest";
		// Switching signs out first, then opens the sign-in screen again.
		game.doSdkSwitchAccount();
		assertNull(DkPlatform.userId);
		assertEquals(DKContainerActivity.class.getName(), opened().getComponent().getClassName());

		// State 2006 from the floating window sends nothing, while state 2005 reports
		// SwitchAccountSuccess.
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2006}");
		assertTrue(sent().isEmpty());
		DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
		assertEquals("[Main Camera.SwitchAccountSuccess()]", sent().toString());
	}

	@Test
	public void shakeVibratesForTheGivenTime() {
		game.Shake(300);
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void confirmationBoxAnswersTheGivenObjectAndMethod() {
		// The arguments are, in order: target object, method, title, message, positive label and
		// negative label.
		game.ConfirmationBox("Shop", "OnBuy", "Buy", "Spend 6?", "Yes", "No");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Buy", shadowOf(box).getTitle().toString());
		assertEquals("Spend 6?", shadowOf(box).getMessage().toString());
		assertEquals("Yes", box.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", box.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		game.ConfirmationBox("Shop", "OnQuit", null, null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		box = ShadowAlertDialog.getLatestAlertDialog();
		// Null labels fall back to the Chinese words for confirm and cancel.
		assertEquals("确认", box.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", box.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		box.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button answers OK and the negative answers Cancel, each sent to the object
		// and method given.
		assertEquals("[Shop.OnBuy(OK), Shop.OnQuit(Cancel)]", sent().toString());

		// A null object or method shows no dialog, so the latest dialog is still the one above.
		game.ConfirmationBox(null, "OnQuit", null, null, null, null);
		game.ConfirmationBox("Shop", null, null, null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(box, ShadowAlertDialog.getLatestAlertDialog());
	}
}
