/*
 * Static helpers. They read the app's version name and code, post JSON to a path under a fixed
 * server base, flatten a JSON object into a text map, and convert images to and from Base64 text.
 * ProtocolData and BeanUtils both parse replies through getJSONParserResult.
 */
package org.jalnelio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Base of every GetService address; HttpServerUtil can still replace its scheme, host and
	 * port.
	 */
	private static final String SERVER = "http://203.0.113.10:8088/BoonieBears";

	/** 清单中的版本名，取不到时为 null */
	public static String GetVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 清单中的版本号，取不到时为 0 */
	public static int GetVersionNumber(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 向服务器 path 发送 json，返回回复文本；服务器回复为空时返回 "0"，请求失败时返回 "-1"。
	 */
	public static String GetService(JSONObject json, String path) {
		try {
			String result = HttpServerUtil.invokeServer(SERVER + path, json.toString());
			// A blank reply maps to "0" and a failure to "-1", so callers get text in every case;
			// a reply of only spaces also gives "0".
			return result.trim().isEmpty() ? "0" : result;
		} catch (Exception e) {
			Trace.i("GetService " + path + " " + e);
			return "-1";
		}
	}

	/** 把 JSON 对象的每个字段转成文本，数组和对象为其 JSON 文本 */
	public static HashMap<String, String> getJSONParserResult(String result) throws JSONException {
		JSONObject json = new JSONObject(result);
		HashMap<String, String> map = new HashMap<String, String>();
		// Each value is stored in its string form, so numbers become text; for example,
		// {"resultCode":0} gives "0".
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.getString(key));
		}
		return map;
	}

	public static JSONObject getJSON(String result) throws JSONException {
		return new JSONObject(result);
	}

	/** Base64 文本转成图片，文本无效时为 null */
	public static Bitmap stringtoBitmap(String string) {
		try {
			// Invalid Base64 throws IllegalArgumentException, which is caught below. Valid Base64
			// that is not an image makes decodeByteArray return null.
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 把 ImageView 显示的图片缩小 scale 倍，转成 PNG 的 Base64 文本 */
	public static String bitmaptoString(int scale, ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			// Returns empty text when the view shows nothing.
			return "";
		}
		// Integer division, raised to at least 1 so createBitmap never gets 0. For example,
		// 200x150 at scale 2 gives 100x75. A drawable with no intrinsic size reports -1, which
		// also becomes 1. A scale of 0 throws ArithmeticException.
		int width = Math.max(1, drawable.getIntrinsicWidth() / scale);
		int height = Math.max(1, drawable.getIntrinsicHeight() / scale);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A mutated copy is drawn, so setBounds does not resize the drawable the view is showing.
		Drawable copy = drawable.getConstantState().newDrawable().mutate();
		copy.setBounds(0, 0, width, height);
		copy.draw(new Canvas(bitmap));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
