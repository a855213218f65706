/*
 * Shows a title-less screen whose vision text holds the string Utils.GetVersionName returns for
 * the application context, and closes the activity when the back button is tapped.
 */
package org.jalnelio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import org.jalnelio.utils.Utils;

public class AboutUsActivity extends Activity {

    public ImageButton back_button;
    public TextView vision;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
        back_button = (ImageButton) findViewById(R.id.back_button_about_us);
        vision = (TextView) findViewById(R.id.vision);
        String local_Code = Utils.GetVersionName(getApplicationContext());
        vision.setText("" + local_Code);
        this.back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
	}

}
