/*
 * Screen that reads and sets the current device's GPS upload status on the server. initFindView
 * runs initView, initEvent and initData in that order: views must be found before listeners are
 * attached, and initData then queries the current status. The switch only records the choice in
 * mstate. The complete button sends that choice. Because both replies reach the same
 * doConnectLinkCallback, the shared field request tells it which call a reply belongs to.
 */
package org.jalnelio;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.HashMap;

import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;
import org.jalnelio.view.CheckSwitchButton;

public class settingGPSActivity extends CommonBaseActivity {
	private ImageButton back_button;
	private CheckSwitchButton mCheckSwithcButton;
	private Button setting_complete;
	/**
	 * 0 means a status query and 1 means a status update; it selects the branch taken in
	 * doConnectLinkCallback for result code 1.
	 */
	private int request=0;
	String mstate="0";
	private void initData(){
		// 请求设备GPS上传状态
		HashMap<String,Object>map=new HashMap<String, Object>();
		map.put("user_id", tools.get_user_id());//user_id
		map.put("serie_no", tools.get_current_device_id());
		String mJr=mProtocolData.transFormToJson(map);
		//动态返回设备GPS上传状态
		new ConnectToLinkTask().execute("http://203.0.113.1:8088/BoonieBears/doGetLocationStatus.do", mJr);
		// Resetting request to 0 makes the next result code 1 be read as a status reply.
		request=0;
	}

	private void initEvent(){
		mCheckSwithcButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Nothing is sent when the switch changes; the value goes to the server only
					// when setting_complete is pressed.
					mstate="1";
				} else {
					mstate="0";
				}
			}
		});
		//设置
		setting_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				request=1;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("user_id", tools.get_user_id());// user_id
				map.put("serie_no", tools.get_current_device_id());// device_id
				map.put("status",mstate);//状态1,0

				String mJr = mProtocolData.transFormToJson(map);
				//设置设备GPS上传状态
				new ConnectToLinkTask().execute("http://203.0.113.1:8088/BoonieBears/doLocationStatus.do", mJr);
			}
		});
		back_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView(){
		mCheckSwithcButton=(CheckSwitchButton)findViewById(R.id.mCheckSwithcButton);
		setting_complete=(Button)findViewById(R.id.setting_complete);
		back_button=(ImageButton)findViewById(R.id.back_button);
	}

	@Override
	protected void doConnectLinkCallback(String result) {
		HashMap<String,Object> mHashMap=mProtocolData.getBackResult(result);
		// A missing resultCode unboxes null and throws NullPointerException; codes -1 and 0 only
		// show their number in a toast.
		int resultCode = (Integer) mHashMap.get("resultCode");
		Trace.i("result+++"+result);
		switch (resultCode) {
			case -1:
				Toast.makeText(this,"-1", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(this,"0", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// For a query, it reads "status" from the raw reply: after trimming, "1" turns the
				// switch on and "0" turns it off; any other value leaves it unchanged, and parse
				// errors are only printed.
				if(request==0){
					try{
						String statue=Utils.getJSON(result).getString("status");
						if(statue.trim().equals("1")){
							mCheckSwithcButton.setChecked(true);
						}else if(statue.trim().equals("0")){
							mCheckSwithcButton.setChecked(false);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(request==1){
					Toast.makeText(this,"GPS设置成功", Toast.LENGTH_SHORT).show();
				}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, otherwise Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setgps);
	}

	@Override
	protected void initFindView() {
		initView();
		initEvent();
		initData();
	}
	@Override
	protected void onDestoryActivity() {

	}

}
