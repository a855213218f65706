/*
 * Shows a help screen whose body text comes from the bundled asset bearspeak.txt, under a header
 * whose back button closes the activity. onCreate builds the view, registers the activity as the
 * back button's click listener, then reads the asset. If the read fails, it only prints a stack
 * trace, and the text view keeps whatever the layout gave it.
 */
package org.jalnelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 熊说熊话功能说明
 */
public class ActivityBearSpeak extends Activity implements View.OnClickListener {
	private ImageButton public_head_back_button;
	private TextView public_head_text_center;
	private TextView provision_web1;
	private TextView provision_web2;
	private TextView child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features that are
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baby_speak);
		public_head_back_button = (ImageButton) findViewById(R.id.public_head_back_button);
		public_head_text_center = (TextView) findViewById(R.id.public_head_text_center);
		public_head_text_center.setText("熊说熊话功能说明");
		provision_web1 = (TextView) findViewById(R.id.provision_web1);
		setOnClickListener();
		try {

			InputStream is = getAssets().open("bearspeak.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			// The bytes are decoded as GB2312, so the asset must be stored in that encoding for
			// the text to display correctly.
			String text = new String(buffer, "GB2312");
			provision_web1.setText(text);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void setOnClickListener() {
		public_head_back_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back_button:
			finish();
			break;

		default:
			break;
		}
	}

}
