/*
 * Runs a taxi-booking map screen. The map centre picks the pickup point, the road picker reports
 * either end through the static C_text, and a booking is sent and then polled until a car is
 * assigned, none is found, or the user cancels. Camera moves drag a centre pin, and when a move
 * finishes the pin bounces and a reverse geocode fills in the pickup address. Network calls run on
 * plain threads or a Timer and report back to loginHandler by message code; loginHandler owns the
 * progress dialog and the timer and drives every step after the send. Road views, the map and both
 * coordinate pairs are static so that C_text can reach them without an instance, and each onCreate
 * reassigns them.
 */
package com.example.qsjc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.example.qscx.R;
import com.example.qscx_new.regActivity;
import com.other.Change;
import com.other.CustomDialog;
import com.other.Http;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class MapActivity extends Activity implements LocationSource,
		AMapLocationListener, OnCameraChangeListener, OnGeocodeSearchListener,
		OnWheelChangedListener {
	private TextView close, qr, time, czc, zc, price;
	/**
	 * Static so C_text can write to them; each onCreate rebinds them to the newest layout.
	 */
	private static TextView up_road, down_road, dc;
	/**
	 * Pickup (sc) and drop-off (xc) coordinates. Both stay 0.0 until they are set. The pickup pair
	 * follows the map centre or C_text "up", and the drop-off pair is set only by C_text.
	 */
	private static double sc_lat = 0.0, sc_lng = 0.0, xc_lat = 0.0,
			xc_lng = 0.0;
	/**
	 * Gate for the call button: 1 only when both road texts hold real entries, as C_text decides.
	 * Because it is static, onCreate resets it to 0.
	 */
	private static int order = 0;
	private LinearLayout lrq, ltime;
	private static AMap aMap;
	private MapView mapView;
	private Marker marker, marker_c;
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * hour and day mirror the wheels. min keeps "00" until the minute wheel moves. car_type is
	 * sent as Car_Kind, and only the taxi tab sets it (to "1").
	 */
	private String hour, day, min = "00", car_type = "1";
	private LatLng target;
	private WheelView mViewDay, mViewHour, mViewMin;
	private String[] list_day, list_hour, list_min;
	private Toast toast;
	private LinearLayout toastView;
	private ImageView imageCodeProject;
	private GeocodeSearch geocoderSearch;
	private ProgressDialog dialog;
	/**
	 * tj is the query built on click and read by the send thread; order_id is the phone number
	 * plus a 14-digit time stamp, shared by the poll, wg and qx.
	 */
	private String tj = "", order_id = "";
	/**
	 * Seconds left in the wait: set to 90 by code 1 and decremented once per poll tick.
	 */
	private int ordertime = 0;

	/**
	 * Parallel to num: the reason picked at index i is sent as num[i], so the third item sends
	 * "0".
	 */
	final String arrayReason[] = { "行程有变", "无", "其他" };
	final String num[] = { "1", "2", "0" };
	String qx_num = "0";

	private View.OnTouchListener tyOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.color.text_s_blue_color);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.color.text_blue_color);
			}
			return false;
		}
	};

	private OnClickListener priceOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			priceDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// The static gate may still be 1 from an earlier instance; resetting it keeps the call
		// button inert until both roads are chosen again.
		order = 0;
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		close = (TextView) findViewById(R.id.close);
		qr = (TextView) findViewById(R.id.qr);
		time = (TextView) findViewById(R.id.time);
		czc = (TextView) findViewById(R.id.czc);
		zc = (TextView) findViewById(R.id.zc);
		up_road = (TextView) findViewById(R.id.up_road);
		down_road = (TextView) findViewById(R.id.down_road);
		dc = (TextView) findViewById(R.id.dc);
		price = (TextView) findViewById(R.id.price);
		price.setOnClickListener(priceOnClickListener);

		down_road.setOnTouchListener(roadOnTouchListener);
		down_road.setOnClickListener(getRoadOnClickListener);
		up_road.setOnTouchListener(roadOnTouchListener);
		up_road.setOnClickListener(getRoadOnClickListener);

		lrq = (LinearLayout) findViewById(R.id.lrq);
		ltime = (LinearLayout) findViewById(R.id.ltime);
		ltime.setOnClickListener(ltimeOnClickListener);
		close.setOnClickListener(closeOnClickListener);
		qr.setOnClickListener(qrOnClickListener);
		czc.setOnClickListener(getCarOnClickListener);
		zc.setOnClickListener(getCarOnClickListener);
		dc.setOnClickListener(getOrderOnClickListener);

		// init reads the map from mapView, so it runs after mapView.onCreate above.
		init();
	}

	/**
	 * The dialog only has a title and an OK button; its message is empty.
	 */
	public void priceDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(MapActivity.this);
		builder.setMessage("");
		builder.setTitle("价格说明");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Picking a reason stores its code in qx_num and posts code 7, which relabels the wait dialog
	 * and starts qx; the negative button only closes the list.
	 */
	private void showAlertDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				MapActivity.this);
		alertDialog.setTitle("请选择取消原因");
		alertDialog.setItems(arrayReason,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						qx_num = num[which];
						msg = loginHandler.obtainMessage(7);
						loginHandler.sendMessage(msg);
					}
				});
		alertDialog.setNegativeButton("取消", null);
		alertDialog.show();
	}

	/**
	 * setUpViews must come first because the listener and data steps both use the wheel fields it
	 * fills.
	 */
	private void init() {
		aMap = mapView.getMap();
		setUpMap();
		setUpViews();
		setUpListener();
		setUpData();
	}

	private void setUpMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(1);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);

		// 缩放级别
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		// Starting centre shown before any location fix arrives.
		LatLng cc = new LatLng(31.2328, 121.4753);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(cc));
		aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件
		// 设置地图logo位置
		aMap.getUiSettings().setLogoPosition(1);
		// 设置隐实放大缩小小键盘（下面有个‘十’、‘-’）
		aMap.getUiSettings().setZoomControlsEnabled(false);

		// marker_c is the centre pin; marker is moved to each location fix.
		marker_c = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.l)));
		marker = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Recreated on every camera step and placed at the current centre, drawn on top of the
		// other markers.
		marker_c.remove();
		marker_c = aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.l)));

		marker_c.setPosition(cameraPosition.target);
		marker_c.setToTop();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {

		// Saved for jumpPoint, which reads target on every frame.
		target = cameraPosition.target;
		jumpPoint(marker_c);
		// target为当前屏幕中心的经纬度
		// 把经纬度换成地址
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(
				target.latitude, target.longitude), 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);

		// The pickup coordinates follow the centre at once, before the address text comes back.
		sc_lat = target.latitude;
		sc_lng = target.longitude;
	}

	/**
	 * Drops the marker from 100 screen pixels above target down onto it over 1500 ms with a
	 * bounce. Frames run on the main thread every 16 ms while the interpolated t stays below 1.
	 */
	public void jumpPoint(final Marker marker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(target);
		// The offset is applied in screen space and converted back, so the drop height looks the
		// same at every zoom.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / 1500);
				// A linear blend where t=0 gives the start point and t=1 gives target; the bounce
				// curve's dips below 1 lift the marker back up between hits.
				double lng = t * target.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * target.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				marker_c.setToTop();
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Releases the location manager while paused; activate builds a new one the next time the
		// map asks for updates.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops the poll so it no longer posts to the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * The plain Location callbacks are left empty; only the AMapLocation overload below acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A null listener means deactivate has run, so late fixes are ignored.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			marker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
					.getLongitude()));
			float bearing = aMap.getCameraPosition().bearing;
			// Keeps the location icon turned to the camera's current bearing.
			aMap.setMyLocationRotateAngle(bearing);// 设置当前地图显示为当前位置的方向
		}
	}

	/**
	 * Press turns the text to the highlight colour. On release, down_road still showing its
	 * placeholder goes back to grey, and anything else goes black. Returning false lets the click
	 * still fire.
	 */
	private View.OnTouchListener roadOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			final TextView tt = (TextView) v;
			Resources res = getBaseContext().getResources();
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				ColorStateList cs0 = res.getColorStateList(R.color.text_jh_color);
				tt.setTextColor(cs0);
			} else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (v.getId() == down_road.getId() && down_road.getText().equals("点击输入下车点"))
				{
					ColorStateList cs1 = res.getColorStateList(R.color.text_s_gray_color);
					tt.setTextColor(cs1);
				}
				else
				{
					ColorStateList cs2 = res.getColorStateList(R.color.text_black_color);
					tt.setTextColor(cs2);
				}
			}
			return false;
		}
	};

	/**
	 * The "type" extra is "down" for down_road and "up" for any other view.
	 */
	private OnClickListener getRoadOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(MapActivity.this, Select_road_Activity.class);
			if (v.getId() == down_road.getId())
			{
				intent.putExtra("type", "down");
			}
			else{
				intent.putExtra("type", "up");
			}
			startActivity(intent);
		}
	};

	/**
	 * Slides the time panel lrq into view.
	 */
	private OnClickListener ltimeOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			flash("xs");
		}
	};

	/**
	 * Creates the manager only once and asks for "lbs" updates every 1000 ms or 5 m. A repeated
	 * call while a manager exists only swaps in the new listener.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 1000, 5, this);
			// 在定位结束后，在合适的生命周期调用destroy()方法
		}
	}

	/**
	 * Only the czc tab selects a car type (taxi, "1") and resets the zoom; any other tab shows the
	 * coming-soon dialog and changes nothing.
	 */
	private OnClickListener getCarOnClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Resources res = getBaseContext().getResources();
			ColorStateList csl = res.getColorStateList(R.color.text_blue_color);
			ColorStateList cs2 = res.getColorStateList(R.color.text_s_gray_color);
			if (v.getId() == czc.getId())
			{
				czc.setTextColor(csl);
				czc.setBackgroundResource(R.drawable.solid_blue);

				zc.setTextColor(cs2);
				zc.setBackgroundResource(0);

				car_type = "1";
				dc.setText("呼叫出租车");
				aMap.animateCamera(CameraUpdateFactory.zoomTo(18), 1000, null);
			}
			else{
				errorDialog();
			}
		}
	};

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Any rCode other than 0, or a result without an address, leaves up_road unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// r joins province, district and township, which are then removed from the
				// formatted address. For example, "AbcXyz Road 5(Mall)" with r "AbcXyz" becomes
				// "Road 5(Mall)" and then "Road 5" after the cut at "(". A "(" at index 0 is not
				// cut.
				String r = String.valueOf(result.getRegeocodeAddress()
						.getProvince())
						+ result.getRegeocodeAddress().getDistrict()
						+ result.getRegeocodeAddress().getTownship();

				List<RegeocodeRoad> list = result.getRegeocodeAddress()
						.getRoads();
				String addressName = result.getRegeocodeAddress()
						.getFormatAddress().replaceAll(r, ""); // 省市区去掉
				if (addressName.indexOf("(") > 0) {
					addressName = addressName.substring(0,
							addressName.indexOf("("));
				}

				// The two nearest roads are named when there are two; else the address stands alone.
				if (list.size() > 1) {
					up_road.setText(addressName + "(" + list.get(0).getName() + "靠近"
							+ list.get(1).getName() + ")");
				} else {
					up_road.setText(addressName);
				}
			}
		}
	}

	/**
	 * Sends the booking off the main thread. Any non-empty reply posts code 1, and an empty reply
	 * or an exception posts code 2; the reply content is otherwise unused.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Message msg;
			try {
				// 调用webservice方法
				String json_str = Http.order(tj);
				if (json_str.equals("")) {
					msg = loginHandler.obtainMessage(2);
					loginHandler.sendMessage(msg);
				} else {
					msg = loginHandler.obtainMessage(1);
					loginHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = loginHandler.obtainMessage(2);
				loginHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Run after a no-car result to close the order on the server with flag=3. It posts code 8
	 * whether or not the call throws.
	 */
	Runnable wg = new Runnable() {

		@Override
		public void run() {
			Message msg;
			try {
				Http.qx("?t=QS_Taxi.dbo.Taxi_NeedCar&k=Transact_Id&v="
						+ order_id + "&flag=3&reason=-1&car_no="
						+ URLEncoder.encode("无", "utf-8"));
				msg = loginHandler.obtainMessage(8);
				loginHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg = loginHandler.obtainMessage(8);
				loginHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Cancels with flag=5 and the chosen reason. A reply of exactly "1" posts code 5; any other
	 * reply or an exception posts code 6.
	 */
	Runnable qx = new Runnable() {

		@Override
		public void run() {
			Message msg;
			try {

				String json_str = Http.qx("?t=Taxi_NeedCar&k=Transact_Id&v="
						+ order_id + "&flag=5&reason=" + qx_num);// 取消订单
				if (json_str.equals("1")) {
					msg = loginHandler.obtainMessage(5);
					loginHandler.sendMessage(msg);
				} else {
					msg = loginHandler.obtainMessage(6);
					loginHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg = loginHandler.obtainMessage(6);
				loginHandler.sendMessage(msg);
			}
		}
	};

	// 呼叫
	private OnClickListener getOrderOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try {
				// When the gate is 0 a tap does nothing.
				if (order == 1)
				{
					// Both coordinate pairs pass through Change with fixed offsets before they are
					// sent; the stored fields keep their map values.
					double sc_lat_order=Change.calculateAdd(sc_lat,0.001941);
					double xc_lat_order=Change.calculateAdd(xc_lat,0.001941);
                    double sc_lng_order=Change.calculateJf(sc_lng,0.004728);
              	  	double xc_lng_order=Change.calculateJf(xc_lng,0.004728);
					// Without a stored phone number the user is sent to registration and no order
					// is made.
					SharedPreferences settings = getSharedPreferences("Setting_Infos", 0);
					String tel = settings.getString("tel", "");
					if (tel.equals("")) {
						Intent intent = new Intent(MapActivity.this, regActivity.class);
						startActivity(intent);
					} else {
						dialog = ProgressDialog
								.show(MapActivity.this, "请稍等", "派车中请稍后...");
						// Back is always consumed, so the wait dialog cannot be dismissed by it.
						// It opens the cancel list only when car_type is "10".
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean isConsume = false;// 自己写的返回键监听逻辑
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									if (event.getAction() == KeyEvent.ACTION_DOWN) {

										if (car_type.equals("10")) {
											showAlertDialog();
										}

									}
									isConsume = true;
								}
								return isConsume;
							}
						});
						Calendar now = Calendar.getInstance();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
						String currenttime = formatter.format(now.getTime());
						// The id is the phone number followed by yyyyMMddHHmmss, so it is unique
						// per phone only to the second.
						order_id = tel + currenttime;
						// The road texts are URL-encoded as UTF-8, the numbers are appended as
						// plain doubles, and version is "" if getVersion fails.
						tj = "?t=Taxi_NeedCar&Transact_Id=" + tel + currenttime + "&Get_On_Road="+ URLEncoder.encode(up_road.getText().toString(),"utf-8") +
								"&Longitude=" + sc_lng_order + "&Latitude=" + sc_lat_order + "&Call_Back=" +tel
								+ "&Destination="+URLEncoder.encode(down_road.getText().toString(),"utf-8")+"&get_off_lo="+xc_lng_order+"&get_off_la=" + xc_lat_order + "&version=android" + getVersion()+ "&Car_Kind=" + car_type;
						// The outcome comes back to loginHandler as code 1 or 2.
						new Thread(runnable).start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private OnClickListener closeOnClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hides the panel without changing the shown time; qr below also writes the chosen
			// time.
			flash("hid");
		}

	};

	private OnClickListener qrOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			flash("hid");
			showSelectedResult();
		}
	};

	/**
	 * Called from outside the activity. "up" sets the pickup text and coordinates and recentres
	 * the map, and any other type sets the drop-off. The gate opens only when neither text is
	 * blank or its placeholder; for example, a chosen pickup with down_road still showing its
	 * placeholder gives order 0 and the grey button.
	 */
	public static void C_text(String txt, LatLonPoint lat, String type) {
		if (type.equals("up"))
		{
			up_road.setText(txt);
			sc_lat = lat.getLatitude();
			sc_lng = lat.getLongitude();
			LatLng cc = new LatLng(sc_lat, sc_lng);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(cc));
		} else
		{
			down_road.setText(txt);
			down_road.setTextColor(Color.BLACK);
			xc_lat = lat.getLatitude();
			xc_lng = lat.getLongitude();
		}

		if (!down_road.getText().toString().trim().equals("") && !down_road.getText().toString().trim().equals("点击输入下车点")
				&& !up_road.getText().toString().trim().equals("") && !up_road.getText().toString().trim().equals("移动地图选择上车点")) {
			order = 1;
			dc.setBackgroundResource(R.drawable.solid);
		} else {
			order = 0;
			dc.setBackgroundResource(R.drawable.gray);
		}
	}

	/**
	 * "hid" slides lrq down by its own height over 500 ms and hides it; any other value slides it
	 * up from below and shows it.
	 */
	private void flash(String cz)
	{
		if (cz.equals("hid")) {
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			mHiddenAction.setDuration(500); // 动画持续时间
			lrq.startAnimation(mHiddenAction);// 开始动画
			lrq.setVisibility(View.GONE); // 设置按钮区为隐藏
		} else {
			// 展示
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			mShowAction.setDuration(500); // 动画持续时间
			lrq.startAnimation(mShowAction);// 开始动画
			lrq.setVisibility(View.VISIBLE); // 设置按钮区为显示
		}

	}

	private void setUpViews() {
		mViewDay = (WheelView) findViewById(R.id.day);
		mViewHour = (WheelView) findViewById(R.id.hour);
		mViewMin = (WheelView) findViewById(R.id.min);
	}

	private void setUpListener() {
		mViewDay.addChangingListener(this);
		mViewHour.addChangingListener(this);
		mViewMin.addChangingListener(this);
	}

	/**
	 * updateHour also rebuilds the minutes, so all three wheels are filled here.
	 */
	private void setUpData() {
		list_day = new String[] { "现在", "明天", "后天" };
		mViewDay.setViewAdapter(new ArrayWheelAdapter<String>(this, list_day));
		updateHour();
		updateMin();
	}

	/**
	 * Changing the day rebuilds hours and minutes, changing the hour rebuilds minutes, and moving
	 * the minute wheel stores the converted minute.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mViewDay) {
			updateHour();
		} else if (wheel == mViewHour) {
			updateMin();
		} else if (wheel == mViewMin) {
			min = Change.change_time(list_min[newValue]);
		}
	}

	/**
	 * A "--" or null hour leaves the single "--" minute; otherwise there are six 10-minute steps.
	 * min is not reassigned here, so it keeps the last value set by onChanged, or "00".
	 */
	private void updateMin() {
		int pCurrent = mViewHour.getCurrentItem();
		hour = Change.change_time(list_hour[pCurrent]);

		if (hour == null || hour.equals("--")) {
			list_min = new String[] { "--" };
		} else {
			list_min = new String[] { "0分", "10分", "20分", "30分", "40分", "50分" };
		}
		mViewMin.setViewAdapter(new ArrayWheelAdapter<String>(this, list_min));
		mViewMin.setCurrentItem(0);
	}

	/**
	 * "现在" allows no hour choice ("--"); any other day lists 0 to 23. The selection resets to the
	 * first item before the minutes are rebuilt.
	 */
	private void updateHour() {

		int pCurrent = mViewDay.getCurrentItem();
		day = list_day[pCurrent];

		if (day.equals("现在")) {
			list_hour = new String[] { "--" };
		} else {
			list_hour = new String[] { "0点", "1点", "2点", "3点", "4点", "5点",
					"6点", "7点", "8点", "9点", "10点", "11点", "12点", "13点",
					"14点", "15点", "16点", "17点", "18点", "19点", "20点",
					"21点", "22点", "23点" };
		}

		mViewHour
				.setViewAdapter(new ArrayWheelAdapter<String>(this, list_hour));
		mViewHour.setCurrentItem(0);
		updateMin();
	}

	/**
	 * Writes just the day for "现在"; otherwise day D, hour H and minute M show as "D H:M".
	 */
	private void showSelectedResult() {
		if (day.equals("现在")) {
			time.setText(day);
		} else {
			time.setText(day + " " + hour + ":" + min);
		}
	}

	/**
	 * Builds a centred long toast from the custom layout, with the fixed icon and the given text.
	 */
	private void show_toast(String text) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
				(ViewGroup) findViewById(R.id.llToast));
		ImageView image = (ImageView) layout.findViewById(R.id.tvImageToast);
		image.setImageResource(R.drawable.gth);
		TextView title2 = (TextView) layout.findViewById(R.id.tvTextToast);
		title2.setText(text);
		Toast toast2 = new Toast(getApplicationContext());
		toast2.setGravity(Gravity.CENTER, 0, 0);
		toast2.setDuration(Toast.LENGTH_LONG);
		toast2.setView(layout);
		toast2.show();
	}

	/**
	 * 获取当前版本号
	 * **/
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Created by pollOrder and cancelled by the end codes and onDestroy; msg is shared with
	 * showAlertDialog.
	 */
	private Timer timer;
	private Message msg;

	/**
	 * Codes: 1 = sent, so start polling; 2 = send or poll failed; 3 = car assigned, so open
	 * xcActivity and finish; 4 = no car, so close the order; 5 = cancelled; 6 = cancel failed; 7 =
	 * start cancel; 8 = close done; 9 = countdown tick.
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)// 此方法在ui线程运行
		{
			switch (msg.what) {
			case 1:
				if (order_id.equals("")) {
					dialog.dismiss();
					if (timer != null) {
						timer.cancel();
					}
					show_toast("订单发送失败,请重试");
				} else {
					// 90 ticks of one second each.
					ordertime = 90;
					pollOrder();
				}
				loginHandler.removeCallbacks(runnable);
				break;
			case 2:
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
				}
				show_toast("订单发送失败,请重试");
				loginHandler.removeCallbacks(runnable);
				break;
			case 3:
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
				}
				show_toast("叫车成功！");
				Intent intent = new Intent(MapActivity.this,
						xcActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
				}
				show_toast("附近无可用车辆,请重试");
				new Thread(wg).start();
				break;
			case 5:
				dialog.dismiss();
				if (timer != null) {
					timer.cancel();
				}
				show_toast("您已取消当前订单");
				loginHandler.removeCallbacks(qx);
				break;
			case 6:
				// The timer is still running, so polling goes on after a failed cancel.
				dialog.setMessage("派车中请稍后...");
				show_toast("取消失败,请重试");
				loginHandler.removeCallbacks(qx);
				break;
			case 7:
				dialog.setMessage("取消订单中请稍后...");
				new Thread(qx).start();
				break;
			case 8:
				loginHandler.removeCallbacks(wg);
				break;
			case 9:
				dialog.setTitle("派车中请等待" + ordertime + "秒");
				break;
			}
		}
	};

	/**
	 * A Timer tick runs at once and then every 1000 ms on the timer thread, and each tick
	 * decrements the countdown before querying. "[]" posts 2. Car_No of "无", or a countdown at or
	 * below 0, posts 4 whatever else Car_No holds. Six or more characters posts 3, and anything
	 * shorter posts 9. A JSON error leaves car_no "" and so counts as still waiting.
	 */
	private void pollOrder() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg;
				ordertime -= 1;
				try {
					// 调用webservice方法
					String json_str = Http.getorder("?t=Taxi_NeedCar&k=Transact_Id&v="
							+ order_id);
					if (json_str.equals("[]")) {
						msg = loginHandler.obtainMessage(2);
						loginHandler.sendMessage(msg);
					} else {
						String car_no = "";
						JSONArray jsonArrays;
						try {
							jsonArrays = new JSONArray(json_str);
							car_no = Change.changeNull(jsonArrays.getJSONObject(0)
									.getString("Car_No"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// "无" in Car_No, or the countdown running out, ends the wait as "no car
						// nearby". Code 4 then starts wg to close the order on the server.
						if (car_no.equals("无") || ordertime <= 0) {
							msg = loginHandler.obtainMessage(4);
							loginHandler.sendMessage(msg);
						} else {
							// A Car_No of six or more characters is taken as an assigned car;
							// shorter values, including "", keep the wait going.
							if (car_no.length() >= 6) {
								msg = loginHandler.obtainMessage(3);
								loginHandler.sendMessage(msg);
							} else {
								msg = loginHandler.obtainMessage(9);
								loginHandler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed poll still ends the wait once the countdown has run out.
					if (ordertime <= 0) {
						msg = loginHandler.obtainMessage(4);
						loginHandler.sendMessage(msg);
					}
				}
			}
		}, 0, 1000);

	}

	/**
	 * Shown when a tab other than taxi is picked.
	 */
	public void errorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
		builder.setMessage("即将推出，敬请期待！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}


}
