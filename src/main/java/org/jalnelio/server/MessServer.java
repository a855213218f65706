/*
 * Background service that polls a server every 30 seconds for the current user's messages and
 * posts a notification for each new one. onStartCommand builds a JSON body holding the user id and
 * hands it to queryMess, which replaces any earlier Timer with a new one. Each tick calls the
 * server, reads resultCode through ProtocolData, and on code 1 passes msg_array to JiexiMsg, which
 * refills the shared smgDate array with "date#text#id#time" entries. Ids already in listID are
 * skipped, so each id is notified at most once while the service lives. onDestroy cancels the
 * timer.
 */
package org.jalnelio.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.Mess_Attention_Activity;
import org.jalnelio.R;
import org.jalnelio.application.XcmApplication;
import org.jalnelio.db.ProtocolData;
import org.jalnelio.utils.HttpServerUtil;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.XcmTools;

public class MessServer extends Service {
	public XcmApplication mInstance;
	public ProtocolData mProtocolData;
	Context context;
	public XcmTools tools;
	private Timer timer;
	/**
	 * Entries of the form date#text#id#time; it keeps the last parsed batch until JiexiMsg finds
	 * new entries.
	 */
	private String smgDate[] = {};
	/**
	 * Raised before each notify, so the first notification gets id 2 and every later one a
	 * distinct id.
	 */
	int Notification_ID_BASE = 1;
	/**
	 * Message ids already notified; it only grows, so repeats across polls are suppressed.
	 */
	private ArrayList<String> listID = new ArrayList<>();
	PendingIntent pd;

	@Override
	public void onCreate() {

		super.onCreate();
		Trace.i("onCreate      onCreate is open");

		Intent intent = new Intent(this, Mess_Attention_Activity.class);
		// One PendingIntent opening Mess_Attention_Activity, shared by every notification.
		pd = PendingIntent.getActivity(this, 0, intent, 0);

		mInstance = XcmApplication.getInstance();
		mProtocolData = mInstance.getProtocolData();
		tools = new XcmTools(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 开启定时性执行查询消息任务

		// 查询消息是否有新消息
		String url = "http://203.0.113.10:8088/BoonieBears/doGetMsg.do";
		HashMap<String, Object> tmp = new HashMap<>();
		tmp.put("user_id", tools.get_user_id());
		Trace.i("user_id" + tools.get_user_id());
		String mJstr = mProtocolData.transFormToJson(tmp);

		queryMess(url, mJstr);
		return super.onStartCommand(intent, flags, startId);
	}

	// 查询消息函数===============================================
	private void queryMess(final String url, final String jsonBody) {
		// Cancelling first keeps repeated start commands from stacking several polling timers.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Kept when invokeServer throws, so getBackResult still gets a string to parse.
				String messageReceive = "-3";
				try {
					messageReceive = HttpServerUtil.invokeServer(url, jsonBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Trace.i("StartService  messageReceive    " + messageReceive);
				HashMap<String, Object> map = mProtocolData
						.getBackResult(messageReceive);
				// Unboxing cast: a missing or non-Integer resultCode throws here and ends this
				// tick.
				int resultCode = (Integer) map.get("resultCode");
				Trace.i("StartService     resultCode " + resultCode);
				switch (resultCode) {
				case 1:
					String s = map.get("msg_count") + "";
					String msg_array = (String) map.get("msg_array");
					Trace.i("StartService    msg_array  " + msg_array);
					// JiexiMsg returns "-1" or an empty string, so this check always passes and
					// the loop reads whatever smgDate currently holds.
					if (JiexiMsg(msg_array) != null) {
						String smgDateNew[] = smgDate;
						Trace.i("case 1      " + smgDateNew);
						if (smgDateNew.length > 0) {
							for (int i = 0; i < smgDateNew.length; i++) {
								String[] myDate = {};
								myDate = smgDateNew[i].split("#");
								// Index 2 is the id and index 1 the text; fewer than three fields
								// would throw.
								String id = myDate[2];
								String content = myDate[1];
								// With nothing stored yet, the first entry is notified without a
								// lookup.
								if (listID.size() == 0) {
									listID.add(id);
									Trace.i("listID        " + String.valueOf(listID));
									SendNotification(content);
								}
								else if (listID.size() > 0) {
									// Notifies only when the scan reaches the last stored id
									// without a match. Example: with listID ["7","9"], id "9"
									// matches at j=1 and breaks; id "5" reaches j=1, is notified
									// and appended, and the next pass finds itself at j=2 and
									// breaks.
									for (int j = 0; j < listID.size(); j++) {
										if (id.equals(listID.get(j))) {
											break;
										}
										if (j == listID.size()-1) {

											Trace.i("listID" + String.valueOf(listID));
											SendNotification(content);
											listID.add(id);
										}
									}
								}
							}
						}
					}

					break;
				default:
					break;
				}
			}

			private void SendNotification(String content) {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

				Notification_ID_BASE = Notification_ID_BASE + 1;
				Notification baseNF = new NotificationCompat.Builder(
						getApplicationContext())
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentIntent(pd)
						.setWhen(System.currentTimeMillis())
						.setTicker("You have a new message!").setContentTitle("熊出没")
						.setSound(Uri.parse("android.resource://" +
										getPackageName() +"/" +R.raw.bb))
						.setContentText(content).setAutoCancel(true)
						.build();
				nm.notify(Notification_ID_BASE, baseNF);
			}
		};
		// First run after 10 ms, then again 30000 ms after each run starts.
		timer.schedule(task, 10, 30000);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	// 消息json解析==============
	@SuppressLint("SimpleDateFormat")
	private String JiexiMsg(String msg) {
		String msgString = "";
		String msgOne = "";

		JSONObject msasageJson = new JSONObject();
		JSONArray arr;

		String my_msg = "";

		String aa = "";
		try {
			// An empty or "[]" array returns early and leaves smgDate from the last batch
			// unchanged.
			if (msg.equals("") || msg.equals("[]") || msg.equals(null)) {
				return "-1";
			}
			arr = new JSONArray(msg);
			for (int i = 0; i < arr.length(); i++) {
				Log.i("result", "arr.length()   = " + arr.length());
				msasageJson = arr.getJSONObject(i);

				String msgtype = msasageJson.getString("msg_id");
				
				String my_msg1 = msasageJson.getString("msg_content");
				Trace.i("my_msg1=" + my_msg1);
				String serie = msasageJson.getString("serie_no");
				String area = msasageJson.getString("area_name");
				// The date must hold a date and a time separated by a space, or date[1] throws.
				String[] date = msasageJson.getString("msg_date").split(" ");
				String msgdate = date[0];
				String msgtime1 = date[1];

				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				// 将日期格式的字符串转换成date类型

				Date date2 = new Date();

				try {
					// If parsing fails, date2 keeps the current moment, so the current time of day
					// is written instead.
					date2 = sdf.parse(msgtime1);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				String msgtime = sdf.format(date2);
				if (my_msg1 != null && !"".equals(my_msg1)) {
					// Codes "0", "1" and "4" to "7" build a text and then continue, so they are
					// never appended. Checks use contains in order, so "12" takes the "1" branch.
					if (my_msg1.equals("0")) {
						my_msg = area + getString(R.string.messtext0) + serie;
						continue;
					}
					else if (my_msg1.contains("1")) {
						my_msg = area + getString(R.string.messtext1) + serie;
						continue;
					}
					else if (my_msg1.contains("2")) {
						my_msg = serie + getString(R.string.messtext2) + area;
					}
					else if (my_msg1.contains("3")) {
						my_msg = serie + getString(R.string.messtext3) + area;
					}
					else if (my_msg1.contains("4")) {
						my_msg = serie + getString(R.string.messtext4);
						continue;
					}
					else if (my_msg1.contains("5")) {
						my_msg = serie + getString(R.string.messtext5);
						continue;
					}
					else if (my_msg1.contains("6")) {
						my_msg = serie + getString(R.string.messtext6);
						continue;
					}
					else if (my_msg1.contains("7")) {
						my_msg = serie + getString(R.string.messtext7);
						continue;
					}
					msgString = msgString + "msgdate = " + msgdate + "<->"
							+ "msgtime = " + msgtime + "<->" + "my_msg = "
							+ my_msg + "<->" + "msgtype = " + msgtype + "<->"
							+ "\n" + "===========";
					// Entries are joined with the five-character "@zjw@" marker.
					aa = aa + msgdate + "#" + my_msg + "#" + msgtype + "#"
							+ msgtime + "@zjw@";
				}
			}

		}
		catch (JSONException e) {
			e.printStackTrace();
			Trace.i("");
		}
		if(aa.length()>0){
			// Drops the trailing marker before splitting. Example: "a#b#c#d@zjw@e#f#g#h@zjw@"
			// becomes ["a#b#c#d", "e#f#g#h"].
			String cc = aa.substring(0, aa.length() - 5);// 将‘@’去除
			smgDate = cc.split("@zjw@");// 将字符窜换成数组
			Log.i("result", "smgDate = " + smgDate);
		}
	
	
		// msgOne is never assigned after its declaration, so callers get an empty string here.
		return msgOne;
	}

}
