/*
 * Main screen activity that ties together the side menu, decorative animations, push registration,
 * device-list refresh and app self-update. On creation it prepares the download folder, builds the
 * sliding menu, registers push and sends a version check. Once views are bound it starts the
 * meteor and star animations and shows the current baby's photo from the stored list. Each
 * onResume runs downloadData on a worker thread and posts the reply to downloadResultCheck, which
 * saves the list and picks the current device ID. An update reply goes through Updatedialog, then
 * loadFile, then the downloadComplete receiver and installApk, which share savePath, appName and
 * version_code_now to rebuild the same APK path.
 */
package org.jalnelio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.application.XcmApplication;
import org.jalnelio.bean.BaoBeiBean;
import org.jalnelio.menu.LeftDrawerView;
import org.jalnelio.server.MessServer;
import org.jalnelio.utils.BeanUtils;
import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Constants;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;

/**
 * 主界面
 * 
 */
public class MainActivity extends CommonBaseActivity implements View.OnClickListener {
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast rather than exit.
	 */
	private long mExitTime = 0;
	private ViewGroup main_activity;
	private ImageView user_head, fence, dingwei, search, setting, msg_main;
	private ImageButton hudong;
	private ImageView liuxing1_id, liuxing2_id, liuxing3_id, image_xingxing01, image_xingxing02, image_xingxing03,
			image_xingxing04, image_xingxing05, image_xingxing06, image_xingxing07, image_xingxing08;
	private SlidingMenu slideMenu;
	private Handler mHandler;
	private LeftDrawerView drawerView;// 菜单的View
	/**
	 * Read from tools in onCreateView and passed to the drawer so its Bluetooth switch starts in
	 * the saved state.
	 */
	private boolean switch_blue = false;
	private DownloadManager downloadManager;
	private long reference;
	/**
	 * Start and end offsets for the three meteor translations; the layout listener in
	 * loadAnimation fills them and the delayed handler reads them.
	 */
	private int fx1, fy1, tx1, ty1, fx2, fy2, tx2, ty2, fx3, fy3, tx3, ty3;
	private String appName = "";
	private String savePath = "";
	/**
	 * one is the app folder on external storage and two its download subfolder, which becomes
	 * savePath for downloaded APKs.
	 */
	String one = Environment.getExternalStorageDirectory() + File.separator + "jf504" + File.separator;
	String two = one + "download" + File.separator;
	private AlphaAnimation alphaAnimation1, alphaAnimation2, alphaAnimation3;
	/**
	 * Makes the no-device redirect in downloadResultCheck happen at most once per activity
	 * instance.
	 */
	private boolean isFirst = true;
	/**
	 * Set true when the server returns an empty device list; onClick then sends the fence, locate,
	 * search and interaction buttons to the binding screen instead. Before the first reply it is
	 * false, so those buttons work normally.
	 */
	private boolean isUnbond = false;
	/**
	 * Last path segment of apk_version_code from the update reply; installApk rebuilds the APK
	 * path from it, so it must equal the version passed to loadFile.
	 */
	private String version_code_now = "";
	private Button output_db;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// The downloaded file is named savePath + version + appName, so this suffix is shared by
		// loadFile and installApk.
		appName = getString(R.string.app_name) + ".apk";
		savePath = two;
		// Creates the folders before any download can target them.
		createSDcardDir();
		switch_blue = tools.get_bluetooth_switch();
		// slideMenu is used by onKeyDown and onClick, so the menu must be built here before any
		// input arrives.
		initSlidingMenu();
		startXG();
		// The server's reply arrives later in doConnectLinkCallback.
		onUpdateAppTask();
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		tmp.put("user_id", tools.get_user_id());
		Trace.i("user_id" + tools.get_user_id());
		mProtocolData.transFormToJson(tmp);

		// 开启消息服务
		Intent server = new Intent(this, MessServer.class);
		// Started on every creation; a service already running gets another onStartCommand rather
		// than a second instance.
		startService(server);
	}

	void startXG() {
		// 开启信鸽推送服务
		XGPushManager.registerPush(this, "10086");
		// The custom style is registered under builder id 1 by initCustomPushNotificationBuilder.
		initCustomPushNotificationBuilder(this);
	}

	/**
	 * 加载动画
	 */
	private void loadAnimation() {
		// View positions are only valid after layout, so the offsets are computed in a global
		// layout listener, which fires again on every later layout pass.
		main_activity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int h1 = main_activity.getTop();// 屏幕上部
				int h2 = main_activity.getBottom();// 屏幕下部
				int w = Constants.getWinWidth(MainActivity.this);
				int liuxing1_top = liuxing1_id.getTop();
				int liuxing1_height = liuxing1_id.getHeight();

				// Meteor 1 moves diagonally down-left. Example: top 100, height 40, left 300,
				// width 60 gives a start of (140, -140) and an end of (-360, 460).
				fx1 = liuxing1_top + liuxing1_height;
				fy1 = -liuxing1_top - liuxing1_height;
				tx1 = -liuxing1_id.getWidth() - liuxing1_id.getLeft();
				ty1 = liuxing1_id.getLeft() + liuxing1_top + liuxing1_id.getWidth();

				fx2 = liuxing2_id.getTop() + liuxing2_id.getHeight();
				fy2 = -liuxing2_id.getTop() - liuxing2_id.getHeight();
				tx2 = -liuxing2_id.getWidth() - liuxing2_id.getLeft();
				ty2 = liuxing2_id.getTop() + liuxing2_id.getLeft() + liuxing2_id.getWidth();
				// Meteor 3 starts as far right and up as its distance to the screen's right edge,
				// and ends as far left and down as its distance to the container bottom. Example:
				// width 1080 and left 800 give a start of (280, -280); container height 1800 and
				// top 200 give an end of (-1600, 1600).
				fx3 = w - liuxing3_id.getLeft();
				fy3 = -(w - liuxing3_id.getLeft());
				tx3 = -(h2 - h1 - liuxing3_id.getTop());
				ty3 = h2 - h1 - liuxing3_id.getTop();
			}
		});
		// The one-second delay gives the layout listener time to fill the offsets. The
		// TranslateAnimation constructors copy the int values when message 1 is handled, so later
		// layouts don't move running meteors.
		final Handler hand = new Handler() {
			public void dispatchMessage(android.os.Message msg) {
				super.dispatchMessage(msg);
			};

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The arguments are (fromX, toX, fromY, toY), so fx/tx are horizontal and
					// fy/ty vertical. Meteor 1 takes 1600 ms per pass and the others 2400 ms, all
					// repeating from the start at constant speed.
					TranslateAnimation transAnimation2 = new TranslateAnimation(fx1, tx1, fy1, ty1);
					transAnimation2.setDuration(1600);
					transAnimation2.setRepeatCount(Animation.INFINITE);
					transAnimation2.setRepeatMode(Animation.RESTART);
					LinearInterpolator lin = new LinearInterpolator();
					transAnimation2.setInterpolator(lin);

					TranslateAnimation transAnimation3 = new TranslateAnimation(fx2, tx2, fy2, ty2);
					transAnimation3.setDuration(2400);
					transAnimation3.setRepeatCount(Animation.INFINITE);
					transAnimation3.setRepeatMode(Animation.RESTART);
					transAnimation3.setInterpolator(lin);

					TranslateAnimation transAnimation4 = new TranslateAnimation(fx3, tx3, fy3, ty3);
					transAnimation4.setDuration(2400);
					transAnimation4.setRepeatCount(Animation.INFINITE);
					transAnimation4.setRepeatMode(Animation.RESTART);
					transAnimation4.setInterpolator(lin);

					liuxing1_id.startAnimation(transAnimation2);
					liuxing2_id.startAnimation(transAnimation3);
					liuxing3_id.startAnimation(transAnimation4);
				}
			}
		};
		hand.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * 初始化菜单的View
	 */
	private void initSlidingMenu() {
		drawerView = new LeftDrawerView(this);
		slideMenu = drawerView.initSlidingMenu();
		drawerView.setBlutSwitch(switch_blue);
	}

	@Override
	protected void initFindView() {
		// Three alpha ranges are shared by the eight stars, so stars given the same animation
		// pulse in step.
		alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation2 = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation3 = new AlphaAnimation(0.1f, 0.7f);
		main_activity = (ViewGroup) findViewById(R.id.main_activity);
		user_head = (ImageView) findViewById(R.id.user_head);
		hudong = (ImageButton) findViewById(R.id.hudong_btn);
		fence = (ImageView) findViewById(R.id.fence);
		dingwei = (ImageView) findViewById(R.id.baobei_dingwei_btn);
		search = (ImageView) findViewById(R.id.search_bb_btn);
		image_xingxing01 = (ImageView) findViewById(R.id.image_xingxing01);
		image_xingxing02 = (ImageView) findViewById(R.id.image_xingxing02);
		image_xingxing03 = (ImageView) findViewById(R.id.image_xingxing03);
		image_xingxing04 = (ImageView) findViewById(R.id.image_xingxing04);
		image_xingxing05 = (ImageView) findViewById(R.id.image_xingxing05);
		image_xingxing06 = (ImageView) findViewById(R.id.image_xingxing06);
		image_xingxing07 = (ImageView) findViewById(R.id.image_xingxing07);
		image_xingxing08 = (ImageView) findViewById(R.id.image_xingxing08);
		setting = (ImageView) findViewById(R.id.setting_button_id);
		msg_main = (ImageView) findViewById(R.id.msg_main);
		// mRunnable posts its result through this handler, so it must be created before initData
		// runs.
		mHandler = new Handler();
		liuxing1_id = (ImageView) findViewById(R.id.liuxing1_id);
		liuxing2_id = (ImageView) findViewById(R.id.liuxing2_id);
		liuxing3_id = (ImageView) findViewById(R.id.liuxing3_id);
		setOnClickListener();
		loadAnimation();
		loadStars();
		// Shows the current baby's photo from the stored list at once, before fresh server data
		// arrives.
		badylist_jiexi();
		// Paired with unregisterReceiver in onDestoryActivity.
		registerReceiver(babyimage, babyimagechangeintentFIlter());
	}

	/**
	 * 加载星星的闪烁动画
	 */
	void loadStars() {
		alphaAnimation1.setDuration(2000);
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);

		alphaAnimation2.setDuration(1500);
		alphaAnimation2.setRepeatCount(Animation.INFINITE);
		alphaAnimation2.setRepeatMode(Animation.REVERSE);

		alphaAnimation3.setDuration(2500);
		alphaAnimation3.setRepeatCount(Animation.INFINITE);
		alphaAnimation3.setRepeatMode(Animation.REVERSE);

		image_xingxing01.setAnimation(alphaAnimation3);
		image_xingxing02.setAnimation(alphaAnimation1);
		image_xingxing03.setAnimation(alphaAnimation2);
		image_xingxing04.setAnimation(alphaAnimation3);
		image_xingxing05.setAnimation(alphaAnimation1);
		image_xingxing06.setAnimation(alphaAnimation2);
		image_xingxing07.setAnimation(alphaAnimation1);
		image_xingxing08.setAnimation(alphaAnimation3);

		// setAnimation only attaches each animation, and start() makes each begin on the next
		// drawn frame.
		alphaAnimation1.start();
		alphaAnimation2.start();
		alphaAnimation3.start();
	}

	/**
	 * 初始化主UI上数据
	 */
	public void initData() {
		// Each resume starts a new worker thread, because the network call must not run on the UI
		// thread.
		new Thread(mRunnable).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**初始化主UI上数据*/
		initData();
		// Registered here and unregistered in onPause, so completions while the activity is paused
		// don't reach this receiver.
		registerReceiver(downloadComplete, makeIntentFilter());
		// 推送事件处理
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if (null != click) { // 判断是否来自信鸽的打开方式
			String customContent = click.getCustomContent();
			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);
					// getString throws JSONException when key1 is absent; the catch below leaves
					// the user on this screen.
					if (obj.getString("key1").equals("abc")) {
						Intent j = new Intent(MainActivity.this, Mess_Attention_Activity.class);
						startActivity(j);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 向服务器发送app升级的请求
	 */
	private void onUpdateAppTask() {
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		// The server compares this installed version code; its reply is handled in
		// doConnectLinkCallback.
		tmp.put("version_code", Utils.GetVersionNumber(getApplicationContext()));
		Log.i("version_code", "" + Utils.GetVersionNumber(getApplicationContext()));
		String mJstr = mProtocolData.transFormToJson(tmp);
		new CommonBaseActivity.ConnectToLinkTask()
				.execute("http://203.0.113.10:8088/BoonieBears/doUpdateApp.do", mJstr);
	}

	/**
	 * 设置监听
	 */
	private void setOnClickListener() {
		user_head.setOnClickListener(this);
		hudong.setOnClickListener(this);
		fence.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		search.setOnClickListener(this);
		setting.setOnClickListener(this);
		msg_main.setOnClickListener(this);
	}

	@Override
	protected void onDestoryActivity() {
		unregisterReceiver(babyimage);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores auto-repeat events while the key is held.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (slideMenu.isMenuShowing()) {
				slideMenu.showContent();
			} else {
				// Two presses within 2000 ms exit. Example: a press at 10000 ms shows the toast, a
				// press at 11500 finishes, and a press at 12500 instead would show the toast
				// again.
				if ((System.currentTimeMillis() - mExitTime) > 2 * 1000) {
					showToast(R.string.click_again);
					mExitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// The first switch lets four buttons fall through to a single binding check; an unbound
		// user is redirected and returns early, otherwise the second switch opens the screen.
		switch (v.getId()) {
		case R.id.fence:
		case R.id.baobei_dingwei_btn:
		case R.id.search_bb_btn:
		case R.id.hudong_btn:
			if (isUnbond) {
				Toast.makeText(MainActivity.this, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
				Intent i = new Intent(this, BondDeviceActivity.class);
				startActivity(i);
				return;
			}
		}
		switch (v.getId()) {
		case R.id.user_head:
			if (slideMenu.isMenuShowing()) {
				slideMenu.showContent();
			} else {
				slideMenu.showMenu();
			}
			break;
		case R.id.setting_button_id:
			Intent intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.msg_main:
			Intent msg_intent = new Intent();
			msg_intent.setClass(this, Mess_Attention_Activity.class);
			startActivity(msg_intent);
			break;
		case R.id.search_bb_btn:
			Intent search_bb_intent = new Intent(MainActivity.this, FindBabyActivity.class);
			startActivity(search_bb_intent);
			break;
		case R.id.baobei_dingwei_btn:
			Intent dingwei_intent;
			dingwei_intent = new Intent(MainActivity.this, LocationActivity.class);
			startActivity(dingwei_intent);
			break;
		case R.id.fence:
			Intent fence_intent = new Intent(MainActivity.this, FenceActivity.class);
			startActivity(fence_intent);
			break;
		case R.id.hudong_btn:
			Intent intera = new Intent(MainActivity.this, InterationActivity.class);
			startActivity(intera);
			break;
		default:
			break;
		}
	}

	@Override
	protected void doConnectLinkCallback(String result) {
		HashMap<String, Object> map = mProtocolData.getBackResult(result);
		int resultCode = (Integer) map.get("resultCode");
		Log.i("resultCode", "resultCode=" + resultCode);
		Log.i("resultCode", "download_url=" + map.get("download_url"));
		Log.i("resultCode", "version_code_now=" + map.get("version_code_now"));
		// Only codes 1 (update available) and -1 (server exception) are acted on; any other code
		// is just logged.
		switch (resultCode) {
		case 1:
			// 有更新时服务器返回有新版本的下载地址
			String download_url = "" + map.get("download_url");
			// getName keeps the last path segment, for example "files/12" becomes "12". The field
			// keeps it for installApk.
			version_code_now = new File("" + map.get("apk_version_code")).getName();
			Updatedialog(download_url, version_code_now);
			break;
		case -1:
			// 发生异常
			String exception = "" + map.get("exception");
			showToast(R.string.exception_code);
			Trace.i("exception++" + exception);
			break;
		}
	}

	/**
	 * 提示app有新版本信息的对话框
	 * 
	 * @param url
	 */
	private void Updatedialog(final String url, final String version) {
		// One listener serves both buttons; only the positive button starts the download, and the
		// negative one just closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					loadFile(url, version);
					break;
				}

			}
		};
		AlertDialog ad = new AlertDialog.Builder(this).setTitle(getString(R.string.update_alertdialog_title))
				.setMessage(getString(R.string.update_alertdialog_count1))
				.setPositiveButton(getString(R.string.update_alertdialog_yes), listener)
				.setNegativeButton(getString(R.string.update_alertdialog_no), listener).show();
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
	}

	/**
	 * 下载新版本安装包
	 * 
	 * @param url
	 *            下载地址
	 * @param version
	 *            下载安装包的版本号
	 */
	@SuppressLint("NewApi")
	public void loadFile(String url, String version) {
		// With no active network the download is not queued and a toast is shown instead.
		if (checkNetwork()) {
			String serviceString = Context.DOWNLOAD_SERVICE;
			downloadManager = (DownloadManager) getSystemService(serviceString);
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(getString(R.string.app_name));
			request.setDescription("xiongchumo");
			Trace.i("loadFile====" + version);
			// Example: savePath ".../jf504/download/", version "12" and appName "App.apk" give
			// ".../download/12App.apk", the path installApk rebuilds.
			String savePath1 = savePath + version + appName;
			File fils = new File(savePath1);
			request.setDestinationUri(Uri.fromFile(fils));
			// The download may use either mobile data or Wi-Fi.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			reference = downloadManager.enqueue(request);
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 监听广播的注册
	 * 
	 * @return
	 */
	private IntentFilter makeIntentFilter() {
		final IntentFilter intentFIlter = new IntentFilter();
		intentFIlter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// A notification click also triggers the receiver, and it does not check the action, so it
		// too leads to installApk.
		intentFIlter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		return intentFIlter;
	}

	/**
	 * 监听当前下载任务是否完成的广播
	 */
	private final BroadcastReceiver downloadComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// The intent's action and download ID are not read, so any matching broadcast calls
			// installApk with the current version_code_now.
			installApk();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Push is told the activity stopped here and again in onDestroy.
		unregisterReceiver(downloadComplete);
		XGPushManager.onActivityStoped(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 通知信鸽当前界面已停止
		XGPushManager.onActivityStoped(this);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets XGPushManager.onActivityStarted in onResume see a notification
		// click that reuses this activity.
		setIntent(intent);
	}

	// 创建一个自定义的通知样式
	private void initCustomPushNotificationBuilder(Context context) {
		XGCustomPushNotificationBuilder clockStyle = new XGCustomPushNotificationBuilder();
		clockStyle.setSound(null);
		// 设定通知的默认提醒方式为振动
		clockStyle.setDefaults(2);
		// 设定通知的样式，这里对应上一步设定的layout文件
		clockStyle.setLayoutId(R.layout.notification);
		// 设定layout里面什么textview对应通知的内容
		clockStyle.setLayoutTextId(R.id.content);
		// 设定layout里面什么textview对应通知的标题
		clockStyle.setLayoutTitleId(R.id.title);
		// 设定layout里面什么ImageView 对应通知的动画图片
		clockStyle.setLayoutIconId(R.id.icon);
		// 设定layout里面什么ImageView 对应通知的ICON图片
		clockStyle.setLayoutIconDrawableId(R.drawable.xinhao01);
		// 设定状态栏的图标
		clockStyle.setIcon(R.drawable.xinhao02);
		// 设定layout里面什么TextView 对应通知的展示时间
		clockStyle.setLayoutTimeId(R.id.time);
		// 将样式应用到推送当中
		XGPushManager.setPushNotificationBuilder(this, 1, clockStyle);
	}

	private void installApk() {
		Trace.i("loadFile====" + savePath + "####" + version_code_now + appName);
		// Same directory and file name that loadFile gave DownloadManager.
		File fils = new File(savePath, version_code_now + appName);
		// The installer is only started when the downloaded package matches this app's signatures;
		// otherwise the path is logged and nothing happens.
		if (!isSignedAsInstalledApp(fils)) {
			Trace.i("loadFile====signature mismatch " + fils.getPath());
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(fils), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only if the archive parses, carries signatures, has this app's package name and
	 * its signature array equals the installed one element by element in order. Arrays.equals
	 * relies on Signature.equals, which compares the encoded signature bytes.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Reached if the installed package can't be looked up; it counts as a mismatch.
			return false;
		}
	}

	private boolean checkNetwork() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		// Null when there is no default network, which counts as offline.
		NetworkInfo netWork = cwjManager.getActiveNetworkInfo();

		if (netWork == null) {
			return false;
		}
		return netWork.isAvailable();
	}

	public void createSDcardDir() {
		// Folders are made only when external storage is mounted; mkdir creates a single level, so
		// one is made before two.
		boolean sdCarExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCarExist) {
			File dirFirstFile = new File(one);
			if (!dirFirstFile.exists()) {
				dirFirstFile.mkdir();
			}
			File dirSecondFile = new File(two);
			if (!dirSecondFile.exists()) {
				dirSecondFile.mkdir();
			}
		}
	}

	// 子线程
	// 用Runnable和handler异步更新UI更加合理
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

			// Runs on the worker thread and yields "0", "-1", "" on a JSON error, or the raw
			// server body.
			final String add_result = downloadData("");
			// downloadResultCheck touches views and the drawer, so it is posted back to the UI
			// thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					/**
					 * 在UI中显示用户设备的相关信息
					 */
					downloadResultCheck(add_result);
				}
			});
		}
	};
	// 宝贝头像变化时刷新主界面头像
	private final BroadcastReceiver babyimage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the stored list so the head image follows another screen's photo change.
			badylist_jiexi();
		}
	};

	// 跳转到登录页面
	private void gotologin() {

		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);

	}

	private void exportData() {
		// Copies the app database xcm.db into the XcmApplication.DB_FILE folder, creating the
		// folder first.
		File sd = new File(XcmApplication.DB_FILE);

		if (!sd.exists()) {
			sd.mkdirs();
		}
		if (sd.canWrite()) {

			File fileDB = new File(getDatabasePath("xcm.db").getPath());
			File backupDB = new File(sd, "xcm.db");
			try {
				FileInputStream inStream = new FileInputStream(fileDB);
				FileOutputStream outStream = new FileOutputStream(backupDB);
				FileChannel inChannel = inStream.getChannel();
				FileChannel outChannel = outStream.getChannel();
				// Copies the whole file through channels; an IOException ends the copy without any
				// message.
				inChannel.transferTo(0, inChannel.size(), outChannel);
				inStream.close();
				outStream.close();
			} catch (IOException e) {

			}

		}
	}

	/**
	 * Passes "0" and "-1" through, returns "" when the request JSON can't be built, and otherwise
	 * returns the server body.
	 */
	String downloadData(String m) {
		String s;
		// 当前用户的登录ID
		String p_sid = tools.get_user_id();
		JSONObject json_download = new JSONObject();
		try {
			json_download.put("user_id", p_sid);
			s = Utils.GetService(json_download, "/doDownLoadDeviceData.do");
			if (s.equals("0")) {
				return "0";
			} else if (s.equals("-1")) {
				return "-1";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return s;

	}

	@SuppressWarnings("unchecked")
	private void downloadResultCheck(String result_check) {

		// The person head is refreshed even when the request failed.
		drawerView.init_person_head();
		if (result_check.equals("0") || result_check.equals("-1")) {
			return;
		}

		try {
			Trace.i("result_check====" + result_check);
			HashMap<String, String> map = BeanUtils.getJSONParserResult(result_check);
			String result = map.get("resultCode");

			// Only resultCode "1" updates state; "0" and anything else change nothing.
			if ("1".equals(result)) {

				String babyList = map.get("device_message");
				// 保存宝贝的json数组
				tools.set_babyList(babyList);
				JSONArray babyArray = new JSONArray(babyList);
				int length = babyArray.length();
				// 更新宝贝的头像
				drawerView.init_baby_head(babyList);
				// 更新主UI
				badylist_jiexi();
				// count becomes 1 only when the stored device ID matches some device. The loop
				// stops at that match, or at the first device when no ID is stored.
				int count = 0;
				for (int i = 0; i < length; i++) {
					JSONObject babyObject = (JSONObject) babyArray.get(i);
					HashMap<String, String> babyMap = BeanUtils.getJSONParserResult(babyObject.toString());
					BaoBeiBean baobei = BeanUtils.getBaoBei(babyMap);
					// 获取当前手环的IMEI
					String currentId = tools.get_current_device_id();
					Trace.i("main currentId====" + currentId);
					// null, empty, "null" and "0" all count as having no device selected, so the
					// first device becomes current.
					if (currentId == null || "".equals(currentId) || "null".equals(currentId)
							|| "0".equals(currentId)) {
						Trace.i("baoby id====" + baobei.getImei());
						// 默认列表里面的第一个存
						tools.set_current_device_id(baobei.getImei());
						drawerView.init_baby_head(babyList);
						badylist_jiexi();
						break;
					} else if (baobei.getImei().equals(currentId)) {
						count++;
						break;
					}
				}

				// The first empty list seen by this activity instance opens the binding screen;
				// later empty lists only update state.
				if (length == 0 && isFirst) {
					Toast.makeText(MainActivity.this, getString(R.string.no_device), Toast.LENGTH_SHORT).show();
					Intent i = new Intent(this, BondDeviceActivity.class);
					startActivity(i);
					isFirst = false;
				}

				// An empty list clears the stored device ID and list and blocks the device buttons
				// through isUnbond.
				if (length == 0) {
					tools.set_current_device_id("");
					tools.set_babyList("");
					isUnbond = true;
					return;
				} else {
					isUnbond = false;
				}

				// A stored ID missing from the list, for example [A, B] with stored C, falls back
				// to the first device, A.
				if (count == 0) {
					JSONObject babyObject = (JSONObject) babyArray.get(0);
					HashMap<String, String> babyMap = BeanUtils.getJSONParserResult(babyObject.toString());
					BaoBeiBean baobei = BeanUtils.getBaoBei(babyMap);
					tools.set_current_device_id(baobei.getImei());
				}

			} else if ("0".equals(result)) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the photo of the device whose IMEI equals the stored current ID; with no match the
	 * head image stays as it was. An empty stored list makes the JSONArray constructor throw, and
	 * the catch leaves the image unchanged.
	 */
	private void badylist_jiexi(){
		String babyList = tools.get_babyList();
		Log.i("badylist_jiexi", "babyList=" + babyList);
		try {
			JSONArray babyArray = new JSONArray(babyList);
			String currentId = tools.get_current_device_id();
			Log.i("badylist_jiexi", "currentId=" + currentId);
			for (int i = 0; i < babyArray.length(); i++) {
				JSONObject babyObject = (JSONObject) babyArray.get(i);
				HashMap<String, String> babyMap = BeanUtils.getJSONParserResult(babyObject.toString());
				BaoBeiBean baobei = BeanUtils.getBaoBei(babyMap);
				// The loop does not stop at a match, so if two entries share the IMEI the later
				// photo is the one shown.
				if (baobei.getImei().equals(currentId)) {
					Log.i("badylist_jiexi", "baobei.getBaoBeiName()= " + baobei.getName());
					imageLoader.displayImage(baobei.getPhoto(), user_head, options);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 宝贝头像变化的广播过滤器
	 * @return
	 */
	private IntentFilter babyimagechangeintentFIlter() {
		final IntentFilter intentFIlter = new IntentFilter();
		// Matches broadcasts sent with the custom action baby.image.change; babyimage handles
		// them.
		intentFIlter.addAction("baby.image.change");
		return intentFIlter;

	}
}
