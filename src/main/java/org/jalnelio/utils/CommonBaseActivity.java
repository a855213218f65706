/*
 * Base class for screens. onCreate gathers the shared application, its ProtocolData, the
 * preferences wrapper, a progress dialog and the image loader. It then asks the subclass for its
 * layout, and only after that looks up the common title and next-step views and calls
 * initFindView. ConnectToLinkTask always hands text back to doConnectLinkCallback, building a
 * failure reply itself when the request fails.
 */
package org.jalnelio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.jalnelio.R;
import org.jalnelio.application.XcmApplication;
import org.jalnelio.db.ProtocolData;

/**
 * 界面基类：onCreateView 设置布局，initFindView 查找控件，ConnectToLinkTask 的服务器回复交给
 * doConnectLinkCallback，界面销毁时调用 onDestoryActivity。
 */
public abstract class CommonBaseActivity extends Activity {
	public XcmTools tools;
	public ProtocolData mProtocolData;
	public XcmApplication mInstance;
	public TextView titleString;
	public View next_step;
	public Dialog dialog;
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = XcmApplication.getInstance();
		mProtocolData = mInstance.getProtocolData();
		tools = new XcmTools(this);
		dialog = new ProgressDialog(this);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		// This must come before the findViewById calls below, which find nothing until the
		// subclass has set its layout. A layout without title_string or next_step leaves those
		// fields null.
		onCreateView(savedInstanceState);
		titleString = (TextView) findViewById(R.id.title_string);
		next_step = findViewById(R.id.next_step);
		// Runs last, so subclasses can rely on titleString and next_step already being looked up.
		initFindView();
	}

	@Override
	protected void onDestroy() {
		// Subclass cleanup runs before the platform's own onDestroy.
		onDestoryActivity();
		super.onDestroy();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected abstract void onCreateView(Bundle savedInstanceState);

	protected abstract void initFindView();

	protected abstract void doConnectLinkCallback(String result);

	protected abstract void onDestoryActivity();

	/**
	 * 参数为地址和 JSON 文本；后台线程请求服务器，回复在主线程交给 doConnectLinkCallback。
	 * 超时回复 resultCode -6，其他失败回复 resultCode -1 和 exception。
	 */
	public class ConnectToLinkTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HashMap<String, Object> failure = new HashMap<String, Object>();
			try {
				// params[0] is the URL and params[1] the JSON body. Passing fewer arguments throws
				// ArrayIndexOutOfBoundsException, which the general catch turns into -1.
				return HttpServerUtil.invokeServer(params[0], params[1]);
			} catch (SocketTimeoutException e) {
				// The timeout is caught before the general Exception so that it gets its own code;
				// a stalled server yields {"resultCode":-6}.
				failure.put("resultCode", -6);
			} catch (Exception e) {
				failure.put("resultCode", -1);
				failure.put("exception", e.toString());
			}
			// Failure replies use the same JSON form as server replies, so the callback parses
			// both the same way. ProtocolData.getBackResult reads this resultCode back as the text
			// "-6" and parses it to -6.
			return mProtocolData.transFormToJson(failure);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the callback may touch views.
			doConnectLinkCallback(result);
		}
	}
}
