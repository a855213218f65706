/*
 * Callback contract for photo cropping: the implementer supplies the Activity and crop settings,
 * then receives the cropped Uri, a cancel or a failure message.
 */
package org.jalnelio.picturehead;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {
	
	public void onPhotoCropped(Uri uri);
	
	public void onCropCancel();
	
	public void onCropFailed(String message);
	
	public Activity getContext();
	
	public CropParams getCropParams();
}
