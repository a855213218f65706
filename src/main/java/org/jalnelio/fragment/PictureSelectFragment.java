/*
 * Declares the callback interface for the two photo sources, camera and album.
 */
package org.jalnelio.fragment;

import android.app.Fragment;

/** 选择照片来源 */
public class PictureSelectFragment extends Fragment {

	public interface PictureSelectInterface {
		/** 拍照 */
		void onPictureSelectXiangji();

		/** 从相册选择 */
		void onPictureSelectXiangce();
	}
}
