/*
 * Shows an information screen: it fills in the app's version name and two link texts, and wires
 * three tappable texts to an update check, the agreement screen and closing. The touch listeners
 * only swap colors or backgrounds and return false, so the click listeners on the same views still
 * fire. The back key and the go text both just finish the activity.
 */
package com.example.qscx_new;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.TextView;

import com.example.qscx.R;
import com.other.UpdateManager;

/**
 * 
 * 更多信息界面 
 *
 */
public class ourActivity extends Activity {
	private TextView kfz;
	private TextView wb;
	private TextView go;
	private TextView gx;
	private TextView czsm;
	private TextView yhxy;
	/**
	 * Creates a fresh UpdateManager for this activity on every tap and starts its checkUpdate with
	 * the "update" argument.
	 */
	private OnClickListener gxOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
		  UpdateManager updateManager = new UpdateManager(ourActivity.this);
		  // 检查软件更新
          updateManager.checkUpdate("update");
		}
	};
	private OnClickListener czsmOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {

		}
	};
	/**
	 * Opens the agreement screen and finishes this one, so leaving that screen does not come back
	 * here.
	 */
	private OnClickListener yhxyOnClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
		      // 创建Intent，准备跳转  
        	Intent intent = new Intent(ourActivity.this, yhxy.class);  
            startActivity(intent);
            finish();
		}
	};
	//导航点的点击效果
		private OnTouchListener textOnTouchListener = new OnTouchListener() {
		@Override	
		public boolean onTouch(View v, MotionEvent event) {
				// Pressing recolors the text with the text_jh_color list and lifting restores
				// text_blue_color; returning false leaves the tap to the click listener.
				TextView tt = (TextView)v;
				Resources resource = getBaseContext().getResources();  
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ColorStateList csl = resource.getColorStateList(R.color.text_jh_color);   //jh
					tt.setTextColor(csl);
				}else if(event.getAction()==MotionEvent.ACTION_UP){ 
					ColorStateList cs2 = resource.getColorStateList(R.color.text_blue_color);   //br
					tt.setTextColor(cs2);
				}
				return false;
			}	
		};
		/**
		 * Gives the go text the same press feedback, but switches its background drawable: solid3
		 * while pressed and solid after release.
		 */
		private OnTouchListener backOnTouchListener = new OnTouchListener() {
		@Override	
		public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					v.setBackgroundResource(R.drawable.solid3);
				}else if(event.getAction()==MotionEvent.ACTION_UP){ 
					v.setBackgroundResource(R.drawable.solid);
				}
				return false;
			}	
		};
		private OnClickListener backOnClickListener=new OnClickListener(){
			@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        // The no-title feature is requested before setContentView because Android refuses window
        // features once content has been added.
        super.onCreate(savedInstanceState);  
        //去除标题栏  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //加载布局  
        setContentView(R.layout.activity_our);    
        kfz=(TextView)findViewById(R.id.kfz);
        wb=(TextView)findViewById(R.id.wb);
        go=(TextView)findViewById(R.id.go);
        gx=(TextView)findViewById(R.id.gx);
        yhxy=(TextView)findViewById(R.id.yhxy);
        gx.setOnTouchListener(textOnTouchListener);
        yhxy.setOnTouchListener(textOnTouchListener);
        gx.setOnClickListener(gxOnClickListener);
        yhxy.setOnClickListener(yhxyOnClickListener);
        go.setOnClickListener(backOnClickListener);
        go.setOnTouchListener(backOnTouchListener);
        // Reads this package's own versionName, so "2.1" becomes "版本号：V2.1". Everything after
        // getPackageInfo sits inside the try, so a NameNotFoundException leaves the version,
        // developer and feedback texts at their layout defaults.
        PackageManager manager = this.getPackageManager();  
        PackageInfo info;
        TextView ver;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;  
	        ver=(TextView)findViewById(R.id.version);
	        ver.setText("版本号：V" + version);
	        kfz=(TextView)findViewById(R.id.kfz);
	        // Html.fromHtml turns the <br> into a line break and the anchor into a link span;
	        // setting LinkMovementMethod is what makes that span respond to taps.
	        kfz.setText(Html.fromHtml("开发者：示例软件公司<br> <a href=\"http://www.vendor.example\">http://www.vendor.example</a>"));
	        kfz.setMovementMethod(LinkMovementMethod.getInstance());
	        wb=(TextView)findViewById(R.id.wb);
	        wb.setText(Html.fromHtml("如您使用本软件的过程中有任何建议或者意见，欢迎登陆我们的新浪微博:<br> <a href=\"http://weibo.com/exampleteam\">http://weibo.com/exampleteam</a>"));
	        wb.setMovementMethod(LinkMovementMethod.getInstance());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    }
	/*执行返回键功能*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and reports the key as handled; any other key gets the
		// default Activity behavior.
		boolean istrue = false;
		switch (keyCode)
		{
			case (KeyEvent.KEYCODE_BACK):
				finish();
				istrue = true;
				break;
			default:
				istrue = super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
}
