/*
 * Splash screen: stores the app's files directory and its parent in static fields, then after a
 * 2000 ms delay reads "FIRST" from "Setting_Infos". A value of 1 opens MainActivity and any other
 * value opens yhxy, and the splash finishes itself in either case.
 */
package com.example.qscx_new;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.example.qscx.R;

import java.io.File;

public class WelcomeActivity extends Activity {
	
	public static File fileDir;
	/**
	 * Parent directory of getFilesDir(), set once in onCreate before the delayed task runs.
	 */
	public static String path;
	
	 /**
     * 延迟2秒
     **/
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private int isFirst;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.welcome);
        fileDir = this.getFilesDir();
        path = fileDir.getParent();
        // The Handler is created on the main thread, so the delayed Runnable runs there after
        // SPLASH_DISPLAY_LENGTH ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            	/** 
                 *  读取是否为第一次运行
                 **/ 
            	SharedPreferences settings = getSharedPreferences("Setting_Infos", 0);
            	// The fallback is the field's current value, 0 on first creation, so a missing
            	// "FIRST" key leads to yhxy.
            	isFirst = settings.getInt("FIRST", isFirst);
                /** 如果不是第一次运行，则直接进入软件主界面，否则跳转至 yhxy 页面 */

              if(isFirst == 1){
                  Intent mainIntent = new Intent(WelcomeActivity.this,MainActivity.class);
                  WelcomeActivity.this.startActivity(mainIntent);
                  WelcomeActivity.this.finish();
              }else{
            	  Intent mainIntent = new Intent(WelcomeActivity.this,yhxy.class);
                  WelcomeActivity.this.startActivity(mainIntent);
                  WelcomeActivity.this.finish();
              }
            }
        }, SPLASH_DISPLAY_LENGTH);
       
    } 
}
