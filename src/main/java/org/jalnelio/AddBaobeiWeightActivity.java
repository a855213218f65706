/*
 * A screen for a baby's weight that inflates add_toy_weight_main, sets the title and looks up
 * tv_weight; its click switch has no cases, and its base-class callbacks are empty.
 */
package org.jalnelio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.jalnelio.utils.CommonBaseActivity;

public class AddBaobeiWeightActivity extends CommonBaseActivity implements
		View.OnClickListener {
	TextView tv_weight;
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.add_toy_weight_main);
	}	

	@Override
	protected void initFindView() {
		titleString.setText(R.string.set_baobei_weight);
		tv_weight = (TextView) findViewById(R.id.tv_weight);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}


	@Override
	protected void doConnectLinkCallback(String result) {
		
	}

	@Override
	protected void onDestoryActivity() {
		
	}

}
