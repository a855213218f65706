/*
 * Shows one category of a child's playlist and lets the user pick a program or ask the server to
 * refresh the list. On start it reads the category from the launching intent, loads the user and
 * device ids, and requests the list. Each request sets getserverType so that doConnectLinkCallback
 * knows which kind of reply it is handling. A list reply is kept in abc, cut into row maps by
 * hudong and getData, and shown through the inner adapter. Tapping a row rebuilds the rows with
 * that row highlighted and sends the category and program id to the server. A refresh that the
 * server answers with code 0 is re-sent 8 seconds later through reHandler and r, with i counting
 * the attempts.
 */
package org.jalnelio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jalnelio.utils.CommonBaseActivity;
import org.jalnelio.utils.Constants;
import org.jalnelio.utils.Trace;
import org.jalnelio.utils.Utils;

/**
 * 宝贝园地播放列表
 * ChildrenActivity.java
 */
public class ChildrenActivity extends CommonBaseActivity {

	private TextView children_title;
	private Button list_update;
	private ListView children_list = null;
	private LinearLayout progressBar;
	private TextView progress_text;
	/**
	 * Indexed by init_type minus one, so type "1" picks children_title1 and "10" picks
	 * children_title10.
	 */
	private int[] title_suzu = {R.string.children_title1,R.string.children_title2,R.string.children_title3,
								R.string.children_title4,R.string.children_title5,R.string.children_title6,
								R.string.children_title7,R.string.children_title8,R.string.children_title9,
								R.string.children_title10
	};
	/**
	 * Set to "1" when a row is tapped and "2" when the refresh button is pressed; only
	 * ChangeDataToBack sends it, as the "type" parameter.
	 */
	private String controlType;
	
	private int ListPos = 0;
	private List<Map<String, Object>> childrenList = new ArrayList<Map<String, Object>>();
	private ChildrenSystemInfoAdspter childrenAdapter;
	
	private String user_id = "";
	private String babyimei = "";
	private String b_type = "2";//宝贝园地类别 1 瓜瓜宝贝成长园地   2 瓜瓜宝贝班级园地   3 瓜瓜宝贝偶像明星   4 瓜瓜宝贝智力开发     5 音乐情景动画
	//6 专题知识讲坛    7 亲子时光         8 每日安全教育    9 名人小故事      10 宝贝英语 
	private String abc = "";
	
	String ccc;
	private TextView ceshi100;//测试
	/**
	 * Returns the entries of one category from the server content. Groups are split on "#" and
	 * each group on "@"; the piece after the first "@" is cut on "*". For "3@A$5*B$6*#2@C$7*" and
	 * type "2" the result is ["C$7"], because the trailing "*" adds no empty entry. If several
	 * groups match, the last one wins, and if none matches an empty array is returned.
	 */
	String[] hudong(String str,String type){
		//			41@跳绳游戏$2*31交通安全$3*
		//			41@balabalaba$5*22猴子捞月$6*56偶像跟我学呀$13*26捉迷藏$8*
		//	@33@3@21@1@12@7古诗词教唱$9*爱跳舞的小苹果$10*怎么和宝宝说话$11*多去外面转转$12*7@52@72@大嗖音乐机$73*乖乖虫$74*

		
		String[] aaa = str.split("#");
		String ret[] = {};
		System.out.println("长度 = "+aaa.length+"   内容 = "+aaa[0]);
		
		for(int i=0;i<aaa.length;i++){
			// The -1 limit keeps empty pieces, so "2@" still yields an empty second element
			// instead of a one-element array.
			String[] bbb = aaa[i].toString().split("@", -1);
			if(bbb[0].equals(type))
				ret = bbb[1].toString().split("\\*");
		}
		
		
		return ret;
	}
	
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		setContentView(R.layout.children);
		
	}
	
	@Override
	protected void initFindView() {
		
		// Order matters: init finds the views and reads the ids that getDate, listOnclick and
		// GetDateList then use.
		init();
		getDate();
		listOnclick();//列表的监听

		GetDateList();//进入界面后进行请求list数据

	}

	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestoryActivity() {
		// Drops any pending 8-second retry, so r cannot start a new request after teardown.
		reHandler.removeCallbacksAndMessages(null);
	}

	/*
	 * 通知服务器更新搜索列表
	 */
	void UpdateDateList(){
		if (Constants.IS_OPEN_NETWORK) {//参数判断当前宝贝的网络是否开启
			// The callback branches on this value, so it must be set before the request goes out;
			// a later request overwrites it.
			getserverType = 2;//通知后台刷新媒体列表
				progressBar.setVisibility(View.VISIBLE);//加载数据时显示progressBar
				// Sends only the user id and device serial; unlike ChangeDataToBack, it sends no
				// program or type.
				UpDataToBack(user_id,babyimei);

		} else {
			showToast(R.string.network_error);
		}
	}
	
	
	private void UpDataToBack(String user_id,String baby_imei) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user_id);
		params.put("serie_no", baby_imei);
		
		System.out.println("id = "+user_id+"imei  = "+baby_imei);
		String mJr = mProtocolData.transFormToJson(params);
		
		// The URL and the JSON body are passed together as the task's two string arguments.
		new ConnectToLinkTask().execute(new String[]{"http://203.0.113.10:8088/media/doMediaModifyStatus.do", mJr});
	}
	/*
	 * 刷新列表 ，从服务器获取数据
	 */
	void GetDateList(){		
		if (Constants.IS_OPEN_NETWORK) {//参数判断当前宝贝的网络是否开启
			// Code 0 makes a successful reply be read as a fresh list to store in abc.
			getserverType = 0;//获取列表
				progressBar.setVisibility(View.VISIBLE);//加载数据时显示progressBar
				GetDataToBack(user_id,babyimei);
				

		} else {
			showToast(R.string.network_error);
		}
		
	}
	/*
	 * 更换播放列表 		type 播放类别@节目编号
	 */
	void ChangeDateList(String type){
		if (Constants.IS_OPEN_NETWORK) {//参数判断当前宝贝的网络是否开启
			// Code 1 makes a successful reply only show a confirmation, because updateList has
			// already redrawn the highlight.
			getserverType = 1;//更换列表
				progressBar.setVisibility(View.VISIBLE);//加载数据时显示progressBar
				ChangeDataToBack( user_id, babyimei,  type);

		} else {
			showToast(R.string.network_error);
		}

	}
	

	
	/**
	 * 初始化  加载等控件
	 */
	private void init() {
		list_update = (Button) this.findViewById(R.id.list_update);
		list_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				controlType = "2";
				UpdateDateList();
				update_isClick = true;//更新列表
				update_request = false;//新的更新请求，重新等待服务器返回并重试
				// Resetting the counter gives this refresh a fresh round of up to six automatic
				// retries in r.
				i = 0;
								
			}
		});	
		children_title = (TextView) this.findViewById(R.id.children_title);
		children_list = (ListView) this.findViewById(R.id.children_list);
		
		ceshi100 = (TextView) this.findViewById(R.id.ceshi100);
		
		/* 以下加载进度条数据 */
		progressBar = (LinearLayout) this.findViewById(R.id.progress_bar);
		progress_text = (TextView) this.findViewById(R.id.progress_text);
		progress_text.setText(R.string.loading);

		user_id = tools.get_user_id();
		// Every request sends these two values.
		babyimei = tools.get_current_device_id();
		
	}
	
	/*
	 * 列表点击监听
	 */
	void listOnclick(){
		children_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the change request that follows as a row choice.
				controlType = "1";
				//根据点击list中的不同指，控制更换播放的图片颜色
				updateList(position);
				
			}
		});
	}
	
	/**
	 * Must run after init because it writes children_title. init_type must be a numeric string;
	 * for example, "2" sets b_type to "2" and shows title_suzu[1].
	 */
	void getDate(){//解析上个界面传来的数据，确定标题 、加载   b_type
		Intent i = this.getIntent();
		b_type = i.getStringExtra("init_type");//初始化播放类别
		int ii = Integer.valueOf(i.getStringExtra("init_type"));//初始化播放类别
		
		titleString.setText(title_suzu[ii-1]);
		children_title.setText(title_suzu[ii-1]);
		
	}
	/**
	 * A value of -1 builds rows with no highlight and attaches the adapter; the first load and
	 * each refresh use this. Any other value is a tapped position: the rows are rebuilt with that
	 * one highlighted, and then the choice is reported. Tapping position 1 of "A$5","B$6"
	 * highlights B and sends "2@6" when b_type is "2".
	 */
	void updateList(int xiabiao){
		
		if (childrenAdapter == null) {
			childrenAdapter = new ChildrenSystemInfoAdspter(this);
		}
		if(xiabiao == -1){
			List<Map<String, Object>> list = getData(xiabiao);//获取数据
			childrenAdapter.setlist(list);
			children_list.setAdapter(childrenAdapter);
		}
		else{
			List<Map<String, Object>> list = getData(xiabiao);//获取数据
			childrenAdapter.setlist(list);
			childrenAdapter.notifyDataSetChanged();
			
			// The row map is read back through the list after the rebuild. Its number field holds
			// the program id, not the position.
			HashMap<String, String> map1 = (HashMap<String, String>) children_list.getItemAtPosition(xiabiao);
			String suzu1 = map1.get("children_list_number_in");
			String ssss= b_type+"@"+suzu1;
			
			//----------上报 
			ChangeDateList(ssss);
			
		}
		
	}
	
	/**
	 * Renders the row maps given to setlist. setlist must run before the list asks for rows,
	 * because getCount reads data.size().
	 */
	private class ChildrenSystemInfoAdspter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private List<Map<String, Object>> data;

		public ChildrenSystemInfoAdspter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
		}

		public void setlist(List<Map<String, Object>> aaa) {
			this.data = aaa;

		}

		/**
		 * 获取条目的个数
		 */
		@Override
		public int getCount() {

			return this.data.size();
		}

		/**
		 * 获取单个条目
		 */
		@Override
		public Object getItem(int position) {

			return this.data.get(position);
		}

		/**
		 * 获取条目的序号
		 */
		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * 获取条目的具体内容
		 */
		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row's TextViews are cached in its tag, so they are looked up only when
			// the row is first inflated.
			Zujian mz = null;
			if (convertView == null) {
				mz = new Zujian();
				convertView = layoutInflater.inflate(R.layout.children_list, null);
				mz.children_list_number = (TextView) convertView.findViewById(R.id.children_list_number);
				mz.children_list_text = (TextView) convertView.findViewById(R.id.children_list_text);
				mz.children_list_defult= (TextView) convertView.findViewById(R.id.children_list_defult);
				mz.children_list_text_id= (TextView) convertView.findViewById(R.id.children_list_text_id);
				convertView.setTag(mz);
			} else {
				mz = (Zujian) convertView.getTag();
			}
			
			mz.children_list_number.setText((String) data.get(position).get("children_list_number_in"));
			mz.children_list_text.setText((String) data.get(position).get("children_list_text_in"));
			mz.children_list_text_id.setText((String) data.get(position).get("children_list_text_id_in"));
			
			// Colors are stored as Integer in each map. getData adds only maps that have all
			// three, so the unboxing finds a value for every row.
			mz.children_list_number.setTextColor((Integer) data.get(position).get("children_list_number_color"));
			mz.children_list_text.setTextColor((Integer) data.get(position).get("children_list_text_color"));
			mz.children_list_defult.setTextColor((Integer) data.get(position).get("children_list_defult_color"));
			return convertView;

		}

		

		public final class Zujian {
			public TextView children_list_number;
			public TextView children_list_defult;
			public TextView	children_list_text;
			public TextView	children_list_text_id;
			
		}
	}
	
	private int i=0;
	/**
	 * Rebuilds every row from abc on each call. Each entry splits on "$" into a title and an id,
	 * and an entry missing either part is dropped. With -1 every row gets the text3 color.
	 * Otherwise the row whose index among the kept rows equals xiabiao gets text2. For
	 * "A$5","$9","B$6" and xiabiao 1, "$9" is dropped, so B is highlighted.
	 */
	public List<Map<String, Object>> getData(int xiabiao) {

		String[] fffff = hudong(abc,b_type);
		
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();        
        String[] hhhh;
        
       if(xiabiao == -1){       
        // This loop variable hides the retry counter field i inside the loop.
        for (int i = 0; i < fffff.length ; i++) {
        	hhhh = fffff[i].split("\\$");
        	
    		Map<String, Object> map = new HashMap<String, Object>();
			// The map for an incomplete entry is filled here but never added to the list.
			if(hhhh.length <= 1 || hhhh[0].equals("") || hhhh[1].equals("")){
				map.put("children_list_text_in",hhhh[0]);				
			}
			else{
				map.put("children_list_number_in",String.valueOf(hhhh[1])+"");//数字				
				map.put("children_list_text_in",hhhh[0]);//播放内容
				map.put("children_list_text_id_in",hhhh[1]);//播放id
				
				map.put("children_list_number_color",getResources().getColor(R.color.jianting_text3_color));//数字	
				map.put("children_list_text_color",getResources().getColor(R.color.jianting_text3_color));//播放内容	
				map.put("children_list_defult_color",getResources().getColor(R.color.jianting_text3_color));//默认选择颜色	
				list.add(map);
				
			}
		}
        }
        else{
        	 for (int i = 0; i < fffff.length ; i++) {
             	hhhh = fffff[i].split("\\$");
             	
         		Map<String, Object> map = new HashMap<String, Object>();
         		if(hhhh.length > 1 && !hhhh[0].equals(null) && !hhhh[0].equals("") && !hhhh[1].equals(null) && !hhhh[1].equals("")){//去除空白 的相应内容
    				map.put("children_list_number_in",String.valueOf(hhhh[1]));//数字				
    				map.put("children_list_text_in",hhhh[0]);//播放内容	
        			map.put("children_list_text_id_in",hhhh[1]);//播放id
        			
    				// The check runs before the add, so list.size() is the index this row is about
    				// to take.
    				if(list.size() == xiabiao){
    				map.put("children_list_number_color",getResources().getColor(R.color.jianting_text2_color));//数字	
    				map.put("children_list_text_color",getResources().getColor(R.color.jianting_text2_color));//播放内容				
    				map.put("children_list_defult_color",getResources().getColor(R.color.jianting_text2_color));//默认选择颜色	
    				}
    				else{
    				map.put("children_list_number_color",getResources().getColor(R.color.jianting_text3_color));//数字	
    				map.put("children_list_text_color",getResources().getColor(R.color.jianting_text3_color));//播放内容	
    				map.put("children_list_defult_color",getResources().getColor(R.color.jianting_text3_color));//默认选择颜色	
    				}
    				list.add(map);
    			}
				
        	 }
        }
         
        return list;
    }
	
	/**
	 * Sizes a list view so that it shows all rows at once. Each row from the adapter is measured
	 * with no limit, the heights are summed, and the dividers between rows are added. Three 40 px
	 * rows with a 2 px divider give 3×40 + 2×2 = 124. The height is set inside the loop, so the
	 * value from the last row is the one that stays.
	 */
	public static  void getTotaHeightofListView(ListView listView) { 
	    ListAdapter mAdapter = listView.getAdapter(); 
	    if (mAdapter == null) { 
	        System.out.println("no======");
	    } 
	    else {
	    int totalHeight = 0; 
	    for (int i = 0; i < mAdapter.getCount(); i++) { 
	        View mView = mAdapter.getView(i, null, listView); 
	        mView.measure( 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 


	        totalHeight += mView.getMeasuredHeight(); 
	        
		    ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		    params.height = totalHeight 
		            + (listView.getDividerHeight() * (mAdapter.getCount() - 1)); 
		    listView.setLayoutParams(params); 
		    listView.requestLayout();

	    } 
	    }

	}
	
	private int getserverType = 0;//0表示获取节目列表，1 表示更换节目单   2表示从服务器获取最新节目单
	private boolean update_isClick = false;//false 表示未请求更新， true 代表已经进行更新请求
	private boolean update_request = false;//为 false 代表还未收到服务器更新服务完毕返回，true 代表已经收到
	private boolean update_success = false;//true 代表节目单更新成功
	
	@Override
	protected void doConnectLinkCallback(String result) {
		// Every request showed the bar, so any reply hides it, including an error.
		progressBar.setVisibility(View.GONE);
		System.out.println("返回值是 = "+result);
		JSONObject json = new JSONObject();
		HashMap<String, Object> map = mProtocolData.getBackResult(result);
		int resultCode = -1;
		// The parsed map must hold an Integer resultCode. Code 1 is success and 0 is failure; -1
		// and -6 show error messages, and other codes are ignored.
		resultCode = (Integer) map.get("resultCode");
		
		switch (resultCode) {
		case 1:
			
			if(getserverType == 0)
			{//表明进入该界面获取播放列表 
				try {
					// If the JSON cannot be read, abc keeps its earlier value and no list or toast
					// is shown.
					abc = Utils.getJSON(result).getString("content");
					if(!abc.equals(null) && !abc.equals("")){
						updateList(-1);
						showToast(R.string.children_text1);//获取列表
					}
					else
						showToast(R.string.children_text3);//表明服务器没有宝贝信息
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			else if(getserverType == 2 ){
				update_request = true;//已经收到服务器发来的更新服务完毕的信号
				Toast.makeText(this, "更新播放列表请求成功++", Toast.LENGTH_SHORT).show();
				try {
					abc = Utils.getJSON(result).getString("content");
					Toast.makeText(this, abc, Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Renders whatever abc now holds, even when reading content failed and the earlier
				// text remains.
				updateList(-1);
				showToast(R.string.children_text4);//更新列表成功
				update_success = true;//更新列表成功
			}
			else{
				showToast(R.string.children_text2);//更换列表成功
			}
			

			break;
		case 0:
			if(getserverType == 2)
			{
				if(update_request == false){//等待 8 秒后，发送一个handler，让重新更新一下list列表
					update_request = false;
					// Each code-0 reply queues r once, and r re-sends the refresh through
					// reHandler, so retrying goes on only while the server keeps answering 0.
					reHandler.postDelayed(r, 8000);
				}
			}
			else{
				showToast(R.string.children_error1);//更新列表请求失败  
			}
		
			break;
		case -1:
			String exception = "" + map.get("exception");
			showToast(R.string.exception_code);
			Trace.i("exception++"+exception);
			break;
		case -6:
			showToast(R.string.link_chaoshi_code);
			break;
			
		default:
			break;
		}
	}
	
	
	
	

	/**
	 * Code 0 re-sends the refresh. Code 1 reports failure and removes any queued r.
	 */
	Handler reHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what ==0 ){
				UpdateDateList();
				
			}
			else if(msg.what == 1){
				Toast.makeText(ChildrenActivity.this, "更新播放列表失败", Toast.LENGTH_SHORT).show();
			    reHandler.removeCallbacks(r);
			}
		};
	};
	/**
	 * Counts attempts in the field i. Runs 1 to 6 send code 0 and retry; the seventh sends code 1
	 * and stops. The refresh button resets i.
	 */
	Runnable r = new Runnable() {
		

		@Override
		public void run() {
			i++;
			if(i<7 ){
			reHandler.sendEmptyMessage(0);
			}
			else
				reHandler.sendEmptyMessage(1);
			
		}
	};	 
	
	
	
	/**
	 * Asks for the whole list for this user and device; the reply's content string becomes abc.
	 */
	private void GetDataToBack(String user_id,String baby_imei) {
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user_id);
		params.put("serie_no", baby_imei);
		
		System.out.println("id = "+user_id+"imei  = "+baby_imei);
		String mJr = mProtocolData.transFormToJson(params);
		
		new ConnectToLinkTask().execute(new String[]{"http://203.0.113.10:8088/media/doGetMedia.do", mJr});
	}
	
	
	
	/**
	 * Sends the choice as name, such as "2@6" for category 2 and program 6, with controlType as
	 * type.
	 */
	private void ChangeDataToBack(String user_id,String baby_imei,String name) {
		
		System.out.println("id = "+user_id+"imei  = "+baby_imei+"name = "+name);
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", user_id);
		params.put("serie_no", baby_imei);
		params.put("name", name);
		params.put("type", controlType);
		String mJr = mProtocolData.transFormToJson(params);
		
		new ConnectToLinkTask().execute(new String[]{"http://203.0.113.10:8088/media/doMedia.do", mJr});
	}
}
