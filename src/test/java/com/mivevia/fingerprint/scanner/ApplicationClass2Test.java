/*
 * Robolectric tests drive the ApplicationClass2 activity through launch, the rating prompt and
 * touches on the invisible pad, then check views, started intents, toasts and the "HasRated"
 * preferences. Helpers build a focused activity, send touches to the pad, and read the status line
 * and background drawable ids. idleUntilText steps the main looper until a given progress line
 * appears. Scan tests pause the Choreographer while checking progress lines, then unpause it and
 * idle ten seconds of looper time to reach the finished or aborted state.
 */
package com.mivevia.fingerprint.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplicationClass2Test {

	/**
	 * Builds, creates, starts and resumes the activity, then delivers window focus, so each test
	 * starts from a fully shown screen.
	 */
	private ApplicationClass2 launch() {
		return Robolectric.buildActivity(ApplicationClass2.class).setup().windowFocusChanged(true).get();
	}

	private SharedPreferences hasRated(ApplicationClass2 activity) {
		return activity.getSharedPreferences("HasRated", Context.MODE_PRIVATE);
	}

	/**
	 * Sends the event straight to the pad's dispatchTouchEvent at (10, 10) with zero down and
	 * event times, so window hit testing plays no part.
	 */
	private void touch(ApplicationClass2 activity, int action) {
		activity.findViewById(R.id.bInvisible).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private String text(ApplicationClass2 activity) {
		return ((TextView) activity.findViewById(R.id.tvFirstLine)).getText().toString();
	}

	/**
	 * Returns the resource id the background drawable was inflated from, so it can be compared
	 * with R.drawable constants.
	 */
	private int background(ApplicationClass2 activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Makes up to 1000 attempts, each advancing the looper by 1 ms of fake time and sleeping 10 ms
	 * of real time so the activity's other thread can post its next update. The worst case is
	 * about ten seconds of wall time, and the failure message is the status text at that point.
	 */
	private void idleUntilText(ApplicationClass2 activity, String line) throws InterruptedException {
		for (int i = 0; i < 1000 && !text(activity).endsWith(line); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
			Thread.sleep(10);
		}
		assertTrue(text(activity), text(activity).endsWith(line));
	}

	@Test
	public void launchOpensFullScreenScannerAndAsksForRating() throws InterruptedException {
		ActivityController<ApplicationClass2> controller = Robolectric.buildActivity(ApplicationClass2.class).setup();
		ApplicationClass2 activity = controller.get();
		for (int id : new int[] { R.id.bInvisible, R.id.bScan22, R.id.bAppearTrueOrFalse, R.id.bLed, R.id.tvFirstLine }) {
			assertNotNull(activity.findViewById(id));
		}
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertTrue(shadowOf(prompt).getMessage().toString().contains("5 stars"));

		// Tearing down the activity must let its thread t finish, and join waits at most five
		// seconds for that.
		controller.pause().stop().destroy();
		activity.t.join(5000);
		assertFalse(activity.t.isAlive());
	}

	@Test
	public void rateFiveStarsOpensStoreRemembersAndThanks() {
		ApplicationClass2 activity = launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.mivevia.fingerprint.scanner", store.getDataString());
		assertTrue(hasRated(activity).getBoolean("rated", false));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you"));

		// The stored rated flag stops a second launch from showing a new prompt, so the latest
		// dialog is still the first one.
		launch();
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noOnlyClosesThePrompt() {
		ApplicationClass2 activity = launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(prompt.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(hasRated(activity).contains("rated"));
		assertNull(ShadowToast.getLatestToast());

		// Declining stores nothing, so the next launch builds a fresh prompt.
		launch();
		assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void holdingThePadScansToAMoodThenALaterTouchStartsAfresh() throws InterruptedException {
		ApplicationClass2 activity = launch();
		// With the Choreographer paused, the scan cannot complete while the progress lines are
		// checked one by one.
		ShadowChoreographer.setPaused(true);
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals("Scan in progress...", text(activity));
		assertEquals(R.drawable.led_off, background(activity, R.id.bLed));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bScan22).getVisibility());
		idleUntilText(activity, "\nInitializing fingerprint database...");
		idleUntilText(activity, "\nComparing fingerprint with database...");
		idleUntilText(activity, "\nCompiling results...");

		// Unpausing and idling ten seconds lets the scan run to completion.
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(text(activity), text(activity).endsWith("\nCompiling results...\nAnalysis complete"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.bScan22).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bAppearTrueOrFalse).getVisibility());
		assertTrue(Arrays.asList(R.drawable.angry2, R.drawable.bored2, R.drawable.excited2, R.drawable.happy2,
				R.drawable.horny2, R.drawable.indifferent2, R.drawable.sad2)
				.contains(background(activity, R.id.bAppearTrueOrFalse)));
		assertEquals(R.drawable.led_green, background(activity, R.id.bLed));

		// A lift after the scan has completed is not an abort, so the LED stays green.
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.led_green, background(activity, R.id.bLed));
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals("Scan in progress...", text(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.bAppearTrueOrFalse).getVisibility());
	}

	@Test
	public void liftingBeforeTheEndAborts() {
		ApplicationClass2 activity = launch();
		ShadowChoreographer.setPaused(true);
		touch(activity, MotionEvent.ACTION_DOWN);
		// The lift comes after only 5 ms of looper time, well before the scan could complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals("Aborted!", text(activity));
		assertEquals(R.drawable.led_red, background(activity, R.id.bLed));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.bScan22).getVisibility());

		ShadowChoreographer.setPaused(false);
		// Ten more seconds show that the aborted scan does not resume and overwrite the status
		// line.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("Aborted!", text(activity));

		// A new press restarts the scan after an abort, just as it does after a completed scan.
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals("Scan in progress...", text(activity));
	}
}
