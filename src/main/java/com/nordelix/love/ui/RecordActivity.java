/*
 * Shows the call log as a list, loaded on a background thread each time the screen resumes, and
 * lets the user open a record, go to the dialer, or delete records. Deletion runs through two
 * full-screen popups: a menu (popWindow) that either enters selection mode or asks to delete
 * everything, and a confirmation (popSelect) whose title the caller sets first and which calls the
 * adapter's delete. While the adapter is in selection mode, the dial bar is hidden and the delete
 * bar shown; back, confirm and the menu all switch these bars together. When the window loses
 * focus, a short polling loop keeps closing the system recents screen.
 */
package com.nordelix.love.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordelix.love.R;
import com.nordelix.love.adapter.RecordAdapter;
import com.nordelix.love.bean.ContactsInfo;
import com.nordelix.love.bean.RecordInfo;
import com.nordelix.love.db.DBHelper;
import com.nordelix.love.util.ContactUtil;
import com.nordelix.love.util.Utils;

import java.util.ArrayList;

/**
 *          通话记录
 */
public class RecordActivity extends Activity {
	private Context mContext;
	private PopupWindow popWindow;
	private PopupWindow popSelect;
	private RecordAdapter adapter=null;
	private TextView popTitle;
	private Handler handle=null;
	/**
	 * Polling state: 0 means no loop is running; otherwise it counts the runs of the recents loop.
	 */
	private int mNum=0;
	public ProgressBar loadingBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.record);
		Button back=(Button)findViewById(R.id.record_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ListView list=(ListView)findViewById(R.id.record_list);
		adapter=new RecordAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode a tap only toggles that row's mark; navigation happens only
				// outside it.
				if(adapter.isSelect()){
					adapter.setSelect(position);
					adapter.notifyDataSetChanged();
				}else{
					RecordInfo info=(RecordInfo)adapter.getItem(position);
					// A record with a name opens the contact screen with a ContactsInfo built from
					// it; an unnamed one opens the number's record screen, except for the two
					// fixed labels, where a tap does nothing.
					if(info.getName()!=null&&!info.getName().equals("")){
						ContactsInfo con=new ContactsInfo();
						con.setMobile(info.getPhone());
						con.setName(info.getName());
						Intent intent=new Intent(RecordActivity.this, ContactsEnterActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("contacts", con);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						if(!info.getPhone().equals("关爱专线")&&!info.getPhone().equals("紧急呼叫")){
							Intent intent=new Intent(RecordActivity.this, RecordEnterActivity.class);
							intent.putExtra("phone", info.getPhone());
							startActivity(intent);
						}
					}
				}
			}
		});
		RelativeLayout dial=(RelativeLayout)findViewById(R.id.record_dial);
		dial.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RecordActivity.this, DialActivity.class);
				startActivity(intent);
			}
		});
		ImageView delete=(ImageView)findViewById(R.id.record_delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu offers "select delete" or "delete all"; its buttons are wired in
				// initWindow.
				popWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
			}
		});
		RelativeLayout del=(RelativeLayout)findViewById(R.id.record_del);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// popSelect is shared with "delete all", so its title is set here before each
				// showing.
				popTitle.setText("是否删除所选通话记录");
				popSelect.showAtLocation(v,Gravity.BOTTOM, 0, 0);
			}
		});
		loadingBar=(ProgressBar)findViewById(R.id.progressbar);
		// Both popups must exist before any click handler above can run, since those handlers
		// dereference them.
		initWindow();
		initSelect();
	}
	@Override
	public void onResume(){
		// The list is emptied and reloaded on every resume, so a new loading thread starts each
		// time.
		adapter.clear();
		loadRecord();
		super.onResume();
	}
	private void loadRecord(){
		new Thread(){
			// count exists only to trigger the early update at exactly the 20th record; with fewer
			// records, only the final update below runs.
			int count=0;
			// Each load fills its own list; the adapter gets it only when this thread is done with it.
			ArrayList<RecordInfo> data=new ArrayList<RecordInfo>();
			@Override
			public void run(){
				Utils.dbHelper.getRecord(new DBHelper.Get1Record() {
					@Override
					public void onGet(RecordInfo info) {
						count++;
						data.add(info);
						// A copy of the first 20 records is shown as soon as they arrive; the full
						// list is shown once all are read and their names resolved.
						if(count==20){
							final ArrayList<RecordInfo> first=new ArrayList<RecordInfo>(data);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.setData(first);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				});
				// Names are looked up by phone number after getRecord has returned, on this
				// background thread, so the UI is not blocked by contact queries.
				ContactUtil util=new ContactUtil();
				for(int i=0;i!=data.size();i++){
					data.get(i).setName(util.getName(mContext,data.get(i).getPhone()));
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setData(data);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}
	public void onWindowFocusChanged(boolean hasFocus){  
	    super.onWindowFocusChanged(hasFocus);  
	    // Only losing focus starts the check; regaining it does nothing here.
	    if(!hasFocus){
		    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);  
		    ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
		    if(cn!=null){
		        // If the recents screen is on top, sending the toggle intent closes it.
		        if(cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")){
		        	toggleRecents();
		        }
		    }
		    if(handle==null)handle=new Handler();
		    // The mNum guard stops a second polling chain from starting while one is already
		    // running.
		    if(mNum==0){
		    	mNum=1;
		    	handle.postDelayed(run,5);
			}
	    }
	} 
    /**
     * Repeats the recents check every 5 ms or more. Starting from mNum 1, each run adds one until
     * mNum reaches 1000, and that run resets it to 0. That gives 1000 runs, about five seconds or
     * more, after which a new focus loss can start another chain.
     */
    Runnable run=new Runnable() {
		@Override
		public void run() {
		    ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);  
		    ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
		    if(cn!=null){
		        if(cn.getClassName().equals("com.android.systemui.recent.RecentsActivity")){
		        	toggleRecents();
		        }
		    }
			if(mNum<1000){
			    mNum++;
				handle.postDelayed(run,5);
			}else{
				mNum=0;
			}
		}
	};  
    private void toggleRecents() {  
        // The intent names the system UI's recents component explicitly, with flags so that
        // starting it from this activity opens it in a new task and leaves it out of the recents
        // list.
        Intent closeRecents = new Intent("com.android.systemui.recent.action.TOGGLE_RECENTS");  
        closeRecents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
        ComponentName recents = new ComponentName("com.android.systemui", "com.android.systemui.recent.RecentsActivity");  
        closeRecents.setComponent(recents);  
        startActivity(closeRecents);  
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	boolean flag=false;
		// Back in selection mode leaves selection and restores the dial bar instead of closing the
		// screen. Returning false here still skips super.onKeyDown, so the activity is not
		// finished.
		if(keyCode==KeyEvent.KEYCODE_BACK&&adapter.isSelect()){
	    	RelativeLayout dial=(RelativeLayout)findViewById(R.id.record_bottom);
	    	dial.setVisibility(View.VISIBLE);
	    	RelativeLayout del=(RelativeLayout)findViewById(R.id.record_del);
	    	del.setVisibility(View.GONE);
	    	adapter.setSelect(false);
	    	adapter.notifyDataSetChanged();
			flag=false;
		}else if(keyCode==KeyEvent.KEYCODE_HOME){
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
    	return flag;
    }	
    /**
     * 选择菜单
     */
	private void initWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.popwindow_photo,null);
		// A focusable popup with a transparent background covers the whole window above the list.
		popWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
		Button selectDelete = (Button) popupView.findViewById(R.id.popwindow_capture);
		selectDelete.setText("选择删除");
		selectDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
				    popWindow.dismiss();
				}
				RelativeLayout dial=(RelativeLayout)findViewById(R.id.record_bottom);
				dial.setVisibility(View.GONE);
				RelativeLayout del=(RelativeLayout)findViewById(R.id.record_del);
				del.setVisibility(View.VISIBLE);
				// Entering selection mode swaps the dial bar for the delete bar; onKeyDown and the
				// confirm handler swap them back.
				adapter.setSelect(true);
				adapter.notifyDataSetChanged();
			}
		});
		Button deleteAll = (Button) popupView.findViewById(R.id.popwindow_take);
		deleteAll.setText("全部删除");
		deleteAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow.isShowing()) {
				    popWindow.dismiss();
				}
				// Selection mode is cleared before the confirmation opens, so the confirm
				// handler's delData call runs with no selection mode active.
				adapter.setSelect(false);
				adapter.notifyDataSetChanged();
				popTitle.setText("是否删除所有通话记录");
				popSelect.showAtLocation(v,Gravity.BOTTOM, 0, 0);
			}
		});
		Button cancel = (Button) popupView.findViewById(R.id.popwindow_cancel);
		cancel.setOnClickListener(new OnClickListener() {
		@Override
		    public void onClick(View v) {
		    if (popWindow.isShowing()) {
			    popWindow.dismiss();
			}
		  }
	    });
    }
	private void initSelect() {
		View popupView = getLayoutInflater().inflate(R.layout.popwindow_select,null);
		popSelect = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popSelect.setBackgroundDrawable(new ColorDrawable(0));
		// popTitle is kept so the callers can set the question before showing this popup.
		popTitle=(TextView)popupView.findViewById(R.id.popwindow_title);
		Button confirm = (Button) popupView.findViewById(R.id.popwindow_select);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popSelect.isShowing()) {
					popSelect.dismiss();
				}
				// Deletion is left to the adapter. Afterwards selection mode is always cleared and
				// the bars are restored, whichever path led here.
				adapter.delData();
				adapter.setSelect(false);
				adapter.notifyDataSetChanged();
				RelativeLayout dial=(RelativeLayout)findViewById(R.id.record_bottom);
				dial.setVisibility(View.VISIBLE);
				RelativeLayout del=(RelativeLayout)findViewById(R.id.record_del);
				del.setVisibility(View.GONE);
			}
		});
		Button cancel = (Button) popupView.findViewById(R.id.popwindow_back);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popSelect.isShowing()) {
					popSelect.dismiss();
				}
			}
		});
	}
}
