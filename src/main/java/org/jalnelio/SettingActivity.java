/*
 * Settings screen that sends each row tap to another activity, and for the update row runs a
 * check, download and install of a new apk. The update path posts the installed version code to
 * the server. When doConnectLinkCallback sees resultCode 1 it shows a confirm dialog. On yes,
 * loadFile queues a DownloadManager download into a folder under external storage. While the
 * screen is resumed, a receiver waits for download broadcasts and calls installApk, which opens
 * the installer only when the apk's package name and signatures match the running app. The fields
 * appName, savePath and version_code_now carry the file name from the server reply through to the
 * install step.
 */
package org.jalnelio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SettingActivity extends CommonBaseActivity implements OnClickListener {
	private TextView title_string;
	private LinearLayout setting_person,setting_feedback,problemhelp,setting_about,setting_update,setting_gps,tiaokuan,changepass,baby_about,baby_speak;
	private DownloadManager downloadManager;
	/**
	 * appName and savePath are filled in onCreateView, so loadFile and installApk depend on that
	 * having run first.
	 */
	private String download_url, appName = "",savePath = "";
    /**
     * one is a root folder on external storage and two is its download subfolder; both end with a
     * separator so a file name can be appended directly.
     */
    String one = Environment.getExternalStorageDirectory() + File.separator+ "jf504"+File.separator;
    String two = one+"download"+File.separator;
	private long reference;
	/**
	 * Holds the last server-provided version segment; loadFile and installApk both prefix it to
	 * appName, so the two paths match only while this value is unchanged between download and
	 * completion.
	 */
	private String version_code_now="";
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.setting_layout);
		// For example, an app label "X" gives "X.apk".
		appName = getString(R.string.app_name) + ".apk";
		savePath= two;
		 // 保存到一个文件。
        createSDcardDir();// 新建保存文件
	}

	@Override
	protected void initFindView() {
		title_string = (TextView) findViewById(R.id.title_string);
		setting_person = (LinearLayout) findViewById(R.id.setting_person);
		setting_feedback = (LinearLayout) findViewById(R.id.setting_feedback);
		setting_about = (LinearLayout) findViewById(R.id.setting_about);
		setting_update = (LinearLayout) findViewById(R.id.setting_update);
		setting_gps = (LinearLayout) findViewById(R.id.setting_gps);
        tiaokuan = (LinearLayout) findViewById(R.id.tiaokuan);
		problemhelp = (LinearLayout)findViewById(R.id.problemhelp);
        changepass= (LinearLayout) findViewById(R.id.changepass);
        baby_about= (LinearLayout) findViewById(R.id.baby_about);
        baby_speak = (LinearLayout) findViewById(R.id.baby_speak);
		setOnClickListener();
		init();
	}

	void init() {
		title_string.setText(getString(R.string.setting_title));
 	}

	private void setOnClickListener() {
		setting_person.setOnClickListener(this);
		setting_feedback.setOnClickListener(this);
		setting_about.setOnClickListener(this);
		setting_gps.setOnClickListener(this);
		setting_update.setOnClickListener(this);
 		problemhelp.setOnClickListener(this);
        tiaokuan.setOnClickListener(this);
		changepass.setOnClickListener(this);
        baby_about.setOnClickListener(this);
        baby_speak.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row id starts one activity, except setting_update, which runs the server version
		// check; unknown ids are ignored.
		switch (v.getId()) {
		case R.id.setting_person:
			Intent personIntent = new Intent(this, PersonInfoActivity.class);
			startActivity(personIntent);
			break;
		case R.id.setting_feedback:
			Intent feedbackIntent = new Intent(this,ProblemAndFeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.problemhelp:
			Intent problemIntent = new Intent(this,ProvisionActivity.class);
			startActivity(problemIntent);
			break;
		case R.id.changepass:
			Intent changeIntent = new Intent(this,PasswordOld.class);
			startActivity(changeIntent);
			break;
		case R.id.baby_about:
			Intent tutorualIntent = new Intent(this,ToutorialActivity.class);
			startActivity(tutorualIntent);
			break;

		case R.id.baby_speak:
			Intent speakIntent = new Intent(this,ActivityBearSpeak.class);
			startActivity(speakIntent);
			break;
		case R.id.setting_update:
			onUpdateAppTask();
			break;
		case R.id.tiaokuan:
			Intent tiaokuanIntent = new Intent(this, Activity_privacy.class);
			startActivity(tiaokuanIntent);
			break;
		case R.id.setting_about:
			Intent aboutIntent = new Intent(this, AboutUsActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.setting_gps:
			Intent gpsIntent = new Intent(this, settingGPSActivity.class);
			startActivity(gpsIntent);

			break;
		default:
			break;
		}
	}
	/**
	 * 检测更新
	 */
	private void onUpdateAppTask() {
 		// The request body is only the installed version code, turned into JSON by mProtocolData;
 		// doConnectLinkCallback below reads the reply.
 		HashMap<String, Object> tmp = new HashMap<String, Object>();
 		tmp.put("version_code", Utils.GetVersionNumber(getApplicationContext()));// 版本码

 		Log.i("version_code",Utils.GetVersionNumber(getApplicationContext())+"");
		String mJstr = mProtocolData.transFormToJson(tmp);
		new ConnectToLinkTask().execute("http://203.0.113.1:8088/BoonieBears/doUpdateApp.do", mJstr);
	}

	@Override
	protected void doConnectLinkCallback(String result) {
		HashMap<String, Object> map = mProtocolData.getBackResult(result);
		// A missing resultCode unboxes null and throws NullPointerException, and a non-Integer
		// value throws ClassCastException; codes other than -1, 0 and 1 do nothing.
		int resultCode = (Integer) map.get("resultCode");
		switch (resultCode) {
		case -1:
			String exception =map.get("exception")+"";
			showToast(R.string.exception_code);
		    Trace.i("exception++"+exception);
			break;
		case 0:
 			// 没有新版本
			showToast(R.string.noVersion);
			break;
		case 1:
			download_url = map.get("download_url")+"";
			// getName keeps only the part after the last separator, for example "apk/12" becomes
			// "12", so the value can prefix a file name without adding subfolders; a missing key
			// becomes the text "null".
			version_code_now=new File(map.get("apk_version_code")+"").getName();
			 Updatedialog(download_url,version_code_now);
			break;
		}
	}

		/**
		 * version_code_now here is the parameter, which shadows the field of the same name; it is
		 * passed through to loadFile unchanged.
		 */
		private void Updatedialog(final String url, final String  version_code_now) {
			DialogInterface.OnClickListener dialogOnclicListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button starts a download; the negative button and the
					// empty cancel listener leave all state as it was.
					switch (which) {
					case Dialog.BUTTON_POSITIVE:
						// 交给DownloadManager下载新版本apk
						loadFile(url,version_code_now);
						Trace.i("AlertDialog===="+download_url+"   "+savePath);
						break;
					case Dialog.BUTTON_NEGATIVE:
						break;
					}
				}
			};
			AlertDialog ad = new AlertDialog.Builder(SettingActivity.this)
					.setTitle(getString(R.string.update_alertdialog_title))
					.setMessage(getString(R.string.update_alertdialog_count1))
					.setPositiveButton(getString(R.string.update_alertdialog_yes), dialogOnclicListener)
					.setNegativeButton(getString(R.string.update_alertdialog_no), dialogOnclicListener).show();
			ad.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

	 @SuppressLint("NewApi")@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void loadFile(String url, String version_code_now) {
 		// With no active network, it shows a toast and queues nothing.
 		if(checkNetwork()){
 			String serviceString = Context.DOWNLOAD_SERVICE;
 			downloadManager = (DownloadManager)getSystemService (serviceString);
 			Uri uri = Uri.parse(url);
        	        DownloadManager.Request request = new DownloadManager.Request(uri);
        	        //设置显示的消息
        	        request.setTitle(getString(R.string.app_name));
        	        request.setDescription("xiongchumo");

                 //指定下载的路径
                  	Trace.i("loadFile===="+version_code_now);
					// For example, savePath ".../jf504/download/", version "12" and appName
					// "X.apk" give ".../jf504/download/12X.apk"; installApk rebuilds this same
					// path.
					String savePath1 = savePath+version_code_now+appName;
                	  File fils = new File(savePath1);
                	  request.setDestinationUri(Uri.fromFile(fils));
                 // Allows the download over both mobile data and Wi-Fi.
                 request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|
                		 DownloadManager.Request.NETWORK_WIFI);
               reference = downloadManager.enqueue(request);// 开始下载
 		}else{
 			Toast.makeText(SettingActivity.this, getString(R.string.network_error),Toast.LENGTH_SHORT).show();
 		}

	}
	    // 判断是否有网络
	    private boolean checkNetwork(){
	    	ConnectivityManager cwjManager =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	        // getActiveNetworkInfo returns null when there is no default network; otherwise
	        // isAvailable decides.
	        NetworkInfo network = cwjManager.getActiveNetworkInfo();
	        if (network == null) {
	         return false;
	        } else {
	         boolean bool = network.isAvailable();
	         return bool;
	        }
	    }

	    // 新建存储路径
	    public void createSDcardDir() {
	            // When storage is not mounted, no folders are made; mkdir creates only one level,
	            // so the root must be made before its download subfolder.
	            boolean sdCarExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	                  if (sdCarExist) {
	                      File dirFirstFile = new File(one);//新建一级主目录
	                      if (!dirFirstFile.exists()) {
	                    dirFirstFile.mkdir();
	                   }

                    File dirSecondFile = new File(two);//新建二级主目录
                    if (!dirSecondFile.exists()) {
                    		dirSecondFile.mkdir();
                         }
	                  }
	     }

	    @Override
	    protected void onDestoryActivity() {

	    }
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	// Registered here and unregistered in onPause, so broadcasts that arrive while this
	    	// screen is not in front are not received; the two calls must stay paired because
	    	// unregistering a receiver that is not registered throws IllegalArgumentException.
	    	registerReceiver(downloadComplete, makeIntentFilter());
	    }
	    /**
	    	 * 下载完成监听器的过滤器
	    	 */
	    	private IntentFilter makeIntentFilter() {
	    		IntentFilter intentFIlter = new IntentFilter();
	    		// Both completion and notification-click broadcasts are handled by the same
	    		// receiver.
	    		intentFIlter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
	    		intentFIlter.addAction("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
	    		return intentFIlter;
	    	}
	    	private final BroadcastReceiver downloadComplete = new BroadcastReceiver(){
	       	    public void onReceive(Context context, Intent intent) {
	       	        // The receiver does not compare the download id with reference, so every
	       	        // matching broadcast leads here, and installApk checks the file itself.
	       	        installApk();
	       	     }
	       };
	       @Override
	      	public void onPause() {
	      		super.onPause();
	      		unregisterReceiver(downloadComplete);
	      	}

	       private void installApk(){
	    	   Trace.i("loadFile===="+savePath+"####"+version_code_now+appName);
	         // The parent-and-child form yields the same path that loadFile built as savePath1.
	         File fils = new File(savePath,version_code_now+appName);
	         // A missing or unreadable file makes getPackageArchiveInfo return null, so the
	         // install is skipped.
	         if (!isSignedLikeThisApp(fils)) {
	        	 Trace.i("installApk==== signature mismatch "+fils.getPath());
	        	 return;
	         }
	         Intent intent = new Intent(Intent.ACTION_VIEW);
	         // NEW_TASK lets the installer start as its own task.
	         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         intent.setDataAndType(Uri.fromFile(fils), "application/vnd.android.package-archive");
	         startActivity(intent);
	       }

	       /**
	        * Returns true only if the archive parses, carries at least one signature, has this
	        * app's package name, and its signature array equals the installed one element by
	        * element, in the same order and length; if the installed package cannot be found, it
	        * returns false.
	        */
	       private boolean isSignedLikeThisApp(File apk) {
	         PackageManager pm = getPackageManager();
	         PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
	         if (archive == null || archive.signatures == null || archive.signatures.length == 0
	        		 || !getPackageName().equals(archive.packageName)) {
	        	 return false;
	         }
	         try {
	        	 PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
	        	 return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
	         } catch (PackageManager.NameNotFoundException e) {
	        	 return false;
	         }
	       }
}
