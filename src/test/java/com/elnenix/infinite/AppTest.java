package com.elnenix.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.elnenix.infinite.server.StubServer;

/** Host set-up shared by the tests: the stand-in server, a mounted card, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startHost() {
		// Runs before every test, so each test starts with the stub server up.
		StubServer.start();
		// Reports external storage as mounted, so code that writes to the card goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds (network replies arrive from worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		// This is a wall-clock limit of 15 s: replies come from worker threads, so real time has
		// to pass.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// idle runs only the tasks already due; the looper clock does not move.
			shadowOf(Looper.getMainLooper()).idle();
			if (holds(condition)) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The sleep gives worker threads time to post their replies.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** A view the screen has not filled yet (no adapter, no rows) reads as "not yet". */
	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (NullPointerException | IndexOutOfBoundsException e) {
			return false;
		}
	}

	public static void login(String user) {
		// commit writes synchronously, so the next screen built already sees the user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("user", user).commit();
	}

	/** Like waitFor, but the main looper's clock runs too (timers, animations, delayed messages). */
	public static void runUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is not wrapped in holds here, so a null or index error fails at once.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			runFor(100);
		}
	}

	public static void runFor(long ms) {
		// Time advances in 100 ms steps, rounded up. Example: 250 gives three steps, i.e. 300 ms;
		// 0 or less gives none.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void back(Activity screen) {
		// Only ACTION_DOWN is sent, so this relies on the screen reacting to back on key down.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Back on a menu screen whose menu is out asks "确认退出吗？"; yes closes the screen. */
	public static void backAsksToExit(Activity screen) {
		back(screen);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
