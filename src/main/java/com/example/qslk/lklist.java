/*
 * Shows road entries from the shared static list as rows and marks each row saved or not by
 * looking its name up in the scinfo table. A tapped row opens a detail page. On start, a worker
 * thread downloads ad images into a folder and skips the download while the folder's first file
 * already carries the current ad name. The refresh button reloads list on a worker thread, which
 * posts ERROR or OK to loginHandler. OK rebuilds the adapter on the main thread through init(). A
 * long-press menu saves an entry to scinfo and restarts the activity so the icons redraw.
 */
package com.example.qslk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;
import com.example.qscx_new.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;

import xml.form;
import xml.jx_xml;

public class lklist extends Activity {
	/**
	 * Message codes for loginHandler: SEND_DATA opens the tapped entry, ERROR shows a network
	 * toast and OK rebuilds the list.
	 */
	private static final int SEND_DATA = 100;
	private static final int ERROR = 101;
	private static final int OK = 102;
	private ListView listView;
	/**
	 * Static, so the handler, the listeners and the worker threads all dismiss the same dialog;
	 * each load replaces it before its work starts.
	 */
	private static ProgressDialog mProgressDialog;
	/**
	 * Entry 0 is never shown as a row, so row position p maps to list index p + 1. The list must
	 * already be filled before onCreate, since init reads its size.
	 */
	public static List list = null;
	public static int exit = 1;
	private AlertDialog.Builder builder;
	Cursor cursor;
	SQLiteDatabase db = null;
	private DBHelper dbhelper;
	private String url = "";
	private String url_name = "";
	private String road_name = "";
	private String road_name1 = "";
	private TextView sc = null;
	private TextView refush = null;
	private SimpleAdapter myArrayAdapter = null;

	private View.OnClickListener collectionOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 打开收藏界面
			Intent intent = new Intent(lklist.this,
					sclist.class);
			startActivity(intent);
		}
	};

	/**
	 * Returns false so the click listener still receives the tap; only the background colour
	 * follows the press.
	 */
	private View.OnTouchListener scOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sc.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				sc.setBackgroundResource(R.color.text_blue_color);
			}
			return false;
		}
	};
	private View.OnTouchListener refreshOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				refush.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				refush.setBackgroundResource(R.color.text_blue_color);
			}
			return false;
		}
	};

	private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 重新加载路况列表
			mProgressDialog = ProgressDialog.show(lklist.this, "",
					"加载数据，请稍等 …", true, true);
			// The load runs off the main thread, and runnable reports back through loginHandler,
			// which dismisses the dialog.
			new Thread(runnable).start();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lk_list);
		getad();
	}

	/**
	 * Builds the rows at once from the current list, then fetches the ad list on a worker thread.
	 * The dialog is cancelled in finally whether or not the downloads succeed.
	 */
	private void getad() {
		mProgressDialog = ProgressDialog.show(lklist.this, "",
				"加载数据，请稍等 …", true, true);
		init();
		new Thread() {

			@Override
			public void run() {
				try {
					List adlist = jx_xml.ad_xml();
					// An empty ad list throws here and is caught below, so nothing is downloaded;
					// the first ad's name tags every saved file.
					String adname = ((form) adlist.get(0)).getRoad_name();
					String filepath = WelcomeActivity.path + "/ad_Download/";
					File f = new File(filepath);
					if (!f.exists()) {
						// mkdir creates only the last folder level, so WelcomeActivity.path must
						// already exist.
						f.mkdir();
						for (int i = 0; i < adlist.size(); i++) {
							form adform = (form) adlist.get(i);
							try {
								// Each ad is fetched inside its own try, so one failed download
								// skips only that image.
								URL url = new URL(
										"http://203.0.113.10/SSLK/"
												+ adform.getRoad_url());
								URLConnection con = url.openConnection();
								con.getContentLength();
								InputStream is = con.getInputStream();
								byte[] bs = new byte[1024];
								int len;
								OutputStream os = new FileOutputStream(
										fileInDir(filepath, adname + "-"
												+ adform.getTime() + "_" + i
												+ ".jpg"));
								// Copies in 1024-byte chunks until read returns -1 at the end of
								// the stream.
								while ((len = is.read(bs)) != -1) {
									os.write(bs, 0, len);
								}
								os.close();
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						File file = new File(filepath);
						String[] namelist = file.list();
						// Only the first file name is checked for the current ad name. If it is
						// absent, or the folder is empty, the whole folder is removed and all ads
						// are downloaded again.
						int endad = namelist.length == 0 ? -1 : namelist[0].indexOf(adname);
						if (endad == -1) {
							deleteFile(new File(filepath));
							file.mkdir();
							// Repeats the first-download path into the freshly emptied folder.
							for (int i = 0; i < adlist.size(); i++) {
								form adform = (form) adlist.get(i);
								try {
									URL url = new URL(
											"http://203.0.113.10/SSLK/"
													+ adform.getRoad_url());
									URLConnection con = url.openConnection();
									con.getContentLength();
									InputStream is = con.getInputStream();
									byte[] bs = new byte[1024];
									int len;
									OutputStream os = new FileOutputStream(
											fileInDir(filepath, adname + "-"
													+ adform.getTime() + "_"
													+ i + ".jpg"));
									while ((len = is.read(bs)) != -1) {
										os.write(bs, 0, len);
									}
									os.close();
									is.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mProgressDialog.cancel();
				}
			}

		}.start();
	}

	/**
	 * Resolves both paths canonically and rejects any name that lands outside dir. Example: dir
	 * "/d/ad_Download/" with name "../x.jpg" gives target "/d/x.jpg", which lacks the prefix
	 * "/d/ad_Download/", so IOException is thrown and the caller's catch skips that one ad.
	 */
	private static File fileInDir(String dir, String name) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("File name outside download folder: " + name);
		}
		return target;
	}

	/**
	 * Deletes depth first, removing children before the folder itself because a non-empty folder
	 * cannot be deleted. A missing path is ignored.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Called on create and again on each OK message. It re-finds the views and replaces the
	 * adapter, so the rows reflect the current list and the saved table.
	 */
	private void init() {
		/* "收藏" */
		sc = (TextView) findViewById(R.id.sc);
		refush = (TextView) findViewById(R.id.refush);
		// 收藏监听器
		sc.setOnClickListener(collectionOnClickListener);
		refush.setOnClickListener(refreshOnClickListener);
		sc.setOnTouchListener(scOnTouchListener);
		refush.setOnTouchListener(refreshOnTouchListener);
		listView = (ListView) findViewById(R.id.listview);
		myArrayAdapter = new SimpleAdapter(this, getData(),
				R.layout.list_item, new String[] { "tv", "img" }, new int[] {
						R.id.tv, R.id.img });
		listView.setAdapter(myArrayAdapter);
		listView.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sclist.sclist_2=0;
				// Example: with a list of size 4, rows 0–2 show entries 1–3 and row 3 is the
				// footer. Tapping row 3 gives num 4, which equals the size, so the home url is
				// chosen.
				int num = arg2 + 1;
				if (list.size() == 0) {
					url = "http://www.roadinfo.example";
					// The zhuye name makes SEND_DATA skip starting a page, so the footer row opens
					// nothing.
					url_name = "zhuye";
				} else if (num == list.size()) {
					url = "http://www.roadinfo.example";
					url_name = "zhuye";
				} else {
					form oaform = ((form) list.get(num));
					// Prepends the server base to the entry's relative road url, while url_name
					// keeps only the relative part.
					url = "http://203.0.113.10/SSLK/" + oaform.getRoad_url();
					url_name = oaform.getRoad_url();
					road_name = oaform.getRoad_name();
					road_name1 = oaform.getRoad_name1();
				}

				// With no active, connected network the ERROR toast is shown instead of opening
				// the page.
				if (!url.equals("") && checkNetwork()) {
					Message msg = loginHandler.obtainMessage(SEND_DATA);
					loginHandler.sendMessage(msg);
				} else {
					Message msg1 = loginHandler.obtainMessage(ERROR);
					loginHandler.sendMessage(msg1);
				}
			}
		});
	}

	/**
	 * Runs on the main thread, so all UI work requested by worker threads goes through these
	 * messages.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SEND_DATA:
				mProgressDialog.dismiss();
				if (!url_name.equals("zhuye")) {
					Intent intent = new Intent(lklist.this,
							sslk_page.class);
					intent.putExtra("url", url);
					intent.putExtra("url_name", url_name);
					intent.putExtra("road_name", road_name);
					intent.putExtra("road_name1", road_name1);
					startActivity(intent);
				}
				break;
			case ERROR:
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "对不起，网络错误!请开启网络后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case OK:
				mProgressDialog.dismiss();
				// Rebuilds the adapter from the freshly loaded list.
				init();
			}
		}
	};
	/**
	 * Runs on the worker thread started by refresh. Only the two listed exception types are caught
	 * and reported as ERROR; on either of them, list keeps its earlier value.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				list = jx_xml.jx_xml();
			} catch (UnsupportedEncodingException e) {
				Message msg1 = loginHandler.obtainMessage(ERROR);
				loginHandler.sendMessage(msg1);
				e.printStackTrace();
				return;
			} catch (DOMException e) {
				Message msg1 = loginHandler.obtainMessage(ERROR);
				loginHandler.sendMessage(msg1);
				e.printStackTrace();
				return;
			}
			// When the result is empty, ERROR and then OK are both posted, so the adapter is
			// rebuilt even after the error toast.
			if (list.size() == 0) {
				Message msg1 = loginHandler.obtainMessage(ERROR);
				loginHandler.sendMessage(msg1);
			}
			Message msg = loginHandler.obtainMessage(OK);
			loginHandler.sendMessage(msg);
		}
	};

	// 检测网络链接（包括wifi和net两种方式）
	private boolean checkNetwork() {
		// Returns true only when an active network exists and reports itself connected.
		boolean flag = false;
		/* 获取手机的连接服务管理器，这里是连接管理器类 */
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null) {
			flag = info.isConnected();
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		// Id 0 is the single 收藏 item added by myOnCreateContextMenuListener.
		case 0:
			try {
				// Uses the same +1 offset as row taps. Long-pressing the footer row reads past the
				// end; the outer catch swallows that error and nothing is saved.
				form oaform = ((form) list.get(menuInfo.position + 1));
				// Here url holds only the relative road url, which is the value stored, not the
				// full address used for row taps.
				url = oaform.getRoad_url();
				road_name = oaform.getRoad_name();
				road_name1 = oaform.getRoad_name1();
				dbhelper = new DBHelper(this, DBHelper.DB_NAME, null,
						DBHelper.VERSION);
				SQLiteDatabase db = dbhelper.getReadableDatabase();
				String searchSql = "select * from " + DBHelper.TB_NAME1
						+ " where " + DBHelper.NAME + "=?";
				cursor = db.rawQuery(searchSql,
						new String[] { String.valueOf(oaform.getRoad_name()) });
				cursor.moveToFirst();
				// The count is the number of saved rows with this name. Zero means it is not yet
				// saved, so a duplicate name is refused.
				int number = cursor.getCount();
				cursor.close();
				if (number == 0) {
					String sqlString = " insert into " + DBHelper.TB_NAME1
							+ " (" + DBHelper.NAME + "," + DBHelper.URL + ","
							+ DBHelper.NAME1 + ") values (?,?,?)";
					db = dbhelper.getWritableDatabase();
					SQLiteStatement stmt = db.compileStatement(sqlString);
					// Bind positions 1–3 follow the column list name, url, name1.
					stmt.bindString(1, road_name);
					stmt.bindString(2, url);
					stmt.bindString(3, road_name1);
					db.beginTransaction();
					try {
						stmt.execute();
						db.setTransactionSuccessful();
						Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
						// On success the activity restarts itself and finishes, so getData redraws
						// this row with the saved icon.
						Intent intent = new Intent(this,
								lklist.class);
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "收藏失败", Toast.LENGTH_LONG).show();
					} finally {
						// endTransaction commits only if setTransactionSuccessful ran, and the
						// database and helper are closed on both paths.
						db.endTransaction();
						db.close();
						dbhelper.close();
					}

				} else {
					Toast.makeText(this, "该路况已被收藏", Toast.LENGTH_SHORT).show();
					db.close();
					dbhelper.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			break;

		default:
			break;
		}
		return super.onContextItemSelected(item);

	}

	/**
	 * 路况标题信息的填充
	 */
	private List<Map<String, Object>> getData() {
		// Makes one row map per entry from index 1, with img set to sc_2 when the name is already
		// in scinfo and sc_1 when not. Opens its own helper and closes it before returning.
		DBHelper dbhelper = new DBHelper(this, DBHelper.DB_NAME, null, DBHelper.VERSION);
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
		for (int i = 1; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			form oaform = ((form) list.get(i));
			map.put("tv", oaform.getRoad_name());
			String searchSql = "select * from " + DBHelper.TB_NAME1
					+ " where " + DBHelper.NAME + "=?";
			cursor = db.rawQuery(searchSql,
					new String[] { String.valueOf(oaform.getRoad_name()) });
			cursor.moveToFirst();
			int number = cursor.getCount();
			cursor.close();
			if (number == 0) {
				map.put("img", R.drawable.sc_1);
			} else {
				map.put("img", R.drawable.sc_2);
			}
			listmap.add(map);
		}
		// A footer row is always appended, even to an empty list. It has no img key, and its url
		// key is not bound by the adapter, so only text shows.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("tv", "更多路况信息，请关注畅行路况。。。");
		map.put("url", "");
		listmap.add(map);
		db.close();
		dbhelper.close();
		return listmap;

	}

	/**
	 * Offers one menu item, id 0, which onContextItemSelected handles.
	 */
	public class myOnCreateContextMenuListener implements
			View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("请选择");
			menu.add(0, 0, 0, "收藏");

		}
	}

}
