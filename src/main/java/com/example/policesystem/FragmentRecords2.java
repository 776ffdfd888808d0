/*
 * Shows a paged list of call records fetched from the server, plus a count of today's records,
 * inside a pull-to-refresh swipe list. Every request goes through HttpUtils.doPostAsyn. Its
 * callback parses the JSON into NumberInfo objects in numberInfos, then posts a message to the
 * handler. The handler copies the list into the adapter, advances the page counter and stops the
 * refresh or load-more indicator. Row expansion state lives in mapExpansion. getJson creates its
 * entries, getView applies them to each row, and the item click listener toggles them.
 */
package com.example.policesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanor.fonesoft.swipemenulistview.SwipeMenuListView;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.playrecord.PlayRecordActivity;
import com.example.policesystem.utils.ChangeStrock;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.PhoneUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRecords2 extends Fragment {

	private View mMainView;
	private RelativeLayout rl_people_click;//人物标签展开隐藏
	private TextView tv_today_record;
	/**
	 * Number of the next page to request. It starts at 1, and the handler advances it only after a
	 * page has been parsed.
	 */
	private int page=1;
	private List<NumberInfo> numberInfos;
	private int pageTotal;//总页数

	public static SwipeMenuListView lv_records;
	private MyAdapter myAdapter;

	private MyDialogUtils myDialogUtils;
	/**
	 * Expanded flag for each row, keyed by adapter position plus one. getJson fills keys 1..n, and
	 * getView reads and rewrites them.
	 */
	private Map<Integer, Boolean> mapExpansion;

	/**
	 * The call order matters. init creates the list, map and adapter that setAdapter and the
	 * network callbacks use. findView must assign lv_records before setAdapter and setListen touch
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mMainView = inflater.inflate(R.layout.fragment_tag_records,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		init();
		findView();
		setListen();
		setAdapter();
		getRecords();
		getTodayRecords();
	}

	private void setAdapter() {
		lv_records.setAdapter(myAdapter);
	}

	private void setListen() {
		lv_records.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getTodayRecords();
				ToastUtils.showToast(getActivity(), "下拉刷新");
				// Refresh always restarts at page 1. The handler's message 1 then moves page on to
				// 2, so the next load-more asks for page 2.
				page=1;
				try {
					myDialogUtils.showDialog();
					String params="starttime=2000-01-01&page="+page+"&limit="+GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {
						
						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							// "-100" and "-99" carry no records. "-99" additionally triggers the
							// empty-result toast through message 3.
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									handler.sendEmptyMessage(3);
								}else {
									// Cleared first, with the expansion keys, so a refresh
									// replaces the list instead of appending to it.
									mapExpansion.clear();
									numberInfos.clear();
									numberInfos=getJson(result,numberInfos);
								}
							}
							// sendEmptyMessage leaves arg1 at 0, so the handler increments page
							// after every refresh reply.
							handler.sendEmptyMessage(1);
							myDialogUtils.cancleDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onLoadMore() {
				ToastUtils.showToast(getActivity(), "加载更多");
				try {
					myDialogUtils.showDialog();
					String params="starttime=2000-01-01&page="+page+"&limit="+GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {
						
						@Override
						public void onRequestComplete(String result) {
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									handler.sendEmptyMessage(3);
								}else {
									numberInfos=getJson(result,numberInfos);
								}
							}
							// arg1 is 1 when no page arrived, which keeps page unchanged so the
							// same page is asked for again next time.
							handler.obtainMessage(2, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
							myDialogUtils.cancleDialog();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},2);
		lv_records.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img_expan_icon=ViewHolder.get(view, R.id.img_expan_icon);
				rl_people_click=(RelativeLayout) view.findViewById(R.id.rl_people_click);
				// Toggles the stored flag for this position and shows or hides the panel directly
				// on the clicked row view, so no adapter refresh is needed.
				if (!mapExpansion.get(position)) {
					rl_people_click.setVisibility(View.VISIBLE);
					mapExpansion.put(position, true);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
				}else {
					rl_people_click.setVisibility(View.GONE);
					mapExpansion.put(position, false);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
				}
			}
		});	
	}

	private void findView() {
		tv_today_record=(TextView) mMainView.findViewById(R.id.tv_today_record);
		lv_records=(SwipeMenuListView) mMainView.findViewById(R.id.lv_tag_records);
	}
	
	//获取今日记录
	private void getTodayRecords() {
		// The request is always page 1 and has no starttime. Only the "count" field of the reply
		// is used, through getJsonTodayRecords.
		String params="page="+1+"&limit="+GlobalSetting.onePageCount;
		try {
			HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					if (!"-100".equals(result)&&!"-99".equals(result)) {
						getJsonTodayRecords(result);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getRecords() {
		// Initial load of the current page (1 at creation). Like refresh, it replaces any existing
		// rows rather than appending.
		String params="starttime=2000-01-01&page="+page+"&limit="+GlobalSetting.onePageCount;
		try {
			HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					if (!"-100".equals(result)&&!"-99".equals(result)) {
						mapExpansion.clear();
						numberInfos.clear();
						numberInfos=getJson(result,numberInfos);
					}
					handler.obtainMessage(1, "-100".equals(result) || "-99".equals(result) ? 1 : 0, 0).sendToTarget();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		mapExpansion=new HashMap<Integer, Boolean>();
		 myDialogUtils=new MyDialogUtils(getActivity());
		 myDialogUtils.createLoadDialog();
		 numberInfos=new ArrayList<NumberInfo>();
		 // The adapter copies the list's contents, which are empty here. Later changes reach it
		 // only through its notifyDataSetChanged(List).
		 myAdapter=new MyAdapter(getActivity(),numberInfos);
		 
	}

	/**
	 * Bound to the looper of the thread that builds the fragment; the network callbacks post here
	 * so views are touched only from that thread. arg1 1 on messages 1 and 2: no page came back
	 * ("-100" or "-99"), so page stays.
	 */
	private Handler handler=new Handler(){
	     public void handleMessage(android.os.Message msg) {
	    	 switch (msg.what) {
			case 1:
				// Message 1 follows an initial load or a refresh, and message 2 follows a
				// load-more. Both push a fresh copy of numberInfos into the adapter.
				myAdapter.notifyDataSetChanged(numberInfos);
				if (msg.arg1 == 0)
					page++;
				lv_records.stopRefresh();
				break;
			case 2:
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_records.stopLoadMore();
				if (msg.arg1 == 0)
					page++;
				break;
			case 3:
				ToastUtils.showToast(getActivity(), "查询记录为空");
				break;
			case 19:
				tv_today_record.setText(msg.obj+"");
				break;
			default:
				break;
			}
	     }
	};
	
	//获取今日记录数
	private void getJsonTodayRecords(String result) {
		try {
			JSONObject jsonObject1=new JSONObject(result);
			Message message=new Message();
			message.setTarget(handler);
			message.obj=jsonObject1.get("count");
			message.what=19;
			message.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one page reply and appends its records to Infos, then returns that same list. Each
	 * record also gets an entry in mapExpansion, marked collapsed. Records parsed before a
	 * JSONException stay in the list.
	 */
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			// Starting from the current map size keeps keys continuous across appended pages.
			// After a refresh clears the map, the keys restart at 1.
			int mapIndex=mapExpansion.size();
			JSONObject jsonObject1=new JSONObject(result);
			// The cast requires "pages" to be stored as an Integer in the parsed object.
			pageTotal=(Integer)jsonObject1.get("pages");
			JSONArray jsonArray=jsonObject1.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
//				tel,addr,date,status,lv
				NumberInfo numberInfo=new NumberInfo(jsonObject.getString("tel"),
						jsonObject.getString("addr"),jsonObject.getString("date"),
						"",jsonObject.getString("lv"));
				numberInfo.setColor(jsonObject.getString("color"));
				numberInfo.setTime(jsonObject.getString("time"));
				numberInfo.setCallRecordUrl(jsonObject.getString("url"));
				numberInfo.setUpaddr(jsonObject.getString("upaddr"));
				numberInfo.setUploader(jsonObject.getString("uploader"));
				numberInfo.setPerson(jsonObject.getString("app_user_name"));
				Infos.add(numberInfo);
				mapExpansion.put(mapIndex+i+1, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showToast(getActivity(), "查询记录为空");
		}
		return Infos;
	}

	/**
	 * A view can have only one parent, so the reused view is detached from the old one first.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}
		return mMainView;
	}

	class MyAdapter extends BaseAdapter {
		/**
		 * A separate list from the fragment's numberInfos, so the data the list view shows changes
		 * only when notifyDataSetChanged(List) runs.
		 */
		private List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
		private Context context;
		public MyAdapter(Context context, List<NumberInfo> numberInfos) {
			super();
			this.context=context;
			this.numberInfos.addAll(numberInfos);
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled views keep their old contents. Every field, listener and panel visibility
			// below is therefore set again on each call, so a row never shows another record's
			// state.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tag_records_item, null);
			}
			
			final TextView tv_number=ViewHolder.get(convertView, R.id.tv_number);
			final TextView tv_source=ViewHolder.get(convertView, R.id.tv_source);
			final TextView tv_time=ViewHolder.get(convertView, R.id.tv_time);
			final TextView tv_data=ViewHolder.get(convertView, R.id.tv_date);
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
			
			final TextView tv_tag_icon=ViewHolder.get(convertView, R.id.tv_tag_icon);
			FrameLayout fl_tag_records_icon=ViewHolder.get(convertView, R.id.fl_tag_records_icon);
			// The record's color string must be a format Color.parseColor accepts, such as
			// "#RRGGBB". Otherwise parseColor throws and the row cannot be drawn.
			tv_tag_icon.setTextColor(Color.parseColor(numberInfo.getColor()));
			ChangeStrock.changeStrock(tv_tag_icon, numberInfo.getColor(), (int)getResources().getDimension(R.dimen.px3));
			// mutate() gives this view its own drawable state, so recoloring one row's background
			// does not recolor other rows that share the same background resource.
			GradientDrawable myGrad2 = (GradientDrawable) fl_tag_records_icon.getBackground().mutate();  
			myGrad2.setColor(Color.parseColor(numberInfo.getColor()));
			
			fl_tag_records_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// An empty URL means there is no recording to play, so a toast is shown
					// instead of opening PlayRecordActivity.
					if (!numberInfos.get(position).getCallRecordUrl().equals("")) {
						Intent intent = new Intent(getActivity(),
								PlayRecordActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("numberInfo_playrecord",
								numberInfos.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						ToastUtils.showToast(getActivity(), "该通话记录没有录音");
					}
				}
			});
			
			ImageView img_expan_icon=ViewHolder.get(convertView, R.id.img_expan_icon);
			rl_people_click=ViewHolder.get(convertView, R.id.rl_people_click);
			// Uses position+1 to match getJson's keys. The write-back stores the same value it
			// just read.
			if (mapExpansion.get(position+1)) {
				rl_people_click.setVisibility(View.VISIBLE);
				mapExpansion.put(position+1, true);
				img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
			}else {
				rl_people_click.setVisibility(View.GONE);
				mapExpansion.put(position+1, false);
				img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
			}
			
			img_sms.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both the SMS and the call buttons target the uploader's number, not the
					// record's own number.
					PhoneUtils.sendSms(context,  numberInfo.getUploader());
				}
			});
			img_tel_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PhoneUtils.callPhone(numberInfo.getUploader(),context);
				}
			});
			return convertView;
		}
		
		/**
		 * Replaces the adapter's copy with the given list's current contents before notifying, so
		 * rows added to or removed from the fragment's list appear only after this call.
		 */
		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}
}
