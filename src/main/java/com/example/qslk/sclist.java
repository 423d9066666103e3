/*
 * Shows the saved entries of the scinfo table as a list and lets the user open one in sslk_page or
 * delete it through a long-press menu. getData fills the adapter once, in init. Taps and the
 * delete path pass their work to loginHandler as message codes, so opening a page, the error
 * toasts and the screen reload all run in handleMessage. A tapped row is found again by rerunning
 * the same query and moving the cursor to that position, so the list order and the query order
 * must agree.
 */
package com.example.qslk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qscx.R;

import java.util.ArrayList;
import java.util.List;

public class sclist extends Activity {
	/**
	 * Display names, one per row, in the order the query returned them; this is the adapter's
	 * backing list.
	 */
	private List<String> data;  
    private List<String> list=null;  
    private ListView listView; 
    private DBHelper dbhelper;
    SQLiteDatabase db=null; 
    private TextView back;
    private AlertDialog.Builder builder;
    private String url="";
    private String url_name="";
    private String road_name="";
    Cursor cursor;
    /**
     * Public static flag set to 1 just before sslk_page is started from this screen; nothing here
     * resets it.
     */
    public static int sclist_2=0;
    /**
     * Row position of the last tapped item, handed from the click listener to the SEND_DATA case.
     */
    public static int num;
    /**
     * Any code outside these three, such as the 999 sent when offline, falls to the default case.
     */
    private static final int SEND_DATA = 100;
	private static final int ERROR = 101;
	private static final int FORWARD = 102;
	ArrayAdapter<String> myArrayAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_list);
		init();
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        switch (keyCode) { 
        case KeyEvent.KEYCODE_BACK: 
        	finish();
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    } 
	private void init(){
		back=(TextView)this.findViewById(R.id.back);
		back.setOnClickListener(backOnClickListener);
		back.setOnTouchListener(scOnTouchListener);  
		listView = (ListView)findViewById(R.id.listview);  
		myArrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, getData());       
        listView.setAdapter(myArrayAdapter);            
        listView.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());  
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {   
            	// url is "nothing" only when getData found an empty table, so a tap on the
            	// placeholder row shows the empty-list toast instead of opening a page.
            	if(url.equals("nothing")){
            		Message msg = loginHandler.obtainMessage(ERROR);
            		loginHandler.sendMessage(msg);
            	}else{
	            	// With no connected network the code 999 is sent; it matches no named case, so
	            	// the default network-error toast is shown.
	            	if(checkNetwork()!=true){
	            		Message msg = loginHandler.obtainMessage(999);
    					loginHandler.sendMessage(msg);
	            	}else{	
            			// Example: tapping the third row stores 2 here, and SEND_DATA then moves
            			// the cursor to position 2 of the same query.
            			num=position;
            			Message msg = loginHandler.obtainMessage(SEND_DATA);
            			loginHandler.sendMessage(msg);
	            	}
            	}
            }  
        });  
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; a null
	 * NetworkInfo means there is no network at all.
	 */
	private boolean checkNetwork(){
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if(info == null || !info.isConnected()){
			return false;
		}else{
			return true;
		}
	}
	   
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
	       public void onClick(View v) {
	           finish();
	       }
	   };
	private View.OnTouchListener scOnTouchListener=new View.OnTouchListener(){
	   		  
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                back.setBackgroundResource(R.color.text_s_blue_color);
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                back.setBackgroundResource(R.color.text_blue_color);
            }
            // Returning false leaves the event unconsumed, so the click listener still gets the
            // tap and finishes the activity.
            return false;
        }
	   		  
	};
	/**
	 * Created on the activity's thread, so every case runs on the UI thread after the sending
	 * event returns.
	 */
	private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case ERROR: {
                    // 错误处理，显示错误消息
                    Toast.makeText(getApplicationContext(), "对不起，您没收藏任何路况信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                case SEND_DATA:{
                	dbhelper = new DBHelper(sclist.this, DBHelper.DB_NAME, null, DBHelper.VERSION);
                	SQLiteDatabase db = dbhelper.getReadableDatabase();
                	String searchSql = "select * from scinfo ";
        			cursor=db.rawQuery(searchSql, null);
        			// This position matches the tapped row only if the table is unchanged since
        			// getData ran and the query returns rows in the same order.
        			cursor.moveToPosition(num);
        			String NAME=cursor.getString(cursor.getColumnIndexOrThrow("name"));
        			String NAME1=cursor.getString(cursor.getColumnIndexOrThrow("name1"));
        			String URL=cursor.getString(cursor.getColumnIndexOrThrow("url"));
    				// url_name keeps the bare column value while url gets the server prefix; both,
    				// together with both names, go to sslk_page as extras.
    				url="http://203.0.113.1/SSLK/"+URL;
    				url_name=URL;
    				road_name=NAME;
    				sclist_2=1;
	   				Intent intent = new Intent(sclist.this, sslk_page.class);
		            intent.putExtra("url", url);
		            intent.putExtra("url_name",url_name);
		            intent.putExtra("road_name", road_name);
		            intent.putExtra("road_name1", NAME1);
		            startActivity(intent);
		            cursor.close();
	       			db.close();
	       			dbhelper.close();
		            // The screen finishes after starting the page, so it is not left in the back
		            // stack behind sslk_page.
		            finish();
                	break;
                }
                case FORWARD:{
                	// Reloads by starting a fresh instance and finishing this one, because the
                	// adapter is filled only in init.
                	Intent intent = new Intent(sclist.this, sclist.class);
           			startActivity(intent);
           			finish();
                	break;
                }
                default: {
                	Toast.makeText(getApplicationContext(), "对不起，网络错误!请开启网络后重试", Toast.LENGTH_SHORT)
							.show();
                	break;
                }
            }
        }
    };
	private List<String> getData(){  
		data = new ArrayList<String>();  
		list = new ArrayList<String>();  
		DBHelper dbhelper = new DBHelper(this, DBHelper.DB_NAME, null, DBHelper.VERSION);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String searchSql = "select * from scinfo ";
		cursor=db.rawQuery(searchSql, null);
		// On an empty table moveToFirst fails, but the count of 0 keeps the loop from reading the
		// cursor.
		cursor.moveToFirst();
		int number = cursor.getCount();
		if(number==0){
			// A single placeholder row is shown, and url is set to the marker that the click
			// listener checks.
			data.add("没有收藏任何信息");  
			url="nothing";
		}else{
			// Each pass reads the current row and then advances, so names and urls stay in step
			// with the cursor order.
			for(int i=0; i<number; i++){
				data.add(cursor.getString(cursor.getColumnIndex("name")));
				list.add(cursor.getString(cursor.getColumnIndex("url")));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		dbhelper.close();
		return data;  
	}  
	/**
	 * Adds one item with id 0, the id that onContextItemSelected handles as a delete.
	 */
	public class myOnCreateContextMenuListener implements View.OnCreateContextMenuListener{

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("请选择"); 
			menu.add(0, 0, 0, "删除");  
		}
		
	}  
	@Override  
    public boolean onContextItemSelected(MenuItem item) {  
		// menuInfo.position is the long-pressed row, used the same way num is used for taps.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
        switch(item.getItemId()){              
        case 0:{  
        	try{
        		dbhelper = new DBHelper(this, DBHelper.DB_NAME, null, DBHelper.VERSION);
        		SQLiteDatabase db = dbhelper.getReadableDatabase();
        		String searchSql = "select * from scinfo ";
        		cursor=db.rawQuery(searchSql, null);
        		cursor.moveToPosition(menuInfo.position);
           	 	String name=cursor.getString(cursor.getColumnIndexOrThrow("name"));
           	 	// The row is matched by its name value, so any other rows with the same name match
           	 	// as well.
           	 	String sqlString = "delete from scinfo where name=?";
           	 	// The statement, the transaction and the finally block all use this writable
           	 	// handle.
           	 	db = dbhelper.getWritableDatabase();
       		    SQLiteStatement stmt = db.compileStatement(sqlString);
                stmt.bindString(1, name);
                db.beginTransaction();
                try{
                    stmt.execute();
                    db.setTransactionSuccessful();
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    // After a successful delete the FORWARD message opens a new copy of this
                    // screen and finishes the current one, so the list is rebuilt from the table.
                    Message msg = loginHandler.obtainMessage(FORWARD);
                    loginHandler.sendMessage(msg);
                }catch (Exception e) {
        			e.printStackTrace();
        			Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
        		}
                finally{
                	cursor.close();
                    db.endTransaction();
                    db.close();
                    dbhelper.close();
                }
        	}catch (Exception ex){
        		ex.printStackTrace();
        	}
        	break;  
        }
	}  
	// Also reached after a handled delete, because that case only breaks.
	return super.onContextItemSelected(item);  
}  
}
