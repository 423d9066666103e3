/*
 * Shows a road-condition image downloaded from the URL passed in the launching intent, a rotating
 * set of ad images cached in a local folder, and a last-updated time read from a text file.
 * onCreate wires the buttons and calls webview(), which reads the intent extras, may start the
 * update-time runnable and log the visit in webView2, then starts a worker thread. That thread
 * syncs and decodes the ads, starts the carousel timer through timestat, downloads the road image
 * and posts message 0. Background threads write bitmap, bitmap_ad, time_list, one and res, and the
 * main-thread handler reads them when a message code arrives.
 */
package com.example.qslk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;
import com.example.qscx_new.WelcomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xml.form;
import xml.jx_xml;

//路况搜索选路页
public class sslk_page extends Activity {
	private TextView btn_ref = null;
	private TextView btn_search2 = null;
	private ImageView webView;
	private WebView webView2;
	private ProgressDialog mProgressDialog;
	private long timeout = 6000;
	private String url;
	private String road_name;
	private TextView road_name_v;
	private TextView road_time_v;
	private static String url_name;
	private TimerTask task;
	private Timer timer;
	private Bitmap bitmap = null;
	/**
	 * Decoded ad bitmaps, rebuilt by each worker-thread run; the handler and the carousel timer
	 * both index it with one.
	 */
	private List bitmap_ad = null;
	private  ImageView view;
	/**
	 * Ad display durations in seconds, kept as strings and parsed in timestat; its positions line
	 * up with bitmap_ad by index.
	 */
	public List time_list;
	// 记录用户首次点击屏幕的时间
	private long firClick = 0;
	// 记录用户第二次点击屏幕的时间
	private long secClick = 0;
	// 双击屏幕放大缩小图片
	private long count = 0;
	/**
	 * 0 means the road image is fitted to the screen width, 1 means it has been widened by a
	 * double tap.
	 */
	private int viewtype = 0;
	/**
	 * Index of the ad currently shown; the timer thread advances it and the handler resets it to
	 * 0.
	 */
	private int one = 0;
	private int time_ad = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Holds "HH:MM" or an empty string; the runnable writes it before posting message 5.
	 */
	private String res = "";
	/**
	 * Never reset, so only the first ad download failure in this activity's life triggers a
	 * reload.
	 */
	private boolean retried = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sslk);
		// 刷新按钮
		btn_ref = (TextView) findViewById(R.id.btn_ref);
		btn_ref.setOnClickListener(refreshOnClickListener);

		// 收藏选路
		btn_search2 = (TextView) findViewById(R.id.btn_search2);
		// When sclist.sclist_2 is 1 the button opens the favourites list; otherwise it just closes
		// this page.
		if (sclist.sclist_2 == 1) {
			btn_search2.setText("我的收藏");
			btn_search2.setOnClickListener(collectionOnClickListener);
		} else
			btn_search2.setOnClickListener(backOnClickListener);
		btn_search2.setOnTouchListener(scOnTouchListener);

		btn_ref.setOnTouchListener(refreshOnTouchListener);
		road_name_v = (TextView) findViewById(R.id.road_name);
		road_time_v = (TextView) findViewById(R.id.road_time);
		// webview() must run before setimgwidth(), because webview() assigns the webView field
		// that setimgwidth() resizes.
		try {
			webview();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		
		setimgwidth();
	}
	
	/**
	 * Sets the road image view's width to the screen width in pixels, undoing the double-tap
	 * widening.
	 */
	private void setimgwidth() {
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕分辨率宽高
		screenWidth  = dm.widthPixels;   
		screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams para; 
		para = webView.getLayoutParams();
		para.width = screenWidth;
		webView.setLayoutParams(para);
	}
	
	// 收藏button 背景处理
	private OnTouchListener scOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btn_search2.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				btn_search2.setBackgroundResource(R.color.text_blue_color);
			}
			// Returning false lets the click listener still receive the tap.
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
			try {
				// Message 3 stops the carousel and resets one to 0, so the reload starts again
				// from the first ad.
				Message msg = new Message();// 停止广告轮播
				msg.what = 3;
				handler.sendMessage(msg);
				webview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	private OnClickListener backOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	private OnClickListener collectionOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(sslk_page.this, sclist.class);
			startActivity(intent);
			finish();
		}
	};

	private void webview() throws IOException {
		// Double-tap detector: a tap more than 300 ms after firClick restarts the count. With taps
		// at t=1000 and t=1200, count becomes 1 and then 2, the 200 ms gap is under 300, and the
		// width toggles. The listener returns true, so it consumes every touch event.
		OnTouchListener listener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// firClick starts at 0, so the first tap always falls into this reset branch.
					if (System.currentTimeMillis() - firClick > 300) {
						count=0;
					}
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
					} else if (count == 2) {
						secClick = System.currentTimeMillis();
						// 判断在300毫秒之间双击屏幕
						if (secClick - firClick < 300) {
							if(viewtype==0){
								DisplayMetrics dm = new DisplayMetrics();   
								getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取屏幕分辨率宽高
								screenWidth  = dm.widthPixels;   
								screenHeight = dm.heightPixels;
								ViewGroup.LayoutParams para; 
								para = webView.getLayoutParams();
								// Widens the image 500 pixels past the screen width so the user
								// can pan over it.
								para.width = screenWidth+500;
								webView.setLayoutParams(para);
								viewtype=1;
							}else{
								setimgwidth();
								viewtype=0;
							}
						}
						// Resets after any second tap, whether or not it toggled, so a third tap
						// starts a new pair.
						count = 0;
						firClick = 0;
						secClick = 0;
					}
				}
				return true;
			}
		};
		view = (ImageView) findViewById(R.id.image); 
		webView = (ImageView) findViewById(R.id.webview);
		webView.setOnTouchListener(listener);

		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device identifier is used only as a fallback when no phone number has been saved.
		String id = tm.getDeviceId();

		webView2 = (WebView) findViewById(R.id.webview2);

		// The extras must exist and url_name must be non-null, because equals is called on it
		// below.
		url = getIntent().getExtras().getString("url");//路况图片地址
		url_name = getIntent().getExtras().getString("url_name");//路况简称
		road_name = getIntent().getExtras().getString("road_name");//路况名
		String road_name1 = getIntent().getExtras().getString("road_name1");//路况名
		road_name_v.setText(road_name1);

		SharedPreferences settings = getSharedPreferences("itcast",
				MODE_PRIVATE);
		String version = settings.getString("version", "");

		// The "zhuye" page skips both reading the update time and logging the visit.
		if (!(url_name.equals("zhuye"))) {
			new Thread(runnable).start();
			SharedPreferences getSP = getSharedPreferences("Setting_Infos",
					MODE_PRIVATE);
			String tel = getSP.getString("tel", "");
			if (tel == null || tel.equals("") || tel.equals("null"))
				tel = id;
			webView2.loadUrl("http://203.0.113.10/msg/linkurl.asp?simid="
					+ tel + "&status=CX_" + url_name + "&version=" + version);
		}

		// The dialog can be cancelled by the user; the worker's finally block also cancels it.
		mProgressDialog = ProgressDialog.show(sslk_page.this, // 进度条信息
				"", "加载数据，请稍等 …", true, true);

		new Thread() {
			public void run() {
				try {
					time_list=new ArrayList();
					String path = WelcomeActivity.path + "/ad_Download/";
					File f=new File(path);
					if(!f.exists())
						f.mkdir();
					List adpath_list =  jx_xml.getFileNameList(path);
					List adlist = jx_xml.ad_xml();
					// 本地广告图片缺失或数量不符时重新下载
					if (!(adpath_list.size() != 0
							&& adpath_list.size() == adlist.size())) {
						// Every downloaded file gets the first entry's road name as a prefix,
						// named "<name>-<time>_<i>.jpg". For example, name "x", time 5 and index 0
						// give "x-5_0.jpg".
						String adname= adlist.isEmpty() ? "" : ((form)adlist.get(0)).getRoad_name();
						for (int i = 0; i < adlist.size(); i++) {
							form adform = (form) adlist.get(i);
							// Times are appended here and again from the file names below, so
							// after a download pass time_list holds the entry times followed by
							// the parsed ones.
							time_list.add(adform.getTime());
							try {
								File adFile = new File(path
										+ adname + "-" + adform.getTime()+"_"+i+".jpg");
								// Skips any file whose canonical path resolves outside the ad
								// folder, such as a road name containing "../".
								if (!isInsideFolder(f, adFile)) {
									continue;
								}
								URL u = new URL(
										"http://203.0.113.10/SSLK/"
												+ adform.getRoad_url());
								URLConnection con = u.openConnection();
								con.getContentLength();
								InputStream is = con.getInputStream();
								byte[] bs = new byte[1024];
								int len;
								OutputStream os = new FileOutputStream(adFile);
								while ((len = is.read(bs)) != -1) {
									os.write(bs, 0, len);
								}
								os.close();
								is.close();
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = 4;
								handler.sendMessage(msg);
								e.printStackTrace();
							}
						}
					}
					// Lists the folder again so the bitmaps reflect whatever was actually saved.
					adpath_list = jx_xml.getFileNameList(path);
					bitmap_ad = new ArrayList();
					for (int i = 0; i < adpath_list.size(); i++) {
						String adurl = path+adpath_list.get(i);
						InputStream ais = new URL("file://"+adurl).openConnection().getInputStream();
						Bitmap bit = BitmapFactory.decodeStream(ais);
						ais.close();
						String time = adpath_list.get(i).toString();
						// Takes the text between the first '-' and the first '_'. "x-5_0.jpg"
						// yields "5", which requires both characters to be present, with '-'
						// first.
						time_list.add(time.subSequence(time.indexOf("-")+1, time.indexOf("_")));
						bitmap_ad.add(bit);
					}
					// Must follow the loop, because timestat reads bitmap_ad.size() and time_list.
					timestat();
					URL aryURI = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) aryURI
							.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// 解析得到图片
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// 发送消息，通知handler在主线程中更新UI
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					// 隐藏对话框
					mProgressDialog.cancel();
				}
			}
		}.start();
	}

	

	/**
	 * Appending the separator means a sibling such as "ad_Download2" fails the prefix test, and
	 * the folder itself does not count as inside.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	// 读取路况更新时间
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String fileName = "http://203.0.113.10/SSLK/" + url_name+ ".txt";
			StringBuffer buffer = new StringBuffer();
			try {
				URL url = new URL(fileName);
				URLConnection connection = url.openConnection();
				InputStream is = connection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is, "gb2312"));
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
			handler.sendEmptyMessage(5);
		};
	};

	// 定义消息处理
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0: {
				// 更新UI:显示路况图片和广告
				webView.setImageBitmap(bitmap);
				// The carousel restarts from the first ad each time the road image arrives.
				one = 0;
				if (!bitmap_ad.isEmpty()) {
					view.setImageBitmap((Bitmap) bitmap_ad.get(one));
				}
				// 隐藏对话框
				mProgressDialog.dismiss();
				break;
			}
			case 1:// 加载数据失败;
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(), "对不起，加载失败！请检查网络是否可用！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:// 网络连接超时
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(), "对不起，加载超时！请检查网络情况！",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:// 停止广告轮播
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				one = 0;
				break;
			case 4:// 广告下载失败，重新加载一次
				mProgressDialog.cancel();
				Toast.makeText(getApplicationContext(), "对不起，加载失败！请检查网络情况！",
						Toast.LENGTH_SHORT).show();
				// The first failure reloads everything once; later failures only show the toast.
				if (retried) {
					break;
				}
				retried = true;
				try {
					webview();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				road_time_v.setText(res);
				break;
			// Message 1000 from the carousel timer shows the ad at the index the timer just set.
			default:
				view.setImageBitmap((Bitmap) bitmap_ad.get(one));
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

	// 广告刷新程序
	private void timestat() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				try {
					// Wraps to 0 once the last ad has been shown.
					if (one + 1 >= bitmap_ad.size()) {
						one = 0;
					} else {
						one++;
					}
					Message msg = new Message();
					msg.what = 1000;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		};
		// With no ads nothing is scheduled, because the time list could not be indexed.
		if (bitmap_ad.size() != 0) {
			time_ad = Integer.parseInt(time_list.get(one).toString());
			int aftime = 0;
			if((one-1)==-1)
				aftime = Integer.parseInt(time_list.get(time_list.size()-1).toString());
			else
				aftime = Integer.parseInt(time_list.get(one-1).toString());
			timer.schedule(task, time_ad * 1000, aftime * 1000);
		}

	}
	
	@Override
	protected void onDestroy() {
	    // Stops the carousel so its task no longer posts to a destroyed activity.
	    if (timer != null)
	        timer.cancel();
	    super.onDestroy();
	}
}
