/*
 * Home screen: a two-cell grid either opens MapActivity or fills lklist.list on a background
 * thread and then opens lklist, while the side buttons open other screens depending on the phone
 * string stored under "tel" in the "Setting_Infos" preferences. The worker thread reports failures
 * through loginHandler, which shows a toast on the UI thread, and the progress dialog created just
 * before downxml is cancelled in the thread's finally block. The static tel field is re-read from
 * preferences in onResume and in each listener that uses it. The back key asks for confirmation
 * before ending the process.
 */
package com.example.qscx_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;
import com.example.qsjc.MapActivity;
import com.example.qsjc.xcActivity;
import com.example.qsjc.yhqActivity;
import com.example.qslk.lklist;
import com.other.UpdateManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;

import xml.jx_xml;

public class MainActivity extends Activity {
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	LinearLayout b1;
	LinearLayout b2;
	LinearLayout b3;
	LinearLayout b4;
	LinearLayout b5;
	private GridView gv;
	/**
	 * Holds the last "tel" value read from "Setting_Infos"; it is static, so every instance shares
	 * it, and it is "" when nothing is stored.
	 */
	public static String tel;
	private TextView user;
	private SharedPreferences settings;
	/**
	 * texts and images are parallel arrays: index i supplies cell i of the grid, so both must keep
	 * the same length, and the order fixes which cell gets which position in onItemClick.
	 */
	private String[] texts = { "示例叫车", "上海路况" };
	private int[] images = { R.drawable.car, R.drawable.lk };
	/**
	 * Written from the downxml worker thread each time it posts a message to loginHandler.
	 */
	private Message msg;
	private ProgressDialog mProgressDialog;
	private ImageView our;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		b1 = (LinearLayout) findViewById(R.id.b1);
		b2 = (LinearLayout) findViewById(R.id.b2);
		b3 = (LinearLayout) findViewById(R.id.b3);
		b4 = (LinearLayout) findViewById(R.id.b4);
		b5 = (LinearLayout) findViewById(R.id.b5);
		// These touch listeners return false, so the click listeners set below still receive their
		// clicks.
		b1.setOnTouchListener(sOnTouchListener);
		b2.setOnTouchListener(sOnTouchListener);
		b3.setOnTouchListener(sOnTouchListener);
		b4.setOnTouchListener(sOnTouchListener);
		b5.setOnTouchListener(sOnTouchListener);
		gv = (GridView) findViewById(R.id.grid_view_01);
		user = (TextView) findViewById(R.id.user);
		// 退出
		b4.setOnClickListener(exitOnClickListener);
		our = (ImageView) findViewById(R.id.our);
		our.setOnTouchListener(ourOnTouchListener);
		our.setOnClickListener(ourOnClickListener);
		b3.setOnClickListener(gywmOnClickListener);
		b2.setOnClickListener(xcOnClickListener);
		b1.setOnClickListener(myOnClickListener);
		b5.setOnClickListener(yhqOnClickListener);
		// 主布局
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		// 左布局
		leftLayout = (RelativeLayout) findViewById(R.id.left);
		// 不允许滑动打开抽屉
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		// 初始化列表
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < texts.length; ++i) {
			// The keys "image" and "text" must match the from-array given to SimpleAdapter, which
			// binds them to image_item and text_item.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", images[i]);
			map.put("text", texts[i]);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(MainActivity.this, data,
				R.layout.grid_view_homepage, new String[] { "image", "text" },
				new int[] { R.id.image_item, R.id.text_item });
		gv.setAdapter(adapter);
		// 设置列表监听器
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the first entry of texts/images and position 1 the second; any
				// other position does nothing.
				if (position == 0) {
					Intent it = new Intent(MainActivity.this, MapActivity.class);
					MainActivity.this.startActivity(it);
				}
				if (position == 1) {
					// The dialog is created before downxml starts its thread, so mProgressDialog
					// is set when that thread cancels it in finally.
					mProgressDialog = ProgressDialog.show(MainActivity.this,
							"", "加载数据，请稍等 …", true, true);
					downxml();
				}
			}
		});

		// 检测更新
		UpdateManager mUpdateManager = new UpdateManager(MainActivity.this);
		mUpdateManager.checkUpdate("main");
	}

	// 列表请求
	public void downxml() {
		new Thread() {
			public void run() {
				try {
					// The static lklist.list is assigned on this worker thread and then read by
					// the lklist screen that is started below.
					lklist.list = jx_xml.jx_xml();
				} catch (UnsupportedEncodingException e) {
					// On a caught exception a what=1 message is posted and the thread returns; the
					// finally block still runs first and cancels the dialog.
					msg = loginHandler.obtainMessage(1);
					loginHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				} catch (DOMException e) {
					msg = loginHandler.obtainMessage(1);
					loginHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				} finally {
					// Because this is a finally block, the dialog is cancelled on success, on
					// either caught exception, and on any other exception thrown by jx_xml.
					mProgressDialog.cancel();
				}
				// A failed parse has been reported above and ends the thread; an empty list is
				// reported the same way as a network error.
				if (lklist.list.size() == 0) {
					msg = loginHandler.obtainMessage(1);
					loginHandler.sendMessage(msg);
				} else {
					Intent it1 = new Intent(MainActivity.this, lklist.class);
					// Before lklist opens, the current versionName (or "" if the lookup failed) is
					// committed under "version" in the "itcast" preferences.
					SharedPreferences sharedPreferences = MainActivity.this.getSharedPreferences("itcast",Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("version", getVersion());
					editor.commit();
					MainActivity.this.startActivity(it1);
				}
			}
		}.start();
	}

	/**
	 * Returns the versionName of this package, or the initial "" if getPackageInfo throws.
	 */
	public String getVersion() {
		String versionName = "";
		try {
			// getPackageName()获得指定包名的程序的信息
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * This field is initialised while the activity is built on the main thread, so handleMessage
	 * runs there even though messages come from the worker thread; only what=1 has an effect.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast toast = Toast.makeText(getApplicationContext(), "网络不可用",
						Toast.LENGTH_LONG);
				// 设置toast显示的位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				// 获取toast原有的view
				LinearLayout toastView = (LinearLayout) toast.getView();
				ImageView imageCodeProject = new ImageView(
						getApplicationContext());
				imageCodeProject.setImageResource(R.drawable.gth);
				// Index 0 puts the image ahead of the toast's existing text inside its view.
				toastView.addView(imageCodeProject, 0);
				toast.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * "我的"监听器
	 */
	private OnTouchListener ourOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Sets the darker color on press and restores the normal blue on release, which gives
			// visual feedback without consuming the event.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.color.text_s_blue_color);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.color.text_blue_color);
			return false;
		}
	};
	/**
	 * 退出监听器
	 */
	private OnClickListener exitOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			settings = getSharedPreferences("Setting_Infos", 0);
			Editor editor = settings.edit();
			// Logging out stores "" rather than removing the key, which matches the equals("")
			// checks the other listeners use.
			editor.putString("tel", "");
			editor.commit();
			drawerLayout.closeDrawer(leftLayout);
			Intent intent = new Intent(MainActivity.this,
					regActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * 我的监听器
	 */
	private OnClickListener ourOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			settings = getSharedPreferences("Setting_Infos", 0);
			tel = settings.getString("tel", "");
			// With no stored number the login screen opens; otherwise the masked number is shown
			// and the drawer opens, e.g. "13812345678" becomes "138****5678", which needs at least
			// 11 characters.
			if (tel.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						regActivity.class);
				startActivity(intent);
			} else {
				// 抽屉
				user.setText(tel.subSequence(0, 3) + "****"
						+ tel.substring(7, 11));
				// The drawer is locked closed against swipes, so this call is how it is opened.
				drawerLayout.openDrawer(leftLayout);
			}
		}
	};
	/**
	 * 优惠券监听器
	 */
	private OnClickListener yhqOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			settings = getSharedPreferences("Setting_Infos", 0);
			tel = settings.getString("tel", "");
			// When no number is stored the click does nothing; otherwise the number is passed to
			// yhqActivity as the "tel" extra.
			if (!tel.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						yhqActivity.class);
				intent.putExtra("tel", tel);
				startActivity(intent);
			}
		}
	};
	/**
	 * 行车监听器
	 */
	private OnClickListener xcOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			settings = getSharedPreferences("Setting_Infos", 0);
			tel = settings.getString("tel", "");
			// Same rule as the coupon button: it acts only when a number is stored, and that
			// number is passed as the "tel" extra.
			if (!tel.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						xcActivity.class);
				intent.putExtra("tel", tel);
				startActivity(intent);
			}
		}
	};
	/**
	 * 我的监听器
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private OnTouchListener sOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.color.text_gray_color);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(0);
			return false;
		}
	};
	/**
	 * 关于我们监听器
	 */
	private OnClickListener gywmOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					ourActivity.class);
			startActivity(intent);
		}
	};

	// 返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and shows a confirm dialog; every other key
		// falls through to the default handling.
		switch (keyCode) {
		// 条件。用户按的是否是返回键
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new Builder(this);
			builder.setMessage("是否退出示例出行!");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 结束程序
							System.exit(0);
						}
					});
			// A null listener makes "取消" simply dismiss the dialog.
			builder.setNegativeButton("取消", null);
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		settings = getSharedPreferences("Setting_Infos", 0);
		tel = settings.getString("tel", "");
		// The masked number is shown only when exactly 11 characters are stored, so an empty "tel"
		// after logout leaves the label unchanged.
		if (tel.length() == 11)
			user.setText(tel.subSequence(0, 3) + "****"
					+ tel.substring(7, 11));
	}
}
