/*
 * Shows help text about the child terminal in the provision layout. It hides the APP view and
 * loads the asset ProvisionActivity2.txt into provision_web2. The back button closes the screen,
 * and bindButton opens RegisterActivity.
 */
package org.jalnelio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

//儿童终端问题
public class ChildProblem extends Activity implements View.OnClickListener {
	private ImageButton public_head_back_button, bindButton;
	private TextView public_head_text_center, APP,provision_web1, provision_web2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android only accepts window features before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_server_provision);
		public_head_back_button = (ImageButton) findViewById(R.id.public_head_back_button);
		bindButton = (ImageButton) findViewById(R.id.bindButton);
		public_head_text_center = (TextView) findViewById(R.id.public_head_text_center);
		public_head_text_center.setText("儿童终端问题");
		APP=(TextView) findViewById(R.id.APP);
		APP.setVisibility(View.GONE);
		provision_web1 = (TextView) findViewById(R.id.provision_web1);
		provision_web2 = (TextView) findViewById(R.id.provision_web2);
		setOnClickListener();
		try {
			// Reads the whole asset into a buffer sized by available(). On an IOException the
			// stack trace is printed and provision_web2 keeps its layout text.
			InputStream is = getAssets().open("ProvisionActivity2.txt");
			Log.i("ProvisionActivity2", "ProvisionActivity2 is open");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String text = new String(buffer, "GB2312"); // 资源文本按GB2312解码
			provision_web2.setText(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void setOnClickListener(){
		public_head_back_button.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back_button:
			finish();
			break;
		case R.id.bindButton:
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), RegisterActivity.class);
			startActivity(intent);
			break;
		}

	}
}
