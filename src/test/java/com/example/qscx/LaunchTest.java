/*
 * Starts the app from its launcher intent and reports which screen the splash hands over to. That
 * is the agreement on a first run, and home once the FIRST flag is set.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.example.qscx_new.MainActivity;
import com.example.qscx_new.WelcomeActivity;
import com.example.qscx_new.yhxy;

public class LaunchTest extends AppTest {
	private String screenAfterSplash() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher entry itself must be the splash, not the screen it leads to.
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
		// Advances the main looper's clock by two seconds, running every task posted with a delay
		// that falls due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void firstRunReachesAgreement() throws Exception {
		assertEquals(yhxy.class.getName(), screenAfterSplash());
	}

	@Test
	public void laterRunReachesHome() throws Exception {
		// FIRST set to 1 stands for a user who already accepted the agreement.
		app().getSharedPreferences("Setting_Infos", 0).edit().putInt("FIRST", 1).commit();
		assertEquals(MainActivity.class.getName(), screenAfterSplash());
	}
}
