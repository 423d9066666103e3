/*
 * Shows the user agreement and records acceptance in the FIRST int of the Setting_Infos
 * preferences. Accepting for the first time writes 1 and opens MainActivity; once FIRST is 1,
 * accepting just finishes and the back key opens MainActivity. Declining, or pressing back before
 * accepting, offers to end the process with System.exit.
 */
package com.example.qscx_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TextView;

import com.example.qscx.R;

public class yhxy extends Activity{
	private TextView ty;
	private TextView bty;
	/**
	 * Holds the last FIRST value read; it starts at 0 and is also the default when the key is
	 * absent.
	 */
	private int isFirst;
	private OnClickListener btyOnClickListener = new OnClickListener() {// 点击事件 
		@Override
		public void onClick(View v) {
			// The dialog offers only a close button, and that button ends the whole process with
			// System.exit(0).
			Builder b = new AlertDialog.Builder(yhxy.this);
			b.setMessage("对不起，请退出示例助手!");
			b.setPositiveButton("关闭",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							System.exit(0);
						}
					});
			b.show();// 创建对话框
		}
	};

	private OnClickListener tyOnClickListener = new OnClickListener() {// 点击事件 
		@Override
		public void onClick(View v) {
			SharedPreferences settings = getSharedPreferences("Setting_Infos",  
					Context.MODE_PRIVATE); 
			// With no stored key this reads 0, the first-run case.
			isFirst = settings.getInt("FIRST", isFirst);
			if(isFirst==1){
				finish();
			}else{
				SharedPreferences.Editor editor = settings.edit(); 
				editor.putInt("FIRST", 1); 
				// commit writes FIRST synchronously, so the flag is already saved when
				// MainActivity starts.
				editor.commit();
		      // 创建Intent，准备跳转  
	        	Intent intent = new Intent(yhxy.this, MainActivity.class);  
	            startActivity(intent);
	            finish();
				}
		}
	};

	/**
	 * Shared by both buttons: pressing shows text_s_blue_color and release shows
	 * text_l_blue_color; returning false lets the click listeners fire.
	 */
	private OnTouchListener tyOnTouchListener = new OnTouchListener() {// 点击事件 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.color.text_s_blue_color);
			}else if(event.getAction()==MotionEvent.ACTION_UP){ 
				v.setBackgroundResource(R.color.text_l_blue_color);
			}
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yhxy);

		ty = (TextView) findViewById(R.id.ty);
		ty.setOnTouchListener(tyOnTouchListener);
		ty.setOnClickListener(tyOnClickListener);

		bty = (TextView) findViewById(R.id.bty);
		bty.setOnTouchListener(tyOnTouchListener);
		bty.setOnClickListener(btyOnClickListener);
	}
	/*执行返回键功能*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean istrue = false;
		switch (keyCode)
		{
			case (KeyEvent.KEYCODE_BACK):
				SharedPreferences settings = getSharedPreferences("Setting_Infos",  
						Context.MODE_PRIVATE);  
				isFirst = settings.getInt("FIRST", isFirst);
				// After acceptance, back opens MainActivity instead of the previous screen. Before
				// it, a dialog asks whether to exit, and its cancel button with a null listener
				// only closes the dialog. Back is reported as handled either way.
				if(isFirst==1){
		          // 创建Intent，准备跳转  
		        	Intent i = new Intent(yhxy.this, MainActivity.class);  
		            startActivity(i);
		            finish(); 
				}else{
				Builder b = new AlertDialog.Builder(yhxy.this);
				b.setMessage("是否退出示例助手!");
				b.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int id) {
								System.exit(0);
							}
						});
				b.setNegativeButton("取消",
						null);
				b.show();// 创建对话框
				}
				istrue = true;
				break;
			default:
				istrue = super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
}
