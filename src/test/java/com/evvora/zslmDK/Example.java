/*
 * Runs one scripted session of the game under Robolectric and prints what happens: launch, a guest
 * sign-in, an unpaid purchase, a vibration, a confirmed dialog, a push posted after the game
 * stops, then sign-out. Bridge calls post their work to the main thread, so the main looper is
 * idled before the screen or dialog they open is read.
 */
package com.evvora.zslmDK;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: Android launches the game and its service, and the game's scripts call the bridge. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void play() throws Exception {
		// Sends Log output to standard out, including each message logged for the game.
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity game = controller.get();
		// setup() only recorded the service start, so the service is built from that intent;
		// otherwise nothing would post the push later.
		Robolectric.buildService(NotificationService.class, shadowOf(game).getNextStartedService()).create();

		game.SdkLogin();
		shadowOf(Looper.getMainLooper()).idle();
		// Building the recorded sign-in screen signs in the guest, so SdkUid prints an id rather
		// than null.
		Robolectric.buildActivity(DKContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		System.out.println("SdkUid: " + game.SdkUid());

		game.SdkPay("order-1", 6, "Gems", "server-1");
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildActivity(DKPaycenterActivity.class, shadowOf(game).getNextStartedActivity()).setup();

		game.Shake(300);
		game.ConfirmationBox("Main Camera", "OnConfirm", "Quit", "Leave the game?", null, null);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		game.SetSharedPreferences("push_count", "1");
		game.SetSharedPreferences("title", "Energy");
		// This is due one second ago, so slot 0 is posted at the service's next check after the
		// game stops.
		game.SetSharedPreferences("time0", String.valueOf(System.currentTimeMillis() / 1000 - 1));
		game.SetSharedPreferences("desc0", "Your energy is full");
		controller.pause().stop();
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to five seconds in real time, because the service does its work outside the
		// main looper.
		for (int i = 0; i < 50 && shadowOf(manager).size() == 0; i++) Thread.sleep(100);
		for (Notification n : shadowOf(manager).getAllNotifications())
			System.out.println("Posted push: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));

		game.SdkLogOut();
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
	}
}
