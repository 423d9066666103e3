/*
 * Shows the road-condition page in WebViews rather than decoded bitmaps: the intent's URL loads
 * into webView, a fixed ad image into webView3, and the visit is logged through webView2.
 * webview() reads the extras and, unless url_name is "zhuye", fetches the update time on a worker
 * thread and logs the visit. It then loads the pages and attaches a WebViewClient. Each page start
 * opens a progress dialog and a timeout watchdog, page finish clears both, and errors and timeouts
 * reach the main-thread handler as messages 1 and 2, with message 3 carrying the time text.
 */
package com.example.qslk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

//路况搜索选路页
public class sslk_page1 extends Activity {
	private TextView btn_ref = null;
	private TextView btn_search2 = null;
	private WebView webView;
	private WebView webView2;
	private WebView webView3;
	private ProgressDialog mProgressDialog;
	/**
	 * Milliseconds the watchdog waits after a page starts before checking load progress.
	 */
	private long timeout = 6000;
	private String url;
	private String road_name;
	private TextView road_name_v;
	private TextView road_time_v;
	/**
	 * Static so that the static read_time() can build its file name from it.
	 */
	private static String url_name;
	/**
	 * Watchdog timer for the current page load; onPageStarted replaces it on every start or
	 * redirect.
	 */
	private Timer timer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sslk1);
		// 刷新按钮
		btn_ref = (TextView) findViewById(R.id.btn_ref);
		// A refresh reruns webview(), which reloads every WebView and attaches a new client.
		btn_ref.setOnClickListener(refreshOnClickListener);

		// 收藏选路
		btn_search2 = (TextView) findViewById(R.id.btn_search2);
		if (sclist.sclist_2 == 1) {
			btn_search2.setText("我的收藏");
			btn_search2.setOnClickListener(collectionOnClickListener);
		} else
			btn_search2.setOnClickListener(backOnClickListener);
		btn_search2.setOnTouchListener(scOnTouchListener);

		btn_ref.setOnTouchListener(refreshOnTouchListener);
		road_name_v = (TextView) findViewById(R.id.road_name);
		road_time_v = (TextView) findViewById(R.id.road_time);
		webview();
	}

	// 收藏button 背景处理
	private OnTouchListener scOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_search2.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_search2.setBackgroundResource(R.color.text_blue_color);
			}
			return false;
		}
	};

	// 刷新button 背景处理
	private OnTouchListener refreshOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_ref.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_ref.setBackgroundResource(R.color.text_blue_color);
			}
			return false;
		}
	};

	// 刷新事件按钮响应方法
	private OnClickListener refreshOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			webview();
		}
	};
	private OnClickListener backOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener collectionOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(sslk_page1.this,
					sclist.class);
			startActivity(intent);
			finish();
		}
	};

	private void webview() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();

		webView = (WebView) findViewById(R.id.webview);
		webView2 = (WebView) findViewById(R.id.webview2);
		webView3 = (WebView) findViewById(R.id.webview3);

		// Zoom and JavaScript settings apply only to the main road-condition WebView.
		WebSettings ws = webView.getSettings();
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(true);// 显示缩放按钮
		ws.setSupportZoom(true);// 支持缩放

		// 支持javascript
		ws.setJavaScriptEnabled(true);

		url = getIntent().getExtras().getString("url");
		url_name = getIntent().getExtras().getString("url_name");
		road_name = getIntent().getExtras().getString("road_name");
		String road_name1 = getIntent().getExtras().getString("road_name1");
		road_name_v.setText(road_name1);

		SharedPreferences settings = getSharedPreferences("itcast",
				MODE_PRIVATE);
		String version = settings.getString("version", "");

		if (!(url_name.equals("zhuye"))) {
			SharedPreferences getSP = getSharedPreferences("Setting_Infos",
					MODE_PRIVATE);
			String tel = getSP.getString("tel", "");
			if (tel == null || tel.equals("") || tel.equals("null"))
				tel = id;

			new Thread() {
				public void run() {
					// The network read runs on this worker thread; the string travels in msg.obj
					// as message 3.
					handler.sendMessage(Message.obtain(handler, 3, read_time()));
				}
			}.start();

			webView2.loadUrl("http://203.0.113.10/msg/linkurl.asp?simid="
					+ tel + "&status=CX_" + url_name + "&version=" + version);
		}

		webView.loadUrl(url);

		WebSettings ws3 = webView3.getSettings();
		// Wide viewport with overview mode scales the ad image to the view's width.
		ws3.setUseWideViewPort(true);
		ws3.setLoadWithOverviewMode(true);

		webView3.loadUrl("http://203.0.113.10/SSLK/ad.gif");
		// view webview to show page
		webView.setWebViewClient(new WebViewClient() {
			// load page
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// show the dialog wait for loading url; a redirect replaces the earlier dialog and timer
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (timer != null) {
					timer.cancel();
				}
				mProgressDialog = ProgressDialog.show(sslk_page1.this, "请稍等",
						"正在加载数据中...");
				// timing
				timer = new Timer();
				// Once the timeout has passed, a load still under 100% cancels the watchdog and
				// posts message 2. At 100% the check repeats every millisecond until
				// onPageFinished cancels the timer.
				TimerTask tt = new TimerTask() {
					public void run() {
						if (webView.getProgress() < 100) {
							timer.cancel();
							timer.purge();
							handler.sendEmptyMessage(2);
						}
					}
				};
				// First check after 6000 ms, then a check every 1 ms.
				timer.schedule(tt, timeout, 1);
			}

			// load finish
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// exit the dialog
				mProgressDialog.cancel();
				// cancel the timing
				timer.cancel();
				timer.purge();
			}

			// 如果加载URL出错的话
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops the load, blanks the view and closes the dialog; the toast is shown
				// through message 1.
				view.stopLoading();
				view.clearView();
				mProgressDialog.cancel();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		});
	}

	// 定义消息处理
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:// 加载数据失败;
				Toast.makeText(getApplicationContext(), "对不起，加载失败！请检查网络是否可用！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 网络连接超时
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(), "对不起，加载超时！请检查网络情况！",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 路况更新时间
				road_time_v.setText((String) message.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	// 点击返回按钮结束当前页，返回上一页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 读取路况更新时间
	private static String read_time() {
		String res = "";
		String fileName = "http://203.0.113.10/SSLK/" + url_name + ".png"
				+ ".txt";
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(fileName);
			URLConnection connection = url.openConnection();
			InputStream is = connection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"gb2312"));
			Reader in = new BufferedReader(br);
			int ch;
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
			in.close();
			res =buffer.toString();
			String h = res.substring(6, 8);
			String m = res.substring(8, 10);
			res=h+":"+m;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (StringIndexOutOfBoundsException e) {
			res = "";
			e.printStackTrace();
		}
		return res;
	}
}
