/*
 * Shows the coupon list page in a WebView for the phone number stored in preferences; with no
 * stored number it opens regActivity and closes. It reuses the xc layout and relabels its title as
 * the coupon screen. web_url is updated by the WebViewClient as pages start and finish, and
 * refresh reloads it. Both back paths close the screen. Each load, whether first, refresh or link
 * navigation, opens a modal progress dialog that onPageFinished dismisses.
 */
package com.example.qsjc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.qscx.R;
import com.example.qscx_new.regActivity;

import java.io.IOException;
import java.util.Date;

public class yhqActivity extends Activity{

	    private WebView webView2;
	    private ProgressDialog dialog;
	    private TextView btn_ref=null,back=null,road_name=null;
	    private String tel = "";
	    private String web_url = "";
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.xc);
	    ////判断注册
		SharedPreferences preferences1 = getSharedPreferences("Setting_Infos", 0);
		// A missing key falls back to the empty string and is treated as not registered.
		tel=preferences1.getString("tel", "");
		if(tel.equals("")){
			Intent intent=new Intent(yhqActivity.this,regActivity.class);
			startActivity(intent);
			yhqActivity.this.finish();
			// Without this return, setup would go on for an activity that is already finishing.
			return;
		}
	    btn_ref = (TextView) findViewById(R.id.btn_ref);
	    btn_ref.setOnClickListener(refreshOnClickListener);
	    // The shading listener returns false, so the click still reaches refreshOnClickListener.
	    btn_ref.setOnTouchListener(refreshOnTouchListener);
	    /////back
	    back = (TextView) findViewById(R.id.back);
	    road_name = (TextView) findViewById(R.id.road_name);
	    // The shared xc layout has a title view, and it is set here so the same layout serves this
	    // screen.
	    road_name.setText("我的优惠券");
	    back.setOnClickListener(backOnClickListener);
	    back.setOnTouchListener(refreshOnTouchListener);
	    //////webview
	    web_url ="http://203.0.113.10/app/appAction.do?method=yhq_list&tel="+tel+"&isLogin=true&data="+new Date();
	    try {
			webview(web_url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	    private void webview(String url) throws IOException {
			// Each call replaces the dialog field with a new dialog. The back key only dismisses
			// it and the load carries on.
			dialog = ProgressDialog.show(yhqActivity.this, "请稍等", "数据加载中...");
	        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					 boolean flag = false;
					if(keyCode == KeyEvent.KEYCODE_BACK){
						dialog.dismiss();
						flag=true;
					}
					return flag;
				}	        
	        });
	        webView2 = (WebView) findViewById(R.id.webview2);
	        // With no cache, refresh always goes to the network instead of showing a stored copy.
	        webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);////缓存
	        webView2.getSettings().setJavaScriptEnabled(true);    
	        webView2.requestFocus();    
	        webView2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);     
	        webView2.setWebViewClient(new WebViewClient(){
	        public void onPageFinished(WebView view, String url) {
	           // Keeping the finished URL makes refresh reload the page now shown, not the first
	           // list page.
	           web_url=url;
	          dialog.dismiss();           
	        }
	        
	     // A new dialog covers link navigation. The default return value lets the WebView load the
	     // link in place, and onPageFinished closes the dialog.
	     public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 dialog = ProgressDialog.show(yhqActivity.this, "请稍等", "数据加载中...");
	         dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	 			@Override
	 			public boolean onKey(DialogInterface dialog, int keyCode,
	 					KeyEvent event) {
	 				 boolean flag = false;
	 				if(keyCode == KeyEvent.KEYCODE_BACK){
	 					dialog.dismiss();
	 					flag=true;
	 				}
	 				return flag;
	 				}
	         });
	          web_url=url;
	          return super.shouldOverrideUrlLoading(view, url);
	    	 }
	        }); 
	     webView2.loadUrl(url);
	    }
	    
	    
	    private View.OnClickListener backOnClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				  // Unlike the order screen, this ignores WebView history and always closes, even
				  // on a page reached through a link.
				  yhqActivity.this.finish();
			}
	    };
	    
	    private View.OnTouchListener refreshOnTouchListener=new View.OnTouchListener() {		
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
		
		private View.OnClickListener refreshOnClickListener = new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				 try {
					// This reloads whatever web_url last recorded, from either callback.
					webview(web_url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	    
	    @Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	      // Back closes the screen without first walking back through WebView history.
	      if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	      }
	      return super.onKeyDown(keyCode, event);
	    }	  
	     
	    protected void onDestroy(){
	    	 // The current dialog is dismissed so it is not left attached to a destroyed activity.
	    	 if (dialog != null) {
	    	   dialog.dismiss();
	    	 }
	    	 super.onDestroy();   
	    }
	}
