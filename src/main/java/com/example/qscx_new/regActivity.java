/*
 * Implements a phone-number login: the user requests a four-digit code, which is generated locally
 * on a worker thread and passed with the number to Http.yzm, then types it in to log in. The
 * worker reports to the main-thread handler with message 5 (sent) or 6 (failed). Message 5 starts
 * a one-second CountDown whose ticks post 3 and whose end posts 4. sRand, tel_str and isSend are
 * shared by these threads and the click listeners: isSend blocks repeat requests during the
 * countdown, and login compares the input with sRand and stores tel_str.
 */
package com.example.qscx_new;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;
import com.other.Http;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册页面
 *
 */
public class regActivity extends Activity{ 
	private TextView go;//    登陆	
	private TextView back;//    返回
	private TextView getyzm;//    获取验证码
	/**
	 * Null until the first request; it is set before the send result is known, so it keeps its
	 * value even when sending fails.
	 */
	private String sRand=null;//    随机验证码
	private ProgressDialog dialog;//    获取随机验证码提示
	/**
	 * True from a successful send until the countdown reaches zero; while true, tapping for
	 * another code only shows a warning.
	 */
	private boolean isSend=false;//    是否已发送
	private EditText tel;//    电话号码
	private EditText yzm;//    验证码
	/**
	 * Number captured when the code was requested; login saves this value, not the field's current
	 * text.
	 */
	private String tel_str="";//    电话号码 字符串
	private Toast toast;//    提示框
	private LinearLayout toastView;//    提示的布局
	private ImageView imageCodeProject;//    嵌入的图片
	private Timer timer;
	private OnTouchListener ourOnTouchListener=new OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Pressed buttons show solid3 and revert to solid on release; returning false keeps
			// the click listeners working.
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				v.setBackgroundResource(R.drawable.solid3);
			}else if(event.getAction()==MotionEvent.ACTION_UP){ 
				v.setBackgroundResource(R.drawable.solid);
			}
			return false;
		}
	};
	private OnFocusChangeListener focusChangeListener=new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus highlights the focused field with solid_blue and sets the other to
			// solid2; losing focus resets both to solid2.
			if (hasFocus) {
				if(v.getId()==tel.getId()){
					tel.setBackgroundResource(R.drawable.solid_blue);
					yzm.setBackgroundResource(R.drawable.solid2);
				}else{
					yzm.setBackgroundResource(R.drawable.solid_blue);
					tel.setBackgroundResource(R.drawable.solid2);
				}
			} else {
				yzm.setBackgroundResource(R.drawable.solid2);
				tel.setBackgroundResource(R.drawable.solid2);
			}
		}
	};
	//    获取验证码
	private OnClickListener getyzmOnClickListener=new OnClickListener(){
		@Override
		public void onClick(View v){
			// Only the length is checked: any 11-character entry such as "13800000000" passes,
			// while 10 or 12 characters show the wrong-number toast.
			if(tel.getText().toString().length()==11){
					if(isSend==false){
						// The progress dialog stays up until the handler dismisses it on message 6
						// or on the first countdown tick; the back key can also dismiss it, which
						// does not stop the worker thread.
						dialog=ProgressDialog.show(regActivity.this, "请稍等", "正在连接中...");
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
												 KeyEvent event) {
								boolean isback = false;
								// 返回
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									isback = true;
								}
								return isback;
							}
						});
						new Thread(yzmRunnable).start();
					}else{
						//获取验证码太快了
						toast = Toast.makeText(getApplicationContext(),
								"请勿重复获取验证码", Toast.LENGTH_LONG);// 显示时长
						// 指定Toast显示的位置(这里居中显示)
						toast.setGravity(Gravity.CENTER, 0, 0);
						// 获得Toast显示的View对象,以达到自定义Toast目的
						toastView = (LinearLayout) toast.getView();
						// 创建ImageView对象
						imageCodeProject = new ImageView(getApplicationContext());
						// 为ImageView对象指定要显示的图片
						imageCodeProject.setImageResource(R.drawable.gth);
						// 将ImageView对象添加到Toast显示的View中
						toastView.addView(imageCodeProject, 0);
						// 显示该Toast
						toast.show();
					}
			}else{
				//手机号码错误 
				toast=Toast.makeText(getApplicationContext(), "  "+
						"手机号码错误  ", Toast.LENGTH_LONG);//显示时长  
				//指定Toast显示的位置(这里居中显示)  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				
			    //获得Toast显示的View对象,以达到自定义Toast目的  
			    toastView = (LinearLayout)toast.getView();  
			     
			    //创建ImageView对象  
			    imageCodeProject = new ImageView(getApplicationContext());  
			     
			    //为ImageView对象指定要显示的图片  
			    imageCodeProject.setImageResource(R.drawable.gth);  
			     
			    //将ImageView对象添加到Toast显示的View中  
			    toastView.addView(imageCodeProject,0);      
				           
				//显示该Toast
				toast.show();  
			}
		}
	};
	//返回
	private OnClickListener backOnClickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	//登陆
	private OnClickListener submitOnClickListener = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			// Login succeeds only when a code exists and the trimmed input equals it, so "1234 "
			// matches an sRand of "1234" but "123" does not.
			if(sRand!=null && yzm.getText().toString().trim().equals(sRand)){ 
				// Saves the number under "tel" in Setting_Infos, the same preferences file that
				// holds the agreement flag FIRST; commit writes synchronously before the toast and
				// finish.
				SharedPreferences settings = getSharedPreferences("Setting_Infos",  
						Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = settings.edit(); 
						editor.putString("tel", tel_str); 
						editor.commit();
						//登陆成功
				toast=Toast.makeText(getApplicationContext(), "    登陆成功    ", Toast.LENGTH_LONG);//显示时长  
				//指定Toast显示的位置(这里居中显示)  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				
			    //获得Toast显示的View对象,以达到自定义Toast目的  
				toastView = (LinearLayout)toast.getView();  
			     
			    //创建ImageView对象  
			    imageCodeProject = new ImageView(getApplicationContext());  
			     
			    //为ImageView对象指定要显示的图片  
			    imageCodeProject.setImageResource(R.drawable.gth);  
			     
			    //将ImageView对象添加到Toast显示的View中  
			    toastView.addView(imageCodeProject,0);      
				           
				//显示该Toast
				toast.show(); 
				finish();  
			}else{
				//验证码错误
				toast=Toast.makeText(getApplicationContext(), "  "+
						"验证码错误  ", Toast.LENGTH_LONG);//显示时长  
				//指定Toast显示的位置(这里居中显示)  
				toast.setGravity(Gravity.CENTER, 0, 0);  
				
			    //获得Toast显示的View对象,以达到自定义Toast目的  
				toastView = (LinearLayout)toast.getView();  
				toastView.setLayoutParams(new LinearLayout.LayoutParams(80,80));
			    //创建ImageView对象  
			    imageCodeProject = new ImageView(getApplicationContext());  
			     
			    //为ImageView对象指定要显示的图片  
			    imageCodeProject.setImageResource(R.drawable.gth);  
			     
			    //将ImageView对象添加到Toast显示的View中  
			    toastView.addView(imageCodeProject,0);      
				           
				//显示该Toast
				toast.show(); 
			}
			
		}	
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载布局
		setContentView(R.layout.activity_reg);

		// 绑定控件
		tel=(EditText)findViewById(R.id.tel);
		yzm=(EditText)findViewById(R.id.yzm);
		go=(TextView)findViewById(R.id.go);
		back=(TextView)findViewById(R.id.back);
		getyzm=(TextView)findViewById(R.id.getyzm);
		//设置输入类型
		tel.setInputType(InputType.TYPE_CLASS_PHONE);
		yzm.setInputType(InputType.TYPE_CLASS_PHONE);
		// 给控件绑定监听器
		back.setOnClickListener(backOnClickListener);
		getyzm.setOnClickListener(getyzmOnClickListener);
		go.setOnClickListener(submitOnClickListener);
		back.setOnTouchListener(ourOnTouchListener);
		getyzm.setOnTouchListener(ourOnTouchListener);
		go.setOnTouchListener(ourOnTouchListener);
		tel.setOnFocusChangeListener(focusChangeListener);
		yzm.setOnFocusChangeListener(focusChangeListener);
	}

	//获取验证码
	Runnable yzmRunnable=new Runnable(){
		@Override
		public void run() {
				// Builds the code from four SecureRandom digits 0 to 9 joined as text, so leading
				// zeros are kept: draws 0, 7, 3, 9 give "0739". sRand and tel_str are both
				// assigned before Http.yzm is called.
				String code ="";
				Random rand = new SecureRandom();
				for (int i=0;i<4;i++){
					String tmp = String.valueOf(rand.nextInt(10));
					code +=tmp;
				}
				sRand =code;
				tel_str=tel.getText().toString();
				try {  
					// Runs on this worker thread, not the UI thread; only a return equal to
					// "QSCX_BACK" counts as sent, and any other string or any exception posts 6.
					String yzm=Http.yzm(sRand,tel.getText().toString());//发送随机验证码
					if(yzm.equals("QSCX_BACK")){   //接收正常返回值
						//发送成功
					handler.sendEmptyMessage(5);
					}else{
						//手机验证码发送失败
						handler.sendEmptyMessage(6);
					}
			} catch (Exception e) {
				e.printStackTrace();
				//手机验证码发送失败
				handler.sendEmptyMessage(6);
			} 
		}
	};
	/**
	 * Created on the main thread with the no-argument constructor, so messages from the worker and
	 * the timer thread are handled on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler() { 
	@Override 
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		TimerTask tk;
		switch (msg.what) { 
		// 计时器
			case 3: 
				// obj carries the remaining seconds as a boxed int, which is shown on the request
				// button; on later ticks the dialog is already closed and dismiss has no effect.
				String num= msg.obj.toString();
				getyzm.setText(num);
				dialog.dismiss();
				break;
			case 4: 
				getyzm.setText("获取验证码");
				dialog.dismiss();
				break;
			case 5: 
				// Starts the countdown one second after a successful send and ticks every second;
				// setting isSend here blocks repeat requests until the countdown ends.
				timer = new Timer();
				tk = new CountDown(60, timer);
				timer.schedule(tk, 1000, 1000);
				isSend=true;
				break;
			case 6: 
				// On failure isSend stays false, so the user can request a new code at once.
				dialog.dismiss();
				toast=Toast.makeText(getApplicationContext(), "发送失败，请重试", Toast.LENGTH_LONG);//显示时长
				//指定Toast显示的位置(这里居中显示)
				toast.setGravity(Gravity.CENTER, 0, 0);  						
				//获得Toast显示的View对象,以达到自定义Toast目的  						
				toastView = (LinearLayout)toast.getView();  						     
				//创建ImageView对象  						
				imageCodeProject = new ImageView(getApplicationContext());  						     
				//为ImageView对象指定要显示的图片  						
				imageCodeProject.setImageResource(R.drawable.gth);  						     
				//将ImageView对象添加到Toast显示的View中  						
				toastView.addView(imageCodeProject,0);
				//显示该Toast						
				toast.show();
				break;
		} 
	}};
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from posting to the handler after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Counts down on the Timer's background thread. Each run decrements num first, so starting
	 * from 60 the button shows 59 down to 1. The sixtieth tick reaches 0, cancels the timer,
	 * clears isSend and posts 4 to restore the label.
	 */
	class CountDown extends TimerTask {
		private Timer timer;
		private int num=60;
		public CountDown(int num, Timer timer) {
			this.timer=timer;
			this.num=num;
	        }
		@Override
		public void run() {
			num--;
			if(num==0){
				timer.cancel();
				isSend=false;
				handler.sendMessage(Message.obtain(handler, 4, num));
			}else{
				handler.sendMessage(Message.obtain(handler, 3, num));
			}
		}
		
	}
}
