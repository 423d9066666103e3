/*
 * Robolectric tests for the Shanghai traffic screens: the road list reached from the home grid,
 * the favourites list kept in the DBHelper table, and the two road pages, one showing a picture
 * and one a WebView. The helpers open the list as a user would, read row maps from a ListView
 * adapter, build a context-menu item that carries a list position, and supply the extras a road
 * page reads. The static sclist.sclist_2 is shared by screens and tests. Tapping a favourite sets
 * it to 1, and a road page opened while it is 1 sends back to the favourites. Each road-page test
 * therefore sets it first.
 */
package com.example.qscx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.example.qscx_new.MainActivity;
import com.example.qscx_new.WelcomeActivity;
import com.example.qslk.DBHelper;
import com.example.qslk.lklist;
import com.example.qslk.sclist;
import com.example.qslk.sslk_page;
import com.example.qslk.sslk_page1;

import stubserver.VendorServer;

public class TrafficTest extends AppTest {
	/**
	 * Picture URL that row 0 of the list is expected to pass on, and that roadExtras hands to road
	 * pages directly.
	 */
	private static final String ROAD = "http://203.0.113.10/SSLK/yagj.png";

	/** 上海路况 on the home grid, as a user reaches the list. */
	private static lklist openTrafficList() throws Exception {
		launch();
		MainActivity home = open(MainActivity.class);
		((GridView) home.findViewById(R.id.grid_view_01)).performItemClick(null, 1, 1);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		lklist list = open(lklist.class, nextStarted());
		File ads = new File(WelcomeActivity.path, "ad_Download");
		// Waits until both ad files are downloaded, so callers never see a half-filled ad folder.
		waitFor(() -> ads.list() != null && ads.list().length == 2);
		return list;
	}

	private static ListView listView(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/**
	 * Adapter items are maps: "tv" holds the row text and "img" holds the marker drawable id.
	 */
	private static Object row(ListView list, int position, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get(key);
	}

	/**
	 * onContextItemSelected only reads the position from the menu info, so a null target view is
	 * enough.
	 */
	private static RoboMenuItem longPressed(final int position) {
		return new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private static Intent roadExtras(Class<?> page) {
		// The four extras a road page reads: picture URL, file name, short road name and the title
		// it shows.
		return new Intent(app(), page).putExtra("url", ROAD).putExtra("url_name", "yagj.png")
				.putExtra("road_name", "延安高架").putExtra("road_name1", "延安高架路况");
	}

	@Test
	public void listShowsRoadsAdsAndOpensARoad() throws Exception {
		lklist list = openTrafficList();
		ListView rows = listView(list);
		// Four rows, with a road first and a fixed notice last.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("延安高架", row(rows, 0, "tv"));
		assertEquals("更多路况信息，请关注畅行路况。。。", row(rows, 3, "tv"));
		assertEquals(2, new File(WelcomeActivity.path, "ad_Download").list().length);
		// The list must close its database cursor once the rows are built.
		assertTrue(((Cursor) ReflectionHelpers.getField(list, "cursor")).isClosed());

		list.findViewById(R.id.refush).performClick();
		// A refresh builds a new adapter with the same count, so the wait checks adapter identity,
		// not size.
		waitFor(() -> listView(list).getAdapter() != rows.getAdapter());
		assertEquals(4, listView(list).getAdapter().getCount());

		// Tapping a road row opens the picture page with that row's URL and title.
		listView(list).performItemClick(null, 0, 0);
		idle();
		Intent road = nextStarted();
		assertEquals(sslk_page.class.getName(), road.getComponent().getClassName());
		assertEquals(ROAD, road.getStringExtra("url"));
		assertEquals("延安高架路况", road.getStringExtra("road_name1"));
	}

	@Test
	public void emptyAdFolderIsFilledAgain() throws Exception {
		launch();
		// An ad folder that exists but is empty must not count as downloaded; openTrafficList then
		// waits for both files again.
		new File(WelcomeActivity.path, "ad_Download").mkdir();
		openTrafficList();
		assertEquals(2, new File(WelcomeActivity.path, "ad_Download").list().length);
	}

	@Test
	public void roadIsSavedOnceAndMarked() throws Exception {
		lklist list = openTrafficList();
		// sc_1 marks a road not yet saved.
		assertEquals(R.drawable.sc_1, row(listView(list), 1, "img"));
		list.onContextItemSelected(longPressed(1));
		assertEquals("收藏成功", toast());
		// Saving restarts the list, and the new instance marks row 1 with sc_2.
		lklist again = open(lklist.class, nextStarted());
		assertEquals(R.drawable.sc_2, row(listView(again), 1, "img"));
		// A second save of the same road is refused with a toast instead of adding a duplicate.
		again.onContextItemSelected(longPressed(1));
		assertEquals("该路况已被收藏", toast());
	}

	@Test
	public void failedLoadSaysSo() throws Exception {
		// Inside unreachable the load fails, so the home tap ends in a toast; the wait stops at
		// the first one.
		unreachable(() -> {
			MainActivity home = open(MainActivity.class);
			((GridView) home.findViewById(R.id.grid_view_01)).performItemClick(null, 1, 1);
			waitFor(() -> toast() != null);
			return null;
		});
		assertEquals("网络不可用", toast());
	}

	@Test
	public void favouritesOpenAndDelete() {
		new DBHelper(app(), DBHelper.DB_NAME, null, DBHelper.VERSION).getWritableDatabase().execSQL(
				"insert into scinfo (name, url, name1) values (?, ?, ?)", new Object[] { "延安高架", "yagj.png", "延安高架路况" });
		sclist favourites = open(sclist.class);
		assertEquals("延安高架", listView(favourites).getAdapter().getItem(0));
		listView(favourites).performItemClick(null, 0, 0);
		idle();
		Intent road = nextStarted();
		assertEquals("http://203.0.113.1/SSLK/yagj.png", road.getStringExtra("url"));
		// Opening a road from the favourites sets the static flag that road pages read.
		assertEquals(1, sclist.sclist_2);

		// A fresh instance is needed because the first one has already started a road page.
		favourites = open(sclist.class);
		favourites.onContextItemSelected(longPressed(0));
		assertEquals("删除成功", toast());
		idle();
		// Deleting restarts sclist so that the list is rebuilt without the row.
		assertEquals(sclist.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("没有收藏任何信息", listView(open(sclist.class)).getAdapter().getItem(0));
	}

	@Test
	public void upgradeRecreatesTheFavouritesTable() {
		new DBHelper(app(), DBHelper.DB_NAME, null, DBHelper.VERSION).getWritableDatabase().execSQL(
				"insert into scinfo (name, url, name1) values (?, ?, ?)", new Object[] { "延安高架", "yagj.png", "延安高架路况" });
		// A higher version makes the helper upgrade, and no rows are left afterwards.
		DBHelper upgraded = new DBHelper(app(), DBHelper.DB_NAME, null, DBHelper.VERSION + 1);
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded.getWritableDatabase(), DBHelper.TB_NAME1));
	}

	@Test
	public void noFavouritesShowsPlaceholder() {
		sclist favourites = open(sclist.class);
		// With no favourites the list holds a single placeholder item. Tapping it gives a toast
		// and starts no road page.
		assertEquals(1, listView(favourites).getAdapter().getCount());
		listView(favourites).performItemClick(null, 0, 0);
		idle();
		assertEquals("对不起，您没收藏任何路况信息", toast());
	}

	@Test
	public void roadPictureWithTimeAdAndZoom() throws Exception {
		launch();
		// 0 makes the page behave as if opened from the road list, so back finishes it.
		sclist.sclist_2 = 0;
		sslk_page page = open(sslk_page.class, roadExtras(sslk_page.class));
		ImageView picture = (ImageView) page.findViewById(R.id.webview);
		TextView time = (TextView) page.findViewById(R.id.road_time);
		// The picture and the time text load asynchronously, so the test waits for both.
		waitFor(() -> picture.getDrawable() != null && time.getText().length() > 0);
		assertEquals("09:30", time.getText().toString());
		assertEquals("延安高架路况", ((TextView) page.findViewById(R.id.road_name)).getText().toString());
		assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());

		int width = picture.getLayoutParams().width;
		// Two presses at one spot must grow the layout width by 500 in total.
		for (int tap = 0; tap < 2; tap++) {
			touch(picture, MotionEvent.ACTION_DOWN, 5, 5);
		}
		assertEquals(width + 500, picture.getLayoutParams().width);

		page.findViewById(R.id.btn_search2).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void roadPageSurvivesAShortAnswer() throws Exception {
		launch();
		sclist.sclist_2 = 0;
		// Clears crashes recorded earlier, so the final check sees only this page's work.
		crashes.clear();
		answering("0", () -> {
			sslk_page page = open(sslk_page.class, roadExtras(sslk_page.class));
			Dialog loading = ReflectionHelpers.getField(page, "mProgressDialog");
			waitFor(() -> requests.size() >= 3 && !loading.isShowing());
			// The pause lets late background work fail after the dialog has closed, before the
			// crash list is checked.
			Thread.sleep(200);
			idle();
			return null;
		});
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void missingAdIsRetriedOnce() throws Exception {
		// A copy of the stub data without ad2.png, so the server cannot deliver that ad.
		File sslk = new File(Files.createTempDirectory("data").toFile(), "SSLK");
		sslk.mkdir();
		for (File file : new File("stubs/data/SSLK").listFiles()) {
			if (!file.getName().equals("ad2.png")) {
				Files.copy(file.toPath(), new File(sslk, file.getName()).toPath());
			}
		}
		System.setProperty("stubs.data", sslk.getParent());
		int server = VendorServer.start(0);
		// The property is read only while the server starts, so it is cleared at once.
		System.clearProperty("stubs.data");
		launch();
		sclist.sclist_2 = 0;
		viaProxy(server, () -> {
			open(sslk_page.class, roadExtras(sslk_page.class));
			waitFor(() -> ShadowToast.shownToastCount() >= 2);
			// The pause gives a further attempt time to toast, so exactly two toasts means the
			// missing ad is asked for only once more.
			Thread.sleep(300);
			idle();
			return null;
		});
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void roadFromFavouritesGoesBackToThem() {
		launch();
		// 1 means the page was opened from the favourites, so the back label and target change.
		sclist.sclist_2 = 1;
		sslk_page page = open(sslk_page.class, roadExtras(sslk_page.class));
		TextView back = (TextView) page.findViewById(R.id.btn_search2);
		assertEquals("我的收藏", back.getText().toString());
		back.performClick();
		assertEquals(sclist.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void roadPageInWebViewsOpens() {
		sclist.sclist_2 = 0;
		sslk_page1 page = open(sslk_page1.class, roadExtras(sslk_page1.class));
		assertEquals(ROAD, shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("延安高架路况", ((TextView) page.findViewById(R.id.road_name)).getText().toString());
	}

	@Test
	public void roadPageDialogsEndAfterARedirectAndATimeout() throws Exception {
		sclist.sclist_2 = 0;
		sslk_page1 page = open(sslk_page1.class, roadExtras(sslk_page1.class));
		WebView web = (WebView) page.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Two starts, as in a redirect, followed by one finish must still close the dialog opened
		// by the first start.
		client.onPageStarted(web, ROAD, null);
		Dialog first = ShadowDialog.getLatestDialog();
		client.onPageStarted(web, ROAD, null);
		client.onPageFinished(web, ROAD);
		assertFalse(first.isShowing());

		// Shrinks the page's timeout so that the timeout path runs during the test.
		ReflectionHelpers.setField(page, "timeout", 10L);
		client.onPageStarted(web, ROAD, null);
		waitFor(() -> toast() != null);
		assertEquals("对不起，加载超时！请检查网络情况！", toast());
		// The timeout also closes the loading dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
