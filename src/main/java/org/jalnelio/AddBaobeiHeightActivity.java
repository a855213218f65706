/*
 * Fills the CommonBaseActivity hooks: onCreateView sets the add_toy_height_main layout, and
 * initFindView puts the set_baobei_height string into the inherited titleString and looks up
 * tv_height. The click handler, link callback and destroy hook all do nothing.
 */
package org.jalnelio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.jalnelio.utils.CommonBaseActivity;

public class AddBaobeiHeightActivity extends CommonBaseActivity implements
		View.OnClickListener {

	TextView tv_height;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.add_toy_height_main);
	}

	@Override
	protected void initFindView() {

		titleString.setText(R.string.set_baobei_height);
		tv_height = (TextView) findViewById(R.id.tv_height);
	
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.public_head_back_button:
		default:
			break;
		}

	}

	@Override
	protected void doConnectLinkCallback(String link) {

	}

	@Override
	protected void onDestoryActivity() {

	}

}
