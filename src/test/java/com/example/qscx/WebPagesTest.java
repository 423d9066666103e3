/*
 * Robolectric tests for the trips and coupons screens, which show a server page for the logged-in
 * phone number in a WebView. page reads the last URL that the WebView's shadow recorded. volumeUp
 * checks that a volume key leaves the screen open. Without a login, both screens finish and start
 * regActivity.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;

import com.example.qscx_new.regActivity;
import com.example.qsjc.xcActivity;
import com.example.qsjc.yhqActivity;

public class WebPagesTest extends AppTest {
	private static String page(android.app.Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview2)).getLastLoadedUrl();
	}

	private static void volumeUp(android.app.Activity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The volume key must be consumed without closing the screen.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tripsShowTheNumbersPageRefreshAndBack() {
		login("13800001234");
		xcActivity trips = open(xcActivity.class);
		assertTrue(page(trips).startsWith("http://203.0.113.10/app/appAction.do?method=order_list&i=0&tel=13800001234&"));
		((WebView) trips.findViewById(R.id.webview2)).loadUrl("about:blank");
		trips.findViewById(R.id.btn_ref).performClick();
		assertTrue(page(trips).contains("tel=13800001234"));
		volumeUp(trips);
		trips.findViewById(R.id.back).performClick();
		assertTrue(trips.isFinishing());
	}

	@Test
	public void couponsShowTheNumbersPage() {
		login("13800001234");
		yhqActivity coupons = open(yhqActivity.class);
		assertTrue(page(coupons).contains("method=yhq_list&tel=13800001234&"));
		volumeUp(coupons);
		coupons.findViewById(R.id.back).performClick();
		assertTrue(coupons.isFinishing());
	}

	@Test
	public void notLoggedInOpensLogin() {
		// Each screen is checked in turn, and each one must queue the login screen.
		for (Class<? extends android.app.Activity> screen : new Class[] { xcActivity.class, yhqActivity.class }) {
			assertTrue(open(screen).isFinishing());
			assertEquals(regActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}
}
