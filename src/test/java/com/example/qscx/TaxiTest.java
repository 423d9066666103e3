/*
 * Walks the taxi screen end to end against the server AppTest started. callTaxi sets the pick-up
 * by dragging the map and the drop-off through the tip search, then presses call and waits until
 * the server's order table holds the order. The first three tests then change that order on the
 * server or cut the connection, and check how the screen's polling reacts. The others cover
 * reverse geocoding with one nearby road, the call's preconditions, a location fix, the time
 * wheels, the price dialog and the special-car notice. Reflection is used to read or set the
 * screen's private fields marker and ordertime.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.qscx_new.regActivity;
import com.example.qsjc.MapActivity;
import com.example.qsjc.Select_road_Activity;
import com.example.qsjc.xcActivity;
import com.other.CustomDialog;

public class TaxiTest extends AppTest {
	private static String text(MapActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private static int background(MapActivity map) {
		// Returns the resource id the call button's background was created from. It is gray until
		// both addresses are set and solid after.
		return shadowOf(map.findViewById(R.id.dc).getBackground()).getCreatedFromResId();
	}

	/** Server side: the dispatch, and reading the order table, as its operators do. */
	private static String taxiServer(String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + port + "/qstaxi/" + query);
		// Reads only the first line of the server's reply, decoded as GBK.
		return new BufferedReader(new InputStreamReader(url.openStream(), "GBK")).readLine();
	}

	private static String shownToast() {
		// Reads the text view with id tvTextToast in the latest toast's view, so it only works for
		// toasts built with that custom layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTextToast)).getText().toString();
	}

	/** Pick-up by dragging the map, drop-off by a tip in Select_road_Activity, then 呼叫. */
	private MapActivity callTaxi(String tel) throws Exception {
		login(tel);
		MapActivity map = open(MapActivity.class);
		View mapView = map.findViewById(R.id.map);
		// A drag from (100,100) to (120,140) moves the map, and idle delivers the resulting
		// pick-up address.
		touch(mapView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(mapView, MotionEvent.ACTION_MOVE, 120, 140);
		touch(mapView, MotionEvent.ACTION_UP, 120, 140);
		idle();
		assertEquals("人民广场(西藏中路靠近人民大道)", text(map, R.id.up_road));
		assertEquals(R.drawable.gray, background(map));

		map.findViewById(R.id.down_road).performClick();
		Intent pick = nextStarted();
		// The "down" extra tells the search screen which address the chosen tip fills.
		assertEquals("down", pick.getStringExtra("type"));
		Select_road_Activity select = open(Select_road_Activity.class, pick);
		((EditText) select.findViewById(R.id.title)).setText("外滩");
		// Typing the text triggers the tip search, and idle delivers its results to the list.
		idle();
		ListView tips = (ListView) select.findViewById(R.id.listview);
		assertEquals("外滩", tips.getAdapter().getItem(0));
		tips.performItemClick(null, 0, 0);
		assertTrue(select.isFinishing());
		// Picking the tip finishes the search screen and fills the drop-off on the map screen that
		// is already open.
		assertEquals("外滩", text(map, R.id.down_road));
		assertEquals(R.drawable.solid, background(map));

		map.findViewById(R.id.dc).performClick();
		// select also returns "[]" when the request fails, so an unreachable server keeps this
		// wait going until waitFor's 500 rounds of 10 ms run out.
		waitFor(() -> !"[]".equals(select(tel)));
		assertTrue(select(tel).contains("\"Destination\":\"外滩\""));
		return map;
	}

	private static String select(String tel) {
		try {
			// Reads the Taxi_NeedCar rows whose Call_Back equals the phone number.
			return taxiServer("selectdb.php?t=Taxi_NeedCar&k=Call_Back&v=" + tel);
		} catch (Exception e) {
			return "[]";
		}
	}

	@Test
	public void assignedCarOpensTrips() throws Exception {
		MapActivity map = callTaxi("13600000001");
		// Acting as the dispatcher, the test sets flag 2 and a car number, and the server answers
		// "1". The screen's next poll sees the change and finishes.
		assertEquals("1", taxiServer("updatedb.php?t=Taxi_NeedCar&k=Call_Back&v=13600000001&flag=2&car_no=A12345"));
		waitFor(map::isFinishing);
		assertEquals("叫车成功！", shownToast());
		assertEquals(xcActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noCarClosesTheOrder() throws Exception {
		MapActivity map = callTaxi("13600000002");
		// Writes this encoded car_no with no flag, which the screen must treat as no car being
		// available.
		taxiServer("updatedb.php?t=Taxi_NeedCar&k=Call_Back&v=13600000002&car_no=%E6%97%A0");
		// The screen closes the order by writing flag 3, so waiting for that flag waits for the
		// screen's reaction.
		waitFor(() -> select("13600000002").contains("\"flag\":\"3\""));
		assertEquals("附近无可用车辆,请重试", shownToast());
		assertFalse(map.isFinishing());
	}

	@Test
	public void waitEndsWhenTheLastPollFails() throws Exception {
		MapActivity map = callTaxi("13600000003");
		// With ordertime at 1, only one poll is left, and the unreachable proxy makes it fail. The
		// wait must still end with the no-car toast.
		ReflectionHelpers.setField(map, "ordertime", 1);
		unreachable(() -> {
			waitFor(() -> ShadowToast.getLatestToast() != null);
			return null;
		});
		assertEquals("附近无可用车辆,请重试", shownToast());
	}

	@Test
	public void pickUpWithOneNearbyRoad() {
		MapActivity map = open(MapActivity.class);
		Object[] park = { "世纪公园", 31.2155, 121.5451, "浦东新区", "花木街道", new String[] { "锦绣路" } };
		// The address is built through its Object[] constructor by reflection, with a single
		// nearby road.
		RegeocodeAddress address = ReflectionHelpers.callConstructor(RegeocodeAddress.class,
				ClassParameter.from(Object[].class, park));
		// Result code 0 is passed with the result. For this address the pick-up text is the name
		// alone, with nothing in brackets.
		map.onRegeocodeSearched(ReflectionHelpers.callConstructor(RegeocodeResult.class,
				ClassParameter.from(RegeocodeAddress.class, address)), 0);
		assertEquals("世纪公园", text(map, R.id.up_road));
	}

	@Test
	public void callWaitsForBothAddressesAndALogin() {
		MapActivity map = open(MapActivity.class);
		map.findViewById(R.id.dc).performClick();
		// With neither address set, the call button opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		// C_text fills an address on the open map screen. With only the drop-off set, the button
		// stays gray.
		MapActivity.C_text("外滩", new LatLonPoint(31.24, 121.4903), "down");
		assertEquals(R.drawable.gray, background(map));
		MapActivity.C_text("人民广场", new LatLonPoint(31.2317, 121.4726), "up");
		idle();
		assertEquals(R.drawable.solid, background(map));
		map.findViewById(R.id.dc).performClick();
		// Both addresses are set but no number is stored, so calling opens the login screen.
		assertEquals(regActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void locationFixMovesTheMarker() {
		MapActivity map = open(MapActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2400);
		fix.setLongitude(121.4903);
		// The simulated fix reaches the screen's location listener, and idle runs the update that
		// moves the marker.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		LatLng position = ((Marker) ReflectionHelpers.getField(map, "marker")).getPosition();
		assertEquals(31.2400, position.latitude, 1e-9);
		assertEquals(121.4903, position.longitude, 1e-9);
	}

	@Test
	public void timePanelWritesTheChosenTime() {
		MapActivity map = open(MapActivity.class);
		map.findViewById(R.id.ltime).performClick();
		idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.lrq).getVisibility());
		for (int wheel : new int[] { R.id.day, R.id.hour, R.id.min }) {
			View view = map.findViewById(wheel);
			// A tap just above the bottom edge of each wheel moves it one item. Together the three
			// taps give the expected day and time.
			touch(view, MotionEvent.ACTION_DOWN, 10, view.getHeight() - 5);
			touch(view, MotionEvent.ACTION_UP, 10, view.getHeight() - 5);
		}
		map.findViewById(R.id.qr).performClick();
		assertEquals("明天 01:10", text(map, R.id.time));
		assertEquals(View.GONE, map.findViewById(R.id.lrq).getVisibility());
	}

	@Test
	public void priceDialogAndSpecialCarComingSoon() {
		MapActivity map = open(MapActivity.class);
		map.findViewById(R.id.price).performClick();
		idle();
		Dialog price = ShadowDialog.getLatestDialog();
		assertTrue(price instanceof CustomDialog);
		assertEquals("价格说明", ((TextView) price.findViewById(R.id.title)).getText().toString());
		View content = (View) price.findViewById(R.id.title).getParent();
		// The content view must be 280 dp wide in pixels: 280 at density 1, and 560 at density 2.
		assertEquals(Math.round(280 * content.getResources().getDisplayMetrics().density), content.getWidth());
		// The dialog's button only calls its listener, so the dialog closing shows that the
		// listener dismisses it.
		price.findViewById(R.id.positiveButton).performClick();
		assertFalse(price.isShowing());

		map.findViewById(R.id.zc).performClick();
		assertEquals("即将推出，敬请期待！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
