/*
 * Lets the user choose a round avatar for a baby or person from five bundled drawables, a camera
 * shot or a gallery image that CropHelper crops, then returns the chosen picture to the caller.
 * The starting image and the title come from the launching intent. Taps go through onClick. Camera
 * and gallery flows leave through startActivityForResult and come back through onActivityResult
 * into CropHelper, which reports back through the CropHandler methods here. mCropParams is shared
 * state: it must be built before either flow starts, because the capture intent and onPhotoCropped
 * both read its uri.
 */
package org.jalnelio;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.jalnelio.fragment.PictureSelectFragment;
import org.jalnelio.picturehead.CropHandler;
import org.jalnelio.picturehead.CropHelper;
import org.jalnelio.picturehead.CropParams;
import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Constants;
import org.jalnelio.utils.Utils;
import org.jalnelio.widget.CircularImage;

public class AddBaobeiPhotoActivity extends CommonBaseActivity implements
		View.OnClickListener, CropHandler,PictureSelectFragment.PictureSelectInterface {
	private ImageView image1, image2, image3, image4, image5,image_titile;
	private ImageButton back_button;
	private Button photo_confirm,take_photo,choose_photo;// 拍照/选择照片
	private CircularImage photo_cover;// 照片
	private boolean isPhoto = false;
	private CropParams mCropParams;
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	private static final int SCALE = 5;
	private FragmentManager fm = null;
	/**
	 * Base name for the crop output. Each camera or gallery tap appends "_" plus
	 * Constants.getCurrentTime of the current millis, so the first tap gives "_<time>" and a
	 * second tap keeps that suffix and adds another.
	 */
	private String device_head_id = "";// 设备头像名称
	//头像图片
	private int[] device_head_bg = { R.drawable.head_photo1,
			R.drawable.head_photo2, R.drawable.head_photo3,
			R.drawable.head_photo4, R.drawable.head_photo5 };
	TextView tv_height;
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_baby_photo);
	}
	
	@Override
	protected void initFindView() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		back_button = (ImageButton) findViewById(R.id.back_button);
		photo_confirm = (Button) findViewById(R.id.photo_confirm);
		photo_cover = (CircularImage) findViewById(R.id.photo_cover);
		take_photo=(Button) findViewById(R.id.take_photo);
		choose_photo=(Button) findViewById(R.id.choose_photo);
		image_titile=(ImageView) findViewById(R.id.image_titile);
		take_photo.setOnClickListener(this);
		choose_photo.setOnClickListener(this);
		photo_confirm.setOnClickListener(this);
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		image5.setOnClickListener(this);
		back_button.setOnClickListener(this);
		Intent intent=getIntent();
		// Shows the caller's current image, which arrives as an encoded string in the "image_code"
		// extra and is turned back into a bitmap by Utils.stringtoBitmap.
		photo_cover.setImageBitmap(Utils.stringtoBitmap(intent
				.getStringExtra("image_code")));
		System.out.println("ceshi = "+intent
				.getStringExtra("image_type"));
		// An image_type of "person" selects the second title and hides image_titile; any other
		// value shows image_titile with the first title.
		if(intent
				.getStringExtra("image_type").equals("person")){
			titleString.setText(R.string.set_baobei_photo2);
			image_titile.setVisibility(View.GONE);
		}else{
			titleString.setText(R.string.set_baobei_photo1);
			image_titile.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each preset thumbnail puts the drawable at the matching position of device_head_bg into
		// the cover, image1 taking index 0 through image5 taking index 4.
		case R.id.image1:
			photo_cover.setImageResource(device_head_bg[0]);
			break;
		case R.id.image2:
			photo_cover.setImageResource(device_head_bg[1]);
			break;
		case R.id.image3:
			photo_cover.setImageResource(device_head_bg[2]);
			break;
		case R.id.image4:
			photo_cover.setImageResource(device_head_bg[3]);
			break;
		case R.id.image5:
			photo_cover.setImageResource(device_head_bg[4]);
			break;
		case R.id.take_photo:
			// A fresh CropParams is built before launching, because onPictureSelectXiangji reads
			// its uri; the gallery case below does the same.
			device_head_id = device_head_id + "_"
					+ Constants.getCurrentTime(System.currentTimeMillis());
			fm = this.getFragmentManager();
			mCropParams = new CropParams(device_head_id);
			onPictureSelectXiangji();
			break;
		case R.id.choose_photo:
			device_head_id = device_head_id + "_"
					+ Constants.getCurrentTime(System.currentTimeMillis());
			fm = this.getFragmentManager();
			mCropParams = new CropParams(device_head_id);
			onPictureSelectXiangce();
			break;
		case R.id.photo_confirm:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// Encodes whatever the cover currently shows with Utils.bitmaptoString (first argument
			// 5) and returns it as "bitmapUrl"; the back button and back key send the literal "no"
			// instead.
			bundle.putString("bitmapUrl", Utils.bitmaptoString(5, photo_cover));
			data.putExtras(bundle);
			setResult(RESULT_CANCELED, data);
			finish();
			break;
		case R.id.back_button:
			Intent data1 = new Intent();
			Bundle bundle1 = new Bundle();
				bundle1.putString("bitmapUrl", "no");
				data1.putExtras(bundle1);
				setResult(RESULT_CANCELED, data1);
			finish();
			break;
		}
	}
	
	@Override
	protected void doConnectLinkCallback(String result) {
		
	}

	@Override
	protected void onDestoryActivity() {
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the three CropHelper request codes are handled, and CropHelper.handleResult
		// receives this activity as the CropHandler for the outcome.
		switch (requestCode) {
		case CropHelper.REQUEST_CROP:
		case CropHelper.REQUEST_CAMERA:
		case CropHelper.REQUEST_PICK:
			CropHelper.handleResult(this, requestCode, resultCode, data);
			break;
		}
	}
	@Override
	public void onPictureSelectXiangji() {
			Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
			startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
	}
	@Override
	public void onPictureSelectXiangce() {
			// From KITKAT on, the same gallery intent is started under REQUEST_PICK; below that it
			// uses REQUEST_CROP. onActivityResult forwards both codes to CropHelper alike.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams),
						CropHelper.REQUEST_PICK);
			} else {
				startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams),
						CropHelper.REQUEST_CROP);
			}
	}
	
	@Override
	public void onPhotoCropped(Uri uri) {
		// Decodes the file at mCropParams.uri and ignores the uri argument, so the shown image is
		// whatever was written to the params' target.
		photo_cover.setImageBitmap(CropHelper.decodeUriAsBitmap(this,
				mCropParams.uri));
		photo_cover.setVisibility(View.VISIBLE);
	}
	@Override
	public void onCropCancel() {
		showToast(R.string.photo_huoqu_cancle);
	}
	@Override
	public void onCropFailed(String message) {
		showToast(R.string.photo_huoqu_fail);
	}
	/**
	 * Returns null until a camera or gallery tap has created the params.
	 */
	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}
	@Override
	public Activity getContext() {
		return this;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) returns "no" just like the back button. The menu key
		// is consumed by returning true, and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent data = new Intent();
			Bundle bundle = new Bundle();
				bundle.putString("bitmapUrl", "no");
				data.putExtras(bundle);
				setResult(RESULT_CANCELED, data);
			finish();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}else {
		return super.onKeyDown(keyCode, event);
		}
	}
}
