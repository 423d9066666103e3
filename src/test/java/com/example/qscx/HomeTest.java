/*
 * Checks the home screen. The grid opens the taxi screen, and the startup update check shows
 * nothing. The drawer shows a masked phone number and opens its screens with the number attached.
 * Without a stored number, the same entry opens login, and back asks before quitting. Stored
 * numbers go through AppTest.login, which writes tel into Setting_Infos.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.example.qscx_new.MainActivity;
import com.example.qscx_new.ourActivity;
import com.example.qscx_new.regActivity;
import com.example.qsjc.MapActivity;
import com.example.qsjc.xcActivity;
import com.example.qsjc.yhqActivity;

public class HomeTest extends AppTest {
	/**
	 * Clicks the view and describes the started intent as the class name, followed by a space and
	 * the tel extra when present, for example "…xcActivity 13800001234".
	 */
	private static String started(MainActivity home, int id) {
		home.findViewById(id).performClick();
		Intent next = nextStarted();
		return next.getComponent().getClassName() + (next.hasExtra("tel") ? " " + next.getStringExtra("tel") : "");
	}

	@Test
	public void gridOpensTaxiCallAndStartChecksUpdateSilently() throws Exception {
		MainActivity home = open(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.grid_view_01);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(MapActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The pause lets the check's worker thread finish, and idle delivers its message. A
		// current or unreachable result toasts only for the "update" type, so no dialog and no
		// toast means no newer version was offered.
		Thread.sleep(1000);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(toast());
	}

	@Test
	public void drawerShowsMaskedNumberAndOpensItsScreens() {
		login("13800001234");
		MainActivity home = open(MainActivity.class);
		home.findViewById(R.id.our).performClick();
		// The first three and last four digits are kept and the middle four are replaced by
		// asterisks.
		assertEquals("138****1234", ((TextView) home.findViewById(R.id.user)).getText().toString());
		assertEquals(xcActivity.class.getName() + " 13800001234", started(home, R.id.b2));
		assertEquals(yhqActivity.class.getName() + " 13800001234", started(home, R.id.b5));
		assertEquals(ourActivity.class.getName(), started(home, R.id.b3));
		assertEquals(regActivity.class.getName(), started(home, R.id.b4));
		// The stored number is "", not removed, because a missing key would return the null
		// default.
		assertEquals("", app().getSharedPreferences("Setting_Infos", 0).getString("tel", null));
	}

	@Test
	public void myWithoutNumberOpensLogin() {
		MainActivity home = open(MainActivity.class);
		assertEquals(regActivity.class.getName(), started(home, R.id.our));
	}

	@Test
	public void backAsksToQuit() {
		MainActivity home = open(MainActivity.class);
		// Returning true means the activity consumed the back key instead of finishing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出示例出行!", shadowOf(quit).getMessage());
		// The negative button closes the quit dialog and the home screen keeps running.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(quit.isShowing());
		assertFalse(home.isFinishing());
	}
}
