/*
 * Names the JPEG file on external storage that the camera and crop write to; for example, the name
 * photo gives photo.jpg at the storage root.
 */
package org.jalnelio.picturehead;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/** 拍照和裁剪写入的图片文件 */
public class CropParams {
	public Uri uri;

	public CropParams(String name) {
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name + ".jpg"));
	}
}
