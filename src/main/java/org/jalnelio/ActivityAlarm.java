/*
 * Shows the alarms the server holds for the current device and lets the user add, edit, delete or
 * update them. Each server call runs on a new thread through Utils.GetService and posts its raw
 * reply to mHandler, so parsing and view updates happen on the main thread. A reply of "0" or "-1"
 * is treated as a server error; otherwise the JSON resultCode decides, with "1" meaning success.
 * alarmList is the one list shared with the adapter, and changes to it are followed by
 * refreshList. Adding and editing go through ActivityAlarmAdd, with request codes 0 and 1 routing
 * the results.
 */
package org.jalnelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.adapter.AlarmListAdapter;
import org.jalnelio.bean.Alarm;
import org.jalnelio.utils.BeanUtils;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;
import org.jalnelio.utils.XcmTools;

public class ActivityAlarm extends Activity implements View.OnClickListener {
    private ImageButton backButton, alarmAdd;
    private TextView headName, alarmsCount, not_add;
    private LinearLayout progressBar;
    private AlarmListAdapter alarmListAdapter;
    public ArrayList<Alarm> alarmList;
    private ListView alarmListView;
    /**
     * The alarm that mRunnable3 sends; nothing in this class assigns it, so it must be set before
     * openOrClose runs or alarm.getId() throws on the worker thread.
     */
    public Alarm alarm;
    private XcmTools tools;
    private TextView progress_text;
    private Handler mHandler;
    private Handler mHandlerupdate;
    /**
     * Set by a long press and read by mRunnable and alarmDeleteResultCheck. A second long press
     * before the reply arrives overwrites both.
     */
    private String operateAlarmId;
    /**
     * Index removed from alarmList once the server confirms the delete started by the latest long
     * press.
     */
    private int operatePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm);
        // init must run before initCircle, which reads alarmList, alarmListView and alarmsCount,
        // all assigned in init.
        init();
        initCircle();
        // Load the alarm list from the server
        new Thread(mRunnable2).start();
    }

    private void init() {
        alarmsCount = (TextView) findViewById(R.id.alarm_text1);
        backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        alarmAdd = (ImageButton) findViewById(R.id.alarm_add);
        alarmAdd.setVisibility(View.VISIBLE);
        alarmAdd.setOnClickListener(this);
        headName = (TextView) findViewById(R.id.title_string);
        headName.setText(getString(R.string.alarm));
        alarmListView = (ListView) findViewById(R.id.alarm_list);
        not_add = (TextView) findViewById(R.id.alarm_not_add);
        alarmList = new ArrayList<Alarm>();
        tools = new XcmTools(ActivityAlarm.this);
        // Both handlers are created on the main thread here, so runnables posted to mHandler run
        // on the UI thread.
        mHandler = new Handler();
        mHandlerupdate = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume while the list has alarms. Only a load that finds no alarms, or
        // returns resultCode "0", shows it.
        if (alarmList.size() > 0) {
            not_add.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.alarm_add:
                // Twelve is the same cap refreshList subtracts from, so the counter already reads
                // 0 whenever this branch refuses.
                if (alarmList.size() >= 12) {
                    Toast.makeText(ActivityAlarm.this, getString(R.string.alarm_error2), Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(ActivityAlarm.this, ActivityAlarmAdd.class);
                    // A new alarm starts with id "0" and every flag "0"; the current list goes
                    // along in the bundle, and request code 0 sends the result to the add branch
                    // of onActivityResult.
                    Alarm alarm = new Alarm();
                    alarm.setRepeat("0");
                    alarm.setType("0");
                    alarm.setStatus("0");
                    alarm.setId("0");
                    alarm.setName("");
                    alarm.setTime("");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarm", alarm);
                    bundle.putBoolean("isAdd", true);
                    bundle.putSerializable("alarmList", alarmList);
                    i.putExtras(bundle);
                    startActivityForResult(i, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Trace.i("requestCode===" + requestCode);
        Trace.i("resultCode===" + resultCode);
        switch (requestCode) {
            case 0:
                // Only resultCode 0 with a non-null Intent is applied; the returned alarm is
                // appended locally and the list is not reloaded from the server.
                if (resultCode == 0 && data != null) {
                    Alarm alarm = (Alarm) data.getSerializableExtra("alarm");
                    alarmList.add(alarm);
                    refreshList();
                }
                break;
            case 1:
                if (resultCode == 0 && data != null) {
                    if (data.getSerializableExtra("editAlarm") != null) {
                        Alarm alarm = (Alarm) data.getSerializableExtra("editAlarm");
                        // position is the index the item click listener put in the bundle, so the
                        // edited alarm replaces its own row.
                        int position = data.getExtras().getInt("position");
                        alarmList.set(position, alarm);
                        refreshList();
                    }
                }
                break;
            default:
                break;
        }
    }

    public void initCircle() {
        // The adapter holds this same alarmList instance, which is why later add, set, remove and
        // clear calls only need notifyDataSetChanged to show up.
        alarmListAdapter = new AlarmListAdapter(ActivityAlarm.this, ActivityAlarm.this, alarmList);
        if (alarmList.size() > 0) {
            alarmListView.setAdapter(alarmListAdapter);
            refreshList();
        } else {
            alarmListView.setAdapter(alarmListAdapter);
            refreshList();
        }
        // Open the selected alarm for editing
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The size check keeps get(position) from running on an empty list.
                if (alarmList.size() > 0) {
                    Alarm alarm = alarmList.get(position);
                    Intent i = new Intent(ActivityAlarm.this, ActivityAlarmAdd.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("editAlarm", alarm);
                    bundle.putSerializable("alarmList", alarmList);
                    bundle.putInt("position", position);
                    bundle.putBoolean("isAdd", false);
                    i.putExtras(bundle);
                    startActivityForResult(i, 1);
                }
            }
        });
        // Ask before deleting the long-pressed alarm
        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                // Remember which alarm the confirmation will delete; mRunnable reads these after
                // the dialog's OK button is pressed.
                if (alarmList.size() > 0) {
                    Alarm alarm = alarmList.get(position);
                    operateAlarmId = alarm.getId();
                    operatePosition = position;
                }
                TextView view = new TextView(ActivityAlarm.this);
                view.setText(getString(R.string.alarm_delete_alert));
                new AlertDialog.Builder(ActivityAlarm.this).setTitle(getString(R.string.alert)).setView(view)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The delete request runs on its own thread so the server call
                                // stays off the main thread.
                                new Thread(mRunnable).start();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }

    Runnable mRunnable = new Runnable() {
        // Runs alarmDelete on the worker thread, then hands the reply to the main thread, where
        // alarmDeleteResultCheck may touch views and alarmList.
        public void run() {
            final String add_result = alarmDelete("range-del", operateAlarmId);
            mHandler.post(new Runnable() {
                public void run() {
                    alarmDeleteResultCheck(add_result);
                }
            });
        }
    };

    /**
     * Sends user_id, the current device id as serie_no, the alarm id as clockId and type "2" to
     * /doClockInfo.do and returns the reply unchanged; "0" and "-1" pass through as error markers,
     * and a JSONException while building the request gives an empty string.
     */
    String alarmDelete(String m, String id) {
        String user_id = tools.get_user_id();
        String p_imei = tools.get_current_device_id();
        String type = "2";
        String p_id = id;
        JSONObject json_alarm_delete = new JSONObject();
        String s;
        try {
            Trace.i("user_id===" + user_id);
            Trace.i("delet fence id===" + p_id);
            json_alarm_delete.put("user_id", user_id);
            json_alarm_delete.put("serie_no", p_imei);
            json_alarm_delete.put("clockId", p_id);
            json_alarm_delete.put("type", type);
            s = Utils.GetService(json_alarm_delete, "/doClockInfo.do");
            if (s.equals("0")) {
                s = "0";
            } else if (s.equals("-1")) {
                s = "-1";
            }
        } catch (JSONException e) {
            s = "";
            e.printStackTrace();
        }
        return s;
    }

    /**
     * resultCode "1" removes the row at operatePosition and refreshes, "0" reports failure, and
     * any other code shows nothing; a JSONException is only printed.
     */
    private void alarmDeleteResultCheck(String result_check) {
        if (result_check.equals("0") || result_check.equals("-1")) {
            Toast.makeText(ActivityAlarm.this, "server error", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Trace.i("result_check====" + result_check);
                HashMap<String, String> map = Utils.getJSONParserResult(result_check);
                String result = map.get("resultCode");
                if ("1".equals(result)) {
                    alarmList.remove(operatePosition);
                    refreshList();
                    Toast.makeText(ActivityAlarm.this, getString(R.string.alarm_delete_success), Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result)) {
                    Toast.makeText(ActivityAlarm.this, getString(R.string.alarm_delete_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    Runnable mRunnable2 = new Runnable() {
        // Runs getAlarms off the main thread and posts the reply to alarmGetResultCheck.
        public void run() {
            final String get_result = getAlarms("", operateAlarmId);
            mHandler.post(new Runnable() {
                public void run() {
                    alarmGetResultCheck(get_result);
                }
            });
        }
    };

    /**
     * Requests the alarms for user_id and the current device from /doGetClockInfo.do, with the
     * same "0", "-1" and empty-string conventions as alarmDelete.
     */
    String getAlarms(String m, String id) {
        String user_id = tools.get_user_id();
        String p_imei = tools.get_current_device_id();
        JSONObject json_alarm_get = new JSONObject();
        String s;
        try {
            json_alarm_get.put("user_id", user_id);
            json_alarm_get.put("serie_no", p_imei);
            s = Utils.GetService(json_alarm_get, "/doGetClockInfo.do");
            if (s.equals("0")) {
                s = "0";
            } else if (s.equals("-1")) {
                s = "-1";
            }
        } catch (JSONException e) {
            s = "";
            e.printStackTrace();
        }
        return s;
    }

    private void alarmGetResultCheck(String result_check) {
        if (result_check.equals("0") || result_check.equals("-1")) {
            Toast.makeText(ActivityAlarm.this, "server error", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Trace.i("result_check====" + result_check);
                HashMap<String, String> map = Utils.getJSONParserResult(result_check);
                String result = map.get("resultCode");
                if ("1".equals(result)) {
                    // Clearing first makes a reload replace the list rather than append to it.
                    alarmList.clear();
                    String imei = tools.get_current_device_id();
                    String safe_message = map.get("clock");
                    // The clock value is itself a JSON array string; for example "[]" leaves the
                    // list empty, shows the not_add hint and makes refreshList show 12.
                    JSONArray clockList = new JSONArray(safe_message);
                    if (clockList.length() == 0) {
                        not_add.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < clockList.length(); i++) {
                        JSONObject clockObject = (JSONObject) clockList.get(i);
                        // Each element goes through BeanUtils to become an Alarm, then is tagged
                        // with the device id read once before the loop.
                        HashMap<String, String> safeMap = BeanUtils.getJSONParserResult(clockObject.toString());
                        Alarm alarm = BeanUtils.getAlarm(safeMap);
                        alarm.setImei(imei);
                        alarmList.add(alarm);
                    }
                    refreshList();
                } else if ("0".equals(result)) {
                    // resultCode "0" also shows the not_add hint, but leaves alarmList as it was.
                    not_add.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the settings of the alarm field to the server on a new thread; the list itself is not
     * changed.
     */
    public void openOrClose() {
        new Thread(mRunnable3).start();
    }

    Runnable mRunnable3 = new Runnable() {
        public void run() {
            final String add_result = alarmSetting("range-del", alarm.getId());
            mHandler.post(new Runnable() {
                public void run() {
                    alarmSettingResultCheck(add_result);
                }
            });
        }
    };

    /**
     * Uses type "1" and sends the fields of the alarm field, with getType going out as tip and
     * getStatus as close; clockId comes from alarm.getId() rather than the id argument, which is
     * only logged.
     */
    String alarmSetting(String m, String id) {
        String user_id = tools.get_user_id();
        String p_imei = tools.get_current_device_id();
        String p_id = id;
        String type = "1";
        JSONObject json_alarm_setting = new JSONObject();
        String s;
        try {
            Trace.i("user_id===" + user_id);
            Trace.i("delet fence id===" + p_id);
            json_alarm_setting.put("user_id", user_id);
            json_alarm_setting.put("serie_no", p_imei);
            json_alarm_setting.put("clockId", alarm.getId());
            json_alarm_setting.put("repeat", alarm.getRepeat());
            json_alarm_setting.put("tip", alarm.getType());
            json_alarm_setting.put("close", alarm.getStatus());
            json_alarm_setting.put("time", alarm.getTime());
            json_alarm_setting.put("type", type);
            json_alarm_setting.put("name", alarm.getName());
            s = Utils.GetService(json_alarm_setting, "/doClockInfo.do");
            if (s.equals("0")) {
                s = "0";
            } else if (s.equals("-1")) {
                s = "-1";
            }
        } catch (JSONException e) {
            s = "";
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Only toasts the outcome; alarmList and the adapter are not touched, whatever the result.
     */
    private void alarmSettingResultCheck(String result_check) {
        if (result_check.equals("0") || result_check.equals("-1")) {
            Toast.makeText(ActivityAlarm.this, "server error", Toast.LENGTH_SHORT).show();
        } else {
            try {
                Trace.i("result_check====" + result_check);
                HashMap<String, String> map = Utils.getJSONParserResult(result_check);
                String result = map.get("resultCode");
                if ("1".equals(result)) {
                    Toast.makeText(ActivityAlarm.this, getString(R.string.alarm_setting_success), Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result)) {
                    Toast.makeText(ActivityAlarm.this, getString(R.string.alarm_setting_failed), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshList() {
        // The counter shows free slots, not alarms: with 3 alarms leave is 12 - 3 = 9 and the text
        // reads "9".
        int count = alarmList.size();
        int leave = 12 - count;
        alarmsCount.setText("" + leave);
        // Redraws the rows from the shared alarmList, so any add, set, remove or reload becomes
        // visible.
        alarmListAdapter.notifyDataSetChanged();
    }
}
