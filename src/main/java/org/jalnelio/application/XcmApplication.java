/*
 * Process-wide application object. In onCreate it stores itself as the static instance, builds the
 * one ProtocolData that screens share, and sets up the image loader with default settings. Screens
 * reach both through getInstance, which returns null until onCreate has run. Activities can be
 * registered and removed by name.
 */
package org.jalnelio.application;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;

import org.jalnelio.db.ProtocolData;

public class XcmApplication extends Application {
	/** 数据库导出目录 */
	public static final String DB_FILE = Environment.getExternalStorageDirectory() + File.separator + "jf504"
			+ File.separator + "db";
	private static XcmApplication mInstance;
	private ProtocolData mProtocolData;
	/**
	 * Keyed by name, so adding a second activity under the same name replaces the first.
	 */
	private final HashMap<String, Activity> activities = new HashMap<String, Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mProtocolData = new ProtocolData();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static XcmApplication getInstance() {
		return mInstance;
	}

	public ProtocolData getProtocolData() {
		return mProtocolData;
	}

	public void addActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	public void removeActivity(String name) {
		activities.remove(name);
	}
}
