/*
 * Covers the agreement screen. Agreeing stores the first-run flag and opens home. Disagreeing or
 * pressing back asks the user to quit, and declining that leaves the screen open. Once the flag is
 * set, back goes home instead.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.qscx_new.MainActivity;
import com.example.qscx_new.yhxy;

public class AgreementTest extends AppTest {
	@Test
	public void agreeStoresFirstRunAndOpensHome() {
		yhxy agreement = open(yhxy.class);
		agreement.findViewById(R.id.ty).performClick();
		// This is the same FIRST flag in Setting_Infos that LaunchTest sets to skip the agreement
		// on later runs.
		assertEquals(1, app().getSharedPreferences("Setting_Infos", 0).getInt("FIRST", 0));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void disagreeAndBackAskToQuit() {
		yhxy agreement = open(yhxy.class);
		agreement.findViewById(R.id.bty).performClick();
		assertEquals("对不起，请退出示例助手!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The key event is passed straight to onKeyDown, with no window dispatch.
		agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出示例助手!", shadowOf(quit).getMessage());
		// The negative button only closes the dialog, so after idle the dialog is hidden and the
		// screen is still running.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(agreement.isFinishing());
	}

	@Test
	public void backAfterAgreeingGoesHome() {
		// Setting FIRST to 1 before opening reproduces a user who has already agreed, which
		// changes what back does.
		app().getSharedPreferences("Setting_Infos", 0).edit().putInt("FIRST", 1).commit();
		yhxy agreement = open(yhxy.class);
		agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
