/*
 * Builds the intents for taking a photo, picking one from the gallery and cropping it, and routes
 * their results. A camera or pick result starts a square crop into the file named by the handler's
 * CropParams. A crop result hands that file's Uri to onPhotoCropped. CropHandler supplies the
 * params, the activity that starts the crop and the callbacks, and decodeUriAsBitmap reads an
 * image back.
 */
package org.jalnelio.picturehead;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照、相册选择和裁剪。请求码：127 裁剪（API 19 以下相册选择时同时裁剪），128 拍照，129 相册选择。
 */
public class CropHelper {
	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;
	public static final int REQUEST_PICK = 129;

	public static Intent buildCaptureIntent(Uri uri) {
		// The camera writes the full picture to uri, and the crop later reads it from there when
		// REQUEST_CAMERA returns.
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
	}

	public static Intent buildCropFromGalleryIntent(CropParams params) {
		// The crop extras are added here too, so a picker that honours them writes the cropped
		// image straight to params.uri.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		return putCropExtras(intent, params);
	}

	private static Intent putCropExtras(Intent intent, CropParams params) {
		// A 1:1 aspect gives a square crop, and return-data false sends the image to EXTRA_OUTPUT
		// instead of into the returned intent.
		return intent.putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("scale", true).putExtra("return-data", false)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri)
				.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	/** 拍照或选择后裁剪，裁剪完成交给 onPhotoCropped */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		// Cancel is checked first, so a cancelled crop never reaches onPhotoCropped, whatever the
		// request code. An OK result with an unknown request code matches no branch and does
		// nothing.
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
		} else if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("result code " + resultCode);
		} else if (requestCode == REQUEST_CROP) {
			// The crop always writes to the params Uri, so the returned data is not read here.
			handler.onPhotoCropped(handler.getCropParams().uri);
		} else if (requestCode == REQUEST_CAMERA) {
			startCrop(handler, handler.getCropParams().uri);
		} else if (requestCode == REQUEST_PICK) {
			// A pick result without a content Uri fails at once instead of starting a crop on
			// null.
			if (data == null || data.getData() == null) {
				handler.onCropFailed("no picture");
			} else {
				startCrop(handler, data.getData());
			}
		}
	}

	private static void startCrop(CropHandler handler, Uri source) {
		// The read permission lets the crop activity open a content Uri that came from the picker.
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			handler.getContext().startActivityForResult(putCropExtras(intent, handler.getCropParams()), REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			// A device without a crop activity reports failure instead of crashing.
			handler.onCropFailed(e.getMessage());
		}
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null for data that is not an image. An IOException from opening
			// or closing the stream also gives null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
