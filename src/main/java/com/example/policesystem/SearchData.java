/*
 * Shows one search screen that runs either a tag query or a call-record query, chosen by the
 * "searchType" intent extra: "FragmentTag" selects tag mode and any other value selects
 * call-record mode. onCreate sets up state, finds the views, attaches listeners and the adapter,
 * then fires the search listener once, so the default date range loads at once. Each search posts
 * the date range and an optional number to a server URL. The result is handled on the main thread:
 * it clears the rows and the expansion map, parses the JSON into NumberInfo rows, and asks the
 * handler to refresh the list. mapExpansion, keyed by list position, is shared by the parser, the
 * item click listener and the adapter, so an expanded row keeps its state when ListView recycles
 * row views.
 */
package com.example.policesystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.playrecord.PlayRecordActivity;
import com.example.policesystem.utils.ChangeStrock;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.PhoneUtils;
import com.example.policesystem.utils.TimeRender;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签查询和号码查询通过一个搜索界面展现
 * mapExpansion集合解决listview的holder对象复用和显隐功能，存储列表项的显示或者隐藏
 */
public class SearchData extends Activity{
	private EditText et_search;
	private ImageView img_search;
	private ListView lv_search;
	/**
	 * Rows shown by MyAdapter; the adapter reads this field on every call, and getJson fills and
	 * returns this same list.
	 */
	private List<NumberInfo> numberInfos;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private MyAdapter myAdapter;

	/**
	 * Shared scratch reference to the expandable part of whichever row was last bound in getView
	 * or last clicked; it is not tied to one row.
	 */
	private RelativeLayout rl_people_click;
	/**
	 * Position to expanded flag; getJson adds a false entry for every parsed row, so each visible
	 * position has a key.
	 */
	private Map<Integer,Boolean> mapExpansion;
	private String searchType;//区分当前界面应该是标签查询还是号码查询
	private ImageView img_search_back;
	private View.OnClickListener onClickListener;
	private int page=1;
	private int pageTotal;
	private MyDialogUtils dialogUtils;
	private ImageView img_no_data;
	/**
	 * Created on the main thread, so its messages run there: 1 refreshes the list from numberInfos
	 * and 2 shows the no-data image.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				break;
			case 2:
				img_no_data.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_data);
		init();
		findView();
		setListen();
		setAdapter();
		// Simulates a tap on the search icon so results appear without user input; init and
		// findView must run first because the listener uses the dialog helper and the views.
		onClickListener.onClick(img_search);
	}

	/**
	 * 初始化对象
	 */
	private void init() {
		mapExpansion = new HashMap<>();
		searchType = getIntent().getStringExtra("searchType");
		dialogUtils = new MyDialogUtils(this);
		dialogUtils.createLoadDialog();
		numberInfos=new ArrayList<NumberInfo>();
		myAdapter=new MyAdapter(this);
		// One listener serves both the search icon and the initial load in onCreate; the mode is
		// checked on each click.
		onClickListener=new View.OnClickListener() {//封装模块一此点击事件
			@Override
			public void onClick(View v) {
				// The loading dialog opens here and is closed only in the request callbacks.
				// Hiding the no-data image first stops an earlier empty result from staying on
				// screen.
				dialogUtils.showDialog();
				img_no_data.setVisibility(View.GONE);
				if(searchType.equals("FragmentTag")){ //用来区分标签查询
					getTagData();
				}else{ //号码查询直接获取 通话记录
					getCallRecords();
				}
			}
		};
	}

	/**
	 * 实例化控件对象
	 */
	private void findView() {
		img_no_data = (ImageView) findViewById(R.id.img_no_data);
		et_search=(EditText)findViewById(R.id.et_search);
		img_search=(ImageView)findViewById(R.id.img_search);
		img_search_back=(ImageView)findViewById(R.id.img_search_back);
		lv_search=(ListView)findViewById(R.id.lv_search);
		tv_start_time=(TextView)findViewById(R.id.tv_start_time);
		SimpleDateFormat formatBuilder=new SimpleDateFormat("yyyy-MM-dd");
		// The 30L literal keeps the product in long: 30*24*60*60*1000 = 2,592,000,000, which is
		// above Integer.MAX_VALUE (2,147,483,647). The start date therefore defaults to 30 days
		// before today, and the end date to today, both as yyyy-MM-dd.
		String time=formatBuilder.format(new Date(System.currentTimeMillis()-30L*24*60*60*1000));
		tv_start_time.setText(time);
		tv_end_time=(TextView)findViewById(R.id.tv_end_time);
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
	}

	/**
	 * 设置监听事件
	 */
	private void setListen() {
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In tag mode a tap only toggles the expandable area; call-record mode also swaps
				// the arrow icon.
				if(searchType.equals("FragmentTag")){
					rl_people_click=(RelativeLayout)view.findViewById(R.id.rl_people_click);
					// The flag is read from the map, not from the view, because a recycled view
					// may still show another row's state. Writing it back lets getView redraw the
					// same state when the row scrolls into view again.
					if(!mapExpansion.get(position)){
						rl_people_click.setVisibility(View.VISIBLE);
						mapExpansion.put(position, true);
					}else{
						rl_people_click.setVisibility(View.GONE);
						mapExpansion.put(position, false);
					}
				}else{
					ImageView img_expan_icon=ViewHolder.get(view, R.id.img_expan_icon);
					rl_people_click=(RelativeLayout)view.findViewById(R.id.rl_people_click);
					if(!mapExpansion.get(position)){
						rl_people_click.setVisibility(View.VISIBLE);
						mapExpansion.put(position, true);
						// tagrecords0 marks an expanded row and tagrecords1 a collapsed one,
						// matching the icons getView sets.
						img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
					}else{
						rl_people_click.setVisibility(View.GONE);
						mapExpansion.put(position, false);
						img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
					}
				}
			}
		});
		//点击搜索布局记录获取对应的数据信息
		img_search.setOnClickListener(onClickListener);
		//点击返回键实例后退方法
		img_search_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//点击开始日期控件调用日期选择对话框
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar.getInstance();
				// Both date views are passed with a flag naming the one being edited; the search
				// reads whatever text these views hold.
				TimeRender.getDateDialog(SearchData.this, tv_start_time, tv_end_time, "start");
			}
		});
		//点击结束日期控件调用日期选择对话框
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeRender.getDateDialog(SearchData.this, tv_start_time, tv_end_time, "end");
			}
		});
	}

	/**
	 * 获取通话记录
	 */
	protected void getCallRecords() {
		String params;
		// The tel parameter is sent only when the search box has text, URL-encoded. Otherwise the
		// query is limited by the date range alone.
		if(TextUtils.isEmpty(et_search.getText())||et_search.getText().equals("")){
			params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText();
		}else{
			params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText()+"&tel="+Uri.encode(et_search.getText().toString());
		}
		try {
			// The request body is plain form text; the dates are sent exactly as displayed.
			HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					Log.e("tag",result);
					// The lists that the adapter reads change on the main thread only.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The map and the list are both emptied before parsing, so getJson
							// starts its keys at 0 and they line up with adapter positions.
							mapExpansion.clear();
							numberInfos.clear();
							// For "-100" nothing is parsed, so the list stays empty and the
							// no-data image stays hidden.
							if("-100".equals(result)){  //-100表示网络异常，网络数据请求超时

							}else if("-99".equals(result)){ //-99表示当前用户没有查找到对应数据
								handler.sendEmptyMessage(2);
							}else{
								numberInfos=getJson(result,numberInfos);
							}
							// Sent on every outcome so the list redraws even when it was only
							// cleared; the dialog is closed afterwards in all three cases.
							handler.sendEmptyMessage(1);
							dialogUtils.cancleDialog();
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标签查询
	 */
	protected void getTagData() {
		String params;
		// Builds the same parameters as getCallRecords; only the target URL and the row layout
		// differ.
		if(TextUtils.isEmpty(et_search.getText())||et_search.getText().equals("")){
			params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText();
		}else{
			params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText()+"&tel="+Uri.encode(et_search.getText().toString());
		}
		try {
			HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mapExpansion.clear();
							numberInfos.clear();
							// The same three outcomes as in getCallRecords: "-100" leaves the list
							// empty, "-99" also shows the no-data image, and anything else is
							// parsed.
							if(result.equals("-100")){

							}else if(result.equals("-99")){
								handler.sendEmptyMessage(2);
							}else{
								numberInfos=getJson(result,numberInfos);
							}
							handler.sendEmptyMessage(1);
							dialogUtils.cancleDialog();
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 适配器设置
	 */
	private void setAdapter() {
		lv_search.setAdapter(myAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogUtils.disDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 数据解析
	 */
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			// The callers clear the map first, so this is normally 0. The key for row i is then
			// mapIndex+i; for example, three rows give keys 0, 1 and 2, all false.
			int mapIndex=mapExpansion.size();
			JSONObject jsonObject1=new JSONObject(result);
			// The total page count is stored in pageTotal; only the "data" array fills the list.
			pageTotal=(int) jsonObject1.get("pages");
			JSONArray jsonArray=jsonObject1.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				NumberInfo numberInfo = null;
				if(searchType.equals("FragmentTag")){
					// Tag rows carry a call count ("total") and hint type and text; call-record
					// rows take a recording URL instead.
					numberInfo= new NumberInfo(jsonObject.getString("tel"), jsonObject.getString("addr"), jsonObject.getString("date"),jsonObject.getString("total"), jsonObject.getString("lv"));
					numberInfo.setTime(jsonObject.getString("time"));
					numberInfo.setHintType(jsonObject.getString("hint_type"));
					numberInfo.setHintMsg(jsonObject.getString("hint_content"));
					numberInfo.setUpaddr(jsonObject.getString("upaddr"));
					numberInfo.setUploader(jsonObject.getString("uploader"));
					numberInfo.setPerson(jsonObject.getString("app_user_name"));
				}else{
					// Call records have no count, so an empty string fills the fourth constructor
					// slot.
					numberInfo = new NumberInfo(jsonObject.getString("tel"), jsonObject.getString("addr"), jsonObject.getString("date"),"", jsonObject.getString("lv"));
					numberInfo.setTime(jsonObject.getString("time"));
					numberInfo.setCallRecordUrl(jsonObject.getString("url"));
					numberInfo.setUpaddr(jsonObject.getString("upaddr"));
					numberInfo.setUploader(jsonObject.getString("uploader"));
					numberInfo.setPerson(jsonObject.getString("app_user_name"));
				}
				// The color string is later given to Color.parseColor for the row's badge, so its
				// format must be one that method accepts.
				numberInfo.setColor(jsonObject.getString("color"));
				// Rows are appended one by one. If a JSONException occurs partway through, the
				// rows parsed so far and their map entries stay, and the list is returned as it
				// is.
				Infos.add(numberInfo);
				mapExpansion.put(mapIndex+i, false);
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}

	/**
	 * 模块一的适配器 对象
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		public MyAdapter(Context context) {
			this.context=context;
		}
		@Override
		public int getCount() {
			// The count follows numberInfos directly, so the list changes only on the main thread
			// and before a notifyDataSetChanged.
			return numberInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return numberInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled view always has the right layout, because searchType does not change
			// during the activity's life.
			if(convertView==null){
				if(searchType.equals("FragmentTag")){//区分标签查询还是号码查询打开不同的布局
					convertView=LayoutInflater.from(context).inflate(R.layout.fragment_tag_item, null);
				}else{
					convertView=LayoutInflater.from(context).inflate(R.layout.tag_records_item, null);
				}
			}
			// Every field is set again on each call, because a recycled view still shows the
			// previous row's text and listeners.
			if(searchType.equals("FragmentTag")){//区分标签查询还是号码查询简单选择适配器中的数据填充
				TextView tv_tag_phone=ViewHolder.get(convertView, R.id.tv_tag_phone);
				TextView tv_tag_times=ViewHolder.get(convertView, R.id.tv_tag_times);
				TextView tv_tag_source=ViewHolder.get(convertView, R.id.tv_tag_source);
				TextView tv_tag_date=ViewHolder.get(convertView, R.id.tv_tag_date);
				TextView tv_people_phone=ViewHolder.get(convertView, R.id.tv_people_phone);
				TextView tv_people_source=ViewHolder.get(convertView, R.id.tv_people_source);
				ImageView img_sms=ViewHolder.get(convertView, R.id.img_sms);
				ImageView img_tel_icon=ViewHolder.get(convertView, R.id.img_tel_icon);
				TextView tv_tag_icon=ViewHolder.get(convertView, R.id.tv_tag_icon);
				FrameLayout fl_tag_tm=ViewHolder.get(convertView, R.id.fl_tag_tm);
				final NumberInfo numberInfo=numberInfos.get(position);
				tv_tag_phone.setText(numberInfo.getNumber());
				tv_tag_times.setText(numberInfo.getCallTimes()+"次");
				tv_tag_source.setText(numberInfo.getSource());
				tv_tag_date.setText(numberInfo.getTime()+"/"+numberInfo.getDate());
				tv_people_phone.setText(numberInfo.getUploader());
				tv_people_source.setText(numberInfo.getPerson()+":"+numberInfo.getUpaddr());
				
				// The server color is used three times: as the text color, as a stroke drawn by
				// ChangeStrock with the px3 dimension, and as the background fill.
				tv_tag_icon.setTextColor(Color.parseColor(numberInfo.getColor()));
				ChangeStrock.changeStrock(tv_tag_icon, numberInfo.getColor(),(int)getResources().getDimension(R.dimen.px3));
				// mutate() gives this view its own drawable state; without it, setting the color
				// could change other views that share the same background resource.
				GradientDrawable myGrad=(GradientDrawable)fl_tag_tm.getBackground().mutate();
				myGrad.setColor(Color.parseColor(numberInfo.getColor()));
				
				rl_people_click=ViewHolder.get(convertView, R.id.rl_people_click);
				//对应的listview点击是否弹出扩展布局，此处及下方代码进行了相应的解决
				if(mapExpansion.get(position)){
					rl_people_click.setVisibility(View.VISIBLE);
				}else{
					rl_people_click.setVisibility(View.GONE);
				}

				img_sms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both SMS and call use the uploader's number, not the searched number.
						PhoneUtils.sendSms(context, numberInfo.getUploader());
					}
				});
				img_tel_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.callPhone(numberInfo.getUploader(), context);
					}
				});
			}else{
				TextView tv_number=ViewHolder.get(convertView, R.id.tv_number);
				TextView tv_source=ViewHolder.get(convertView, R.id.tv_source);
				TextView tv_time=ViewHolder.get(convertView, R.id.tv_time);
				TextView tv_data=ViewHolder.get(convertView, R.id.tv_date);
				TextView tv_people_number=ViewHolder.get(convertView, R.id.tv_people_number);
				TextView tv_people_source=ViewHolder.get(convertView, R.id.tv_people_source);
				TextView tv_people_time=ViewHolder.get(convertView, R.id.tv_people_time);
				TextView tv_people_data=ViewHolder.get(convertView, R.id.tv_people_date);
				ImageView img_sms=ViewHolder.get(convertView, R.id.img_sms);
				ImageView img_tel_icon=ViewHolder.get(convertView, R.id.img_tel_icon);
				final NumberInfo numberInfo=numberInfos.get(position);
				tv_number.setText(numberInfo.getNumber());
				tv_source.setText(numberInfo.getSource());
				tv_time.setText(numberInfo.getTime());
				tv_data.setText(numberInfo.getDate());
				tv_people_number.setText(numberInfo.getUploader());
				tv_people_source.setText(numberInfo.getPerson()+":"+numberInfo.getUpaddr());
				tv_people_time.setText(numberInfo.getTime());
				tv_people_data.setText(numberInfo.getDate());
				TextView tv_tag_icon=ViewHolder.get(convertView, R.id.tv_tag_icon);
				FrameLayout fl_tag_records_icon=ViewHolder.get(convertView, R.id.fl_tag_records_icon);
				tv_tag_icon.setTextColor(Color.parseColor(numberInfo.getColor()));
				ChangeStrock.changeStrock(tv_tag_icon, numberInfo.getColor(),(int)getResources().getDimension(R.dimen.px3));
				GradientDrawable myGrad2=(GradientDrawable)fl_tag_records_icon.getBackground().mutate();
				myGrad2.setColor(Color.parseColor(numberInfo.getColor()));
				// Tapping the badge opens playback only when the row has a recording URL;
				// otherwise a toast says the record has no recording.
				fl_tag_records_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is looked up again at click time from the current list rather
						// than taken from the captured numberInfo.
						if(!numberInfos.get(position).getCallRecordUrl().equals("")){
							Intent intent=new Intent(SearchData.this, PlayRecordActivity.class);
							Bundle bundle=new Bundle();
							// PlayRecordActivity receives the whole NumberInfo as a Serializable
							// extra under the key "numberInfo_playrecord".
							bundle.putSerializable("numberInfo_playrecord", numberInfos.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							ToastUtils.showToast(SearchData.this, "该通话记录没有录音");
						}
					}
				});

				final ImageView img_expan_icon=ViewHolder.get(convertView, R.id.img_expan_icon);
				rl_people_click=ViewHolder.get(convertView, R.id.rl_people_click);
				// The same state is written back to the map, and the arrow icon is set to match,
				// as in the item click listener.
				if(mapExpansion.get(position)){
					rl_people_click.setVisibility(View.VISIBLE);
					mapExpansion.put(position, true);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
				}else{
					rl_people_click.setVisibility(View.GONE);
					mapExpansion.put(position, false);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
				}

				img_sms.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.sendSms(context, numberInfo.getUploader());
					}
				});
				img_tel_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.callPhone(numberInfo.getUploader(), context);
					}
				});
			}
			return convertView;
		}
	}

}
