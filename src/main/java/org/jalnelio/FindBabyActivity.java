/*
 * Asks the server once, on creation, to find the current device and shows the outcome as a toast.
 * onCreateView sets the title, creates mHandler and starts a thread that runs mRunnable. That
 * thread calls findBaby, which makes the network call, and posts the answer through mHandler so
 * that LoginResultCheck shows its toasts on the thread that created the handler.
 */
package org.jalnelio;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Utils;

/**
 * 查找宝贝
 * FindBabyActivity.java
 */
public class FindBabyActivity extends CommonBaseActivity implements View.OnClickListener{

	private Handler mHandler;
	
	private TextView title_string;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_baby);
		
    	title_string = (TextView) this.findViewById(R.id.title_string);
    	title_string.setText(R.string.title_fandbaby);
		
		
		
		// Must run before the thread starts, because mRunnable posts to mHandler.
		init();
		
		new Thread(mRunnable).start();
	}
	public void init() {
		// Created in onCreateView, so it binds to that thread and runs posted work there.
		mHandler = new Handler();
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	    }  
	    
	    @Override
	    public void onPause() {
	        super.onPause();

	    }  
	   //保存状态
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	 
	    }
	     @Override
	    public void onDestroy() {
	        super.onDestroy();

	    }

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		switch (id) {
		
			default:
				break;
		}

		
	}
	@Override
	protected void initFindView() {
	
		
	}
	

	@Override
	protected void onDestoryActivity() {
		
	}
	
    Runnable mRunnable = new Runnable(){
		@Override
		public void run() {
			String find_result = findBaby("");
			mHandler.post(new Runnable(){   
                @Override
                public void run() {   
                	LoginResultCheck(find_result);
                   }
            });   
		}
	};
	
	private void LoginResultCheck(String result_check) {

		// findBaby passes "0" and "-1" through as failure markers. Anything else is parsed as
		// JSON: resultCode "1" or "0" shows the find message, and any other code shows nothing.
		if (result_check.equals("0") || result_check.equals("-1")) {
			Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
			return;
		}
		else{
			try {
				String resultCode = Utils.getJSONParserResult(result_check).get("resultCode");
				if ("1".equals(resultCode)) {
					Toast.makeText(this, getString(R.string.find_success), Toast.LENGTH_SHORT).show();
				} else if ("0".equals(resultCode)) {
					Toast.makeText(this, getString(R.string.find_failed), Toast.LENGTH_SHORT).show();
				} 
		    } catch (JSONException e) {
			 e.printStackTrace();
		  }
		
	 }
		
	}
	/*
	 * 查找宝贝
	 */
	String findBaby(String m) {
		
		String result = "";
	
		{
			JSONObject json_login = new JSONObject();
			try {
				// Only the current device's serial number is sent.
				json_login.put("serial_number", tools.get_current_device_id());
				String res = Utils.GetService(json_login, "/doFindBaby.do");
				if(res.equals("0")){
					result = "0";
				}
				else if(res.equals("-1")){
					result = "-1";
				}
				else{
					result = res;
				}
			
			} catch (JSONException e) {
				// After a JSON error, result stays the empty string.
				e.printStackTrace();
			}
		}
		return result;

	}
	@Override
	protected void doConnectLinkCallback(String result) {
		
	}
}
