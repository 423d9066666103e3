/*
 * Lets the user pick a pickup or drop-off place by typing. Each edit of two or more characters
 * sends the text to the AMap Inputtips service. The returned tips fill the list, and tapping a row
 * passes that tip's name and point, plus the launch "type", to MapActivity.C_text and then closes
 * the screen. A spinner dialog is shown before each request and is dismissed when the callback
 * arrives.
 */
package com.example.qsjc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.example.qscx.R;

import java.util.ArrayList;
import java.util.List;

public class Select_road_Activity extends Activity{
	private EditText title;
	private ListView listview;
	private TextView back;
	/**
	 * Parallel to poi, so index i in both lists describes the same tip; both lists are rebuilt
	 * together on each successful response.
	 */
	private List<String> list2;
	private List<LatLonPoint> poi;
	private String type = "";
	private ProgressDialog progDialog = null;// 搜索时进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_road);
		Bundle extras = getIntent().getExtras();
		// "up" selects the pickup hint and any other value selects the drop-off hint; the value is
		// also sent back unchanged with the chosen place.
		type = extras.getString("type");
		back = (TextView) findViewById(R.id.back);
		title = (EditText) findViewById(R.id.title);
		if(type.equals("up")){
			title.setHint("请输入上车地址");
		}else{
			title.setHint("请输入下车地址");
		}
		listview = (ListView) findViewById(R.id.listview);
		// 自动提示
		title.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// For example, "a" sends nothing while "ab" sends a request; deleting the text
				// down to one character leaves the previous results on screen.
				if (s.length() > 1) {
					String newText = s.toString();
					Inputtips inputTips = new Inputtips(Select_road_Activity.this,
							new Inputtips.InputtipsListener() {
								@Override
								public void onGetInputtips(List tipList, int rCode) {
									// The dialog is dismissed before rCode is checked, so it also
									// closes when the request fails.
									dismissProgressDialog();
									// A nonzero code keeps the old list and the old list2/poi
									// contents.
									if (rCode != 0) {
										return;
									}
									// New lists are assigned instead of clearing the old ones, and
									// the click listener reads the fields at tap time, so a
									// position always indexes the newest results.
									list2 = new ArrayList<String>();
									poi = new ArrayList<LatLonPoint>();
									for (int i = 0; i < tipList.size(); i++) {
										list2.add(((Tip) tipList.get(i))
												.getName());
										poi.add(((Tip) tipList.get(i)).getPoint());
									}
									ArrayAdapter aAdapter = new ArrayAdapter(
											getApplicationContext(),
											R.layout.route_inputs, list2);
									listview.setAdapter(aAdapter);
									listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											// Name, point and type come from the same position, so
											// the row the user sees matches the point that is
											// passed on.
											MapActivity.C_text(list2.get(position).toString(),poi.get(position),type);
											finish();
										}
									});
									aAdapter.notifyDataSetChanged();
								}
							});
					try {
						// The dialog is shown before the request, so it stays up until
						// onGetInputtips runs.
						showProgressDialog();
						inputTips.requestInputtips(newText, "021");
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		back.setOnClickListener(backOnClickListener);
	}
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	// 显示进度条
		private void showProgressDialog() {
			// One dialog is created lazily and reused, but it is configured again on every show.
			if (progDialog == null)
				progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setIndeterminate(false);
			progDialog.setCancelable(false);
			progDialog.setMessage("正在搜索。。。");
			// Even though the dialog is not cancelable, the back key still closes it. The request
			// keeps running, and its callback still fills the list.
			progDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					boolean flag = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						progDialog.dismiss();
						flag=true;
					}
					return flag;
				}
			
			});
			progDialog.show();
		}

		// 隐藏进度条
		private void dismissProgressDialog() {
			if (progDialog != null) {
				progDialog.dismiss();
			}
		}
}
