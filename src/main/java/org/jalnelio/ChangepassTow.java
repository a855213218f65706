/*
 * Changes the password of the logged-in user, using the same layout and entry checks as
 * ChangePassActivity. The phone number comes from tools.get_login_phone(), and a new password
 * equal to tools.get_user_password() is refused before any request. A valid, different password is
 * posted as JSON through ConnectToLinkTask, and doConnectLinkCallback handles the server's
 * resultCode, opening LoginActivity on success. While alive, the screen is registered in mInstance
 * under "ChangepassTow".
 */
package org.jalnelio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Trace;

//更改密码
public class ChangepassTow extends CommonBaseActivity implements View.OnClickListener{
	private ImageButton back_button,fenceAddConfirm;
	private TextView title_string;
	private Button valida_sms;
	private EditText find_numble,find_sms,pass_first,pass_sec;
	private String findPhoneString = "",findsms="",findfirst="",findsec="";//用来传值
	
	
	@Override
	protected void doConnectLinkCallback(String result) {
		Trace.i("doConnectLinkCallbacks++" + result);
		if (dialog.isShowing()) {
			dialog.cancel();
		}
		// resultCode 1 shows a fixed success toast (duration 1, the value of Toast.LENGTH_LONG),
		// opens LoginActivity and finishes. Codes 0, -1 and -6 show their string resources, and
		// any other code is ignored.
		HashMap<String, Object> returnMap = mProtocolData.getBackResult(result);
		int resultCode = (Integer) returnMap.get("resultCode");
		switch (resultCode) {
		case 1:
			Toast.makeText(getApplicationContext(), "修改密码成功！", 1).show();
			Intent intent=new Intent();
			intent.setClass(ChangepassTow.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case 0:
			showToast(R.string.error_pass);
			break;
		case -1:
			String exception = returnMap.get("exception") + "";
			showToast(R.string.exception_code);
			Trace.i("exception++" + exception);
			break;
		case -6:
			showToast(R.string.link_chaoshi_code);
			break;
		}
	}
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.changepass_activity);
		mInstance.addActivity("ChangepassTow", this);
		// The phone number comes from the stored login, not from an intent extra.
		findPhoneString=tools.get_login_phone();
		Trace.i("ChangePassActivity++" + findPhoneString);
	}
	

	@Override
	protected void initFindView() {
		pass_first=(EditText) findViewById(R.id.pass_first);
		pass_sec=(EditText) findViewById(R.id.pass_sec);
		next_step.setVisibility(View.VISIBLE);
		back_button=(ImageButton) findViewById(R.id.back_button);
		title_string=(TextView) findViewById(R.id.title_string);
		title_string.setText("设置新密码密码");
		setOnClickListener();
	}
	private void setOnClickListener(){
		back_button.setOnClickListener(this);
		next_step.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestoryActivity() {
		mInstance.removeActivity("ChangepassTow");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.next_step:
			if(onFind()){
				// Compares the trimmed entry accepted by onFind with the stored password. An
				// unchanged password clears both fields and sends nothing.
				if((tools.get_user_password()).equals(findfirst)){
				Toast.makeText(getApplicationContext(), "密码没修改,请重新输入", 1).show();
				pass_first.setText("");
				pass_sec.setText("");
				}else{
					// Same request body as the forgotten-password screen: user_phone, new_password
					// and type "1".
					HashMap<String, Object> parames = new HashMap<String, Object>();
					parames.put("user_phone", findPhoneString);
					parames.put("new_password", findfirst);
					parames.put("type", "1");
					String updateDataToBack = mProtocolData.transFormToJson(parames);
					new ConnectToLinkTask().execute("http://203.0.113.1:8088/BoonieBears/doFindPassword.do", updateDataToBack);
					Trace.i("updateDataToBack++" + findPhoneString);
				}
			}
			break;
		}

	}
	
	/**
	 * Returns true only if both trimmed entries are non-empty, 6 to 12 characters long inclusive,
	 * and identical. The first failing field gets the error and focus. "123456" entered twice
	 * passes, while a 13-character entry fails with error_string5.
	 */
	public boolean onFind() {
		boolean cancel = false;
		pass_first.setError(null);
		pass_sec.setError(null);
		findfirst =pass_first.getText().toString().trim();
		if (findfirst.equals("")) {
				pass_first.setError(getString(R.string.error_string3));
				pass_first.requestFocus();
		} else {
			if (!(findfirst.length() <= 12 && findfirst.length() >= 6)) {
				pass_first.setError(getString(R.string.error_string5));
				pass_first.requestFocus();
			} else {
				findsec =pass_sec.getText().toString().trim();
				if (findsec.equals("")) {
						pass_sec.setError(getString(R.string.error_string4));
						pass_sec.requestFocus();
				} else {
					if (!(findsec.length() <= 12 && findsec.length() >= 6)) {
						pass_sec.setError(getString(R.string.error_string5));
						pass_sec.requestFocus();
					} else {
						if (!findsec.equals(findfirst)) {
							pass_sec.setError(getString(R.string.error_string6));
							pass_sec.requestFocus();
						} else {
							cancel = true;
						}
					}
				}
			}
		}
		return cancel;
	}
	
	
}
