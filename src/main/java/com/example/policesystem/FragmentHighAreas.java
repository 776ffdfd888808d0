/*
 * Shows call records in a pull-to-refresh list and a stacked bar chart of call counts per area for
 * a chosen date range. onCreate builds the view and runs setup in a fixed order, then sends two
 * asynchronous POSTs: one for page 1 of all records and one for the per-area totals. The request
 * callbacks parse the JSON into the shared fields numberInfos, mapExpansion and callNumbers, then
 * post a code to the handler. The handler copies the rows into the adapter, advances page, stops
 * the list's refresh or load-more, draws the chart or shows a toast. getAddrIdNumber switches the
 * list to records of the given areas and keeps that filter for load-more until a pull-to-refresh
 * clears it.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanor.fonesoft.swipemenulistview.SwipeMenuListView;
import com.example.policesystem.model.CallNumber;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.myview.StackBarChart02View;
import com.example.policesystem.playrecord.PlayRecordActivity;
import com.example.policesystem.utils.ChangeStrock;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.PhoneUtils;
import com.example.policesystem.utils.TimeRender;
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

 /**
 * 
 * @description : 高发区域
 */
public class FragmentHighAreas extends Fragment {
	/**
	 * Public static, so code outside the fragment can reach the list view; it is assigned in
	 * findView.
	 */
	public static SwipeMenuListView lv_high_areas;
	private TextView tv_start_time, tv_end_time;
	private Button button_yes_fragment1;
	private StackBarChart02View stackBarChart02View;
	private View mMainView;
	private List<NumberInfo> numberInfos;
	private MyAdapter myAdapter;
	private RelativeLayout rl_people_click;
	private MyDialogUtils myDialogUtils;
	/**
	 * A static handle on the most recently created instance, set at the start of onCreate.
	 */
	public static FragmentHighAreas fragmentHighAreas;
	/**
	 * Expanded state of each row, keyed from 1: getJson adds key mapIndex+i+1 and getView reads
	 * position+1, so row 0 is key 1. Clicks toggle it and getView reapplies it, so a recycled row
	 * view shows the state of the row it now holds.
	 */
	private Map<Integer, Boolean> mapExpansion;
	/**
	 * Per-area totals for the chart, filled by getJsonAreas and read when message 5 arrives.
	 */
	public static List<CallNumber> callNumbers;
	/**
	 * Chart axis bounds used only until the first successful totals request, after which
	 * get_max_min_step replaces them.
	 */
	private double max = 500, min = 0, step = 50;
	/**
	 * page is the next page to request. It starts at 1, goes up by one after each page that came
	 * back, and is reset to 1 by getAddrIdNumber and by refresh. pageTotal is read from the
	 * reply's "pages" value.
	 */
	private int page = 1, pageTotal;
	/** The area filter of the shown rows (getAddrIdNumber) that load-more keeps, or null: all records. */
	private String addrParams;
	
	/**
	 * 加载布局并初始化数据
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentHighAreas = this;
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is built here, not in onCreateView, so it exists before the calls below fill
		// it. The ViewPager found in the activity only supplies layout parameters, and false keeps
		// the view unattached. The steps below depend on their order: init creates the lists,
		// dialog and adapter, findView sets the date texts that getCallRecordsNumber sends, and
		// setAdapter needs both the list view and the adapter.
		mMainView = inflater.inflate(R.layout.fragment_high_areas,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		/**数据初始化*/
		init();
		/**绑定控件*/
		findView();
		/**事件监听*/
		setListen();
		/**填充适配器*/
		setAdapter();
		/**获取记录*/
		getRecords();
		/**获取动态图信息*/
		getCallRecordsNumber();
	}

	/**
	 * 填充适配器
	 */
	private void setAdapter() {
		lv_high_areas.setAdapter(myAdapter);
	}

	/**
	 * 事件监听
	 */
	private void setListen() {
		// The confirm button reloads only the chart for the dates shown; the record list keeps its
		// rows.
		button_yes_fragment1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCallRecordsNumber();
			}
		});
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimeRender.getDateDialog(getActivity(), tv_start_time,
						tv_end_time, "start");
			}
		});
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimeRender.getDateDialog(getActivity(), tv_start_time,
						tv_end_time, "end");
			}
		});
		lv_high_areas
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						ToastUtils.showToast(getActivity(), "下拉刷新");
						// A refresh restarts at page 1 and clears the list and its expansion keys,
						// so the result replaces the rows instead of adding to them.
						page = 1;
						addrParams = null;
						try {
							myDialogUtils.showDialog();
							// Refresh asks for all records since 2000-01-01, with no end date or
							// area filter, whatever dates are shown.
							String params = "starttime=2000-01-01" + "&page="
									+ page + "&limit="
									+ GlobalSetting.onePageCount;
							HttpUtils.doPostAsyn(GlobalSetting.CallInUrl,
									params, new HttpUtils.CallBack() {

										@Override
										public void onRequestComplete(
												String result) {
											// Either error code still sends message 1, so the
											// refresh spinner always stops.
											if (!result.equals("-100")) {
												if (result.equals("-99")) {
													handler.sendEmptyMessage(3);
												} else {
													// Clearing only once a page has arrived means a
													// "-100" or "-99" reply leaves the previous rows in
													// place.
													mapExpansion.clear();
													numberInfos.clear();
													numberInfos = getJson(
															result, numberInfos);
												}
											}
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
							// Load-more repeats the last request's filter, either the area query
							// saved by getAddrIdNumber or all records since 2000-01-01. page
							// already holds the next page, e.g. 2 after the first page loaded.
							String params = (addrParams == null ? "starttime=2000-01-01" : addrParams) + "&page="
									+ page + "&limit="
									+ GlobalSetting.onePageCount;
							HttpUtils.doPostAsyn(addrParams == null ? GlobalSetting.CallInUrl : GlobalSetting.GetDataByAddr,
									params, new HttpUtils.CallBack() {

										@Override
										public void onRequestComplete(
												String result) {
											if (!result.equals("-100")) {
												if (result.equals("-99")) {
													handler.sendEmptyMessage(3);
												} else {
													// No clear here: getJson appends the new rows and
													// numbers their expansion keys after the existing
													// ones, e.g. with 20 rows loaded the next 20 get
													// keys 21 to 40.
													numberInfos = getJson(
															result, numberInfos);
												}
											}
											handler.obtainMessage(2, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
											myDialogUtils.cancleDialog();
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 2);
		lv_high_areas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ImageView img_expan_icon = ViewHolder.get(arg1,
						R.id.img_expan_icon);
				rl_people_click = (RelativeLayout) arg1
						.findViewById(R.id.rl_people_click);
				// Flips the clicked row's detail panel and arrow icon and stores the new state, so
				// getView shows it again when the row is redrawn. The key is the click position as
				// the listener receives it.
				if (!mapExpansion.get(arg2)) {
					rl_people_click.setVisibility(View.VISIBLE);
					mapExpansion.put(arg2, true);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
				} else {
					rl_people_click.setVisibility(View.GONE);
					mapExpansion.put(arg2, false);
					img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
				}
			}
		});
	}

	/** 绑定控件 */
	private void findView() {
		lv_high_areas = (SwipeMenuListView) mMainView
				.findViewById(R.id.lv_high_areas);
		tv_start_time = (TextView) mMainView
				.findViewById(R.id.tv_start_time_fragment1);
		// 30L*24*60*60*1000 is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the
		// long literal keeps it from overflowing; the start date defaults to 30 days ago.
		tv_start_time.setText(TimeRender.getDate3(System.currentTimeMillis()
				- 30L * 24 * 60 * 60 * 1000));
		tv_end_time = (TextView) mMainView
				.findViewById(R.id.tv_end_time_fragment1);
		// The end date defaults to today.
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		button_yes_fragment1 = (Button) mMainView.findViewById(R.id.button_yes_fragment1);
	}

	/**
	 * First load: page 1 of all records since 2000-01-01, with no loading dialog. Either error
	 * code leaves the list empty and sends arg1 1, so page stays at 1.
	 */
	private void getRecords() {
		String params = "starttime=2000-01-01" + "&page=" + page + "&limit="
				+ GlobalSetting.onePageCount;
		try {
			HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							if (!"-100".equals(result) && !"-99".equals(result)) {
								mapExpansion.clear();
								numberInfos.clear();
								numberInfos = getJson(result, numberInfos);
							}

							handler.obtainMessage(1, "-100".equals(result) || "-99".equals(result) ? 1 : 0, 0).sendToTarget();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		callNumbers = new ArrayList<CallNumber>();
		mapExpansion = new HashMap<Integer, Boolean>();
		myDialogUtils = new MyDialogUtils(getActivity());
		// The dialog is created once here, before any showDialog call in the request methods.
		myDialogUtils.createLoadDialog();
		numberInfos = new ArrayList<NumberInfo>();
		stackBarChart02View = (StackBarChart02View) mMainView
				.findViewById(R.id.stackBarChart02View);
		// The adapter copies the list's contents, so it starts empty; rows reach it only through
		// notifyDataSetChanged(list) in the handler.
		myAdapter = new MyAdapter(getActivity(), numberInfos);
	}

	/**
	 * Parses a reply with "pages" and a "data" array, appending one NumberInfo per item to Infos
	 * and returning that same list. mapIndex is the key count before parsing, so after a clear the
	 * keys start at 1. On a JSONException, the items parsed before it stay added and a toast
	 * reports an empty result.
	 */
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			int mapIndex = mapExpansion.size();
			JSONObject jsonObject1 = new JSONObject(result);
			pageTotal = (Integer) jsonObject1.get("pages");
			JSONArray jsonArray = jsonObject1.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NumberInfo numberInfo = new NumberInfo(jsonObject
						.getString("tel"), jsonObject.getString("addr"),
						jsonObject.getString("date"), "",
						jsonObject.getString("lv"));
				numberInfo.setColor(jsonObject.getString("color"));
				numberInfo.setTime(jsonObject.getString("time"));
				numberInfo.setCallRecordUrl(jsonObject.getString("url"));
				numberInfo.setUpaddr(jsonObject.getString("upaddr"));
				numberInfo.setUploader(jsonObject.getString("uploader"));
				numberInfo.setPerson(jsonObject.getString("app_user_name"));
				Infos.add(numberInfo);
				mapExpansion.put(mapIndex + i + 1, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showToast(getActivity(), "查询记录为空");
		}
		return Infos;
	}

	/**
	 * Reads a top-level JSON array. Each item becomes a CallNumber holding its area names, its
	 * "count" string and its "addr_id" values split at commas. A JSONException stops parsing and
	 * keeps the items read so far.
	 */
	private List<CallNumber> getJsonAreas(String result, List<CallNumber> Infos) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// The brackets make the pipe a literal character rather than regex alternation, so
				// "a|b" gives [a, b].
				String[] addr = jsonObject.getString("addr").split("[|]");
				List<String> address = new ArrayList<String>();
				for (String string : addr) {
					address.add(string);
				}
				CallNumber callNumber = new CallNumber(address,
						jsonObject.getString("count"));
				String[] addr_id = jsonObject.getString("addr_id").split("[,]");
				List<String> address_id = new ArrayList<String>();
				for (String string : addr_id) {
					address_id.add(string);
				}
				callNumber.setAddr_id(address_id);
				Infos.add(callNumber);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}
	/**
	 * Messages run on the thread that created this Handler, so list and chart updates happen there
	 * rather than inside the request callbacks. arg1 1 on messages 1 and 2: no page came back
	 * ("-100" or "-99") to a first load or load-more, so page stays.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged(numberInfos);
				if (msg.arg1 == 0)
					page++;
				lv_high_areas.stopRefresh();
				break;
			case 2:
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_high_areas.stopLoadMore();
				if (msg.arg1 == 0)
					page++;
				break;
			case 3:
				 ToastUtils.showToast(getActivity(), "查询记录为空");
				break;
			case 4:
				ToastUtils.showToast(getActivity(), "数据获取失败");
				break;
			// Scales the chart from callNumbers: the top of the axis is 110% of the highest count
			// and the bottom is 30% of the lowest.
			case 5:
				get_max_min_step(callNumbers);
				stackBarChart02View.initView(callNumbers, max * 1.1, min * 0.3,
						step);
				break;
			// Falls through into default, which only breaks.
			case 6:
				ToastUtils.showToast(getActivity(), "该时间区间无数据");
			default:
				break;
			}

		};
	};

	/**
	 * 获取动态图的数据
	 */
	private void getCallRecordsNumber() {
		// Sends the date texts exactly as shown in the two views.
		String params = "starttime=" + tv_start_time.getText() + "&endtime="
				+ tv_end_time.getText();
		try {
			Log.e("tag", GlobalSetting.GetTotalByAddr + "?" + params);
			myDialogUtils.showDialog();
			HttpUtils.doPostAsyn(GlobalSetting.GetTotalByAddr, params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							// "-101" means the range has no data and gets its own toast. An empty
							// reply, or one that gives no area, counts as a failed fetch.
							if (result.equals("-101")) {
								handler.sendEmptyMessage(6);
							} else if (TextUtils.isEmpty(result)
									|| result.equals("")) {
								handler.sendEmptyMessage(4);
							} else {
								// The old totals are cleared so a new range replaces the bars.
								// Message 5 goes out only with a non-empty list, which
								// get_max_min_step needs.
								callNumbers.clear();
								callNumbers = getJsonAreas(result, callNumbers);
								handler.sendEmptyMessage(callNumbers.isEmpty() ? 4 : 5);
							}
							myDialogUtils.cancleDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在需要重新加载视图时系统调用，先将已创建的视图从原父容器中移除再返回
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the previously inflated view is detached before
		// being returned again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}

		return mMainView;
	}

	/**
	 * 获取最大值，最小值，步加大小
	 * 
	 * @param callNumbers
	 */
	protected void get_max_min_step(List<CallNumber> callNumbers) {
		// Finds the largest and smallest count, each parsed as a double, and divides the span the
		// chart shows into ten steps. Example: counts 12, 40 and 5 give max 40, min 5 and step (44
		// − 1.5) / 10 = 4.25. It reads item 0, so the list must not be empty, and a count that is
		// not a number throws NumberFormatException.
		max = Double.parseDouble(callNumbers.get(0).getNumber());
		min = Double.parseDouble(callNumbers.get(0).getNumber());
		for (int i = 1; i < callNumbers.size(); i++) {
			if (Double.parseDouble(callNumbers.get(i).getNumber()) > max) {
				max = Double.parseDouble(callNumbers.get(i).getNumber());
			}
			if (Double.parseDouble(callNumbers.get(i).getNumber()) < min) {
				min = Double.parseDouble(callNumbers.get(i).getNumber());
			}
		}
		step = (max * 1.1 - min * 0.3) / 10;
	}

	/**
	 * Replaces the list with records for the given area ids within the dates shown. The ids are
	 * joined with commas, e.g. [3, 7, 9] becomes "3,7,9", and an empty list sends an empty addr.
	 * The query without paging is kept in addrParams, so load-more fetches further pages of the
	 * same filter.
	 */
	public void getAddrIdNumber(List<String> address_id) {
		// Resetting to 1 requests the first filtered page; after it arrives, load-more continues
		// from 2.
		page = 1;
		try {
			myDialogUtils.showDialog();
			String addr_id = "";
			for (int i = 0; i < address_id.size(); i++) {
				if (i == 0) {
					addr_id = address_id.get(i);
				} else {
					addr_id += "," + address_id.get(i);
				}
			}
			addrParams = "starttime=" + tv_start_time.getText() + "&endtime="
					+ tv_end_time.getText() + "&addr=" + addr_id;
			String params = addrParams + "&page=" + page + "&limit="
					+ GlobalSetting.onePageCount;
			Log.e("tag", "params=" + params);
			HttpUtils.doPostAsyn(GlobalSetting.GetDataByAddr, params,
					new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									handler.sendEmptyMessage(3);
								} else {
									mapExpansion.clear();
									numberInfos.clear();
									numberInfos = getJson(result, numberInfos);
							}
						}
						handler.obtainMessage(1, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
						myDialogUtils.cancleDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * @description : ListView适配器
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own copy of the rows, so the fragment's list can change in request
		 * callbacks without the list view seeing it until the handler copies it across.
		 */
		private List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
		private Context context;

		/**
		 * @param context
		 * @param numberInfos
		 */
		public MyAdapter(Context context, List<NumberInfo> numberInfos) {
			super();
			this.context = context;
			this.numberInfos.addAll(numberInfos);
		}

		@Override
		public int getCount() {
			return numberInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return numberInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.tag_records_item, null);
			}

			TextView tv_number = ViewHolder.get(convertView, R.id.tv_number);
			TextView tv_source = ViewHolder.get(convertView, R.id.tv_source);
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
			TextView tv_data = ViewHolder.get(convertView, R.id.tv_date);
			TextView tv_people_number = ViewHolder.get(convertView,
					R.id.tv_people_number);
			TextView tv_people_source = ViewHolder.get(convertView,
					R.id.tv_people_source);
			TextView tv_people_time = ViewHolder.get(convertView,
					R.id.tv_people_time);
			TextView tv_people_data = ViewHolder.get(convertView,
					R.id.tv_people_date);
			ImageView img_sms = ViewHolder.get(convertView, R.id.img_sms);
			ImageView img_tel_icon = ViewHolder.get(convertView,
					R.id.img_tel_icon);

			final NumberInfo numberInfo = numberInfos.get(position);
			// 来电号码
			tv_number.setText(numberInfo.getNumber());
			// 来电归属地
			tv_source.setText(numberInfo.getSource());
			// 来电时间
			tv_time.setText(numberInfo.getTime());
			// 来电日期
			tv_data.setText(numberInfo.getDate());
			// 采集人
			tv_people_number.setText(numberInfo.getUploader());
			// 采集归属地
			tv_people_source.setText(numberInfo.getPerson() + ":"
					+ numberInfo.getUpaddr());
			// 采集时间
			tv_people_time.setText(numberInfo.getTime());
			// 采集日期
			tv_people_data.setText(numberInfo.getDate());

			/** tag图片处理 */
			TextView tv_tag_icon = ViewHolder.get(convertView,
					R.id.tv_tag_icon);
			FrameLayout fl_tag_records_icon = ViewHolder.get(convertView,
					R.id.fl_tag_records_icon);
			// Color.parseColor throws IllegalArgumentException for a string it can't parse, so
			// each record's "color" must be a valid color.
			tv_tag_icon.setTextColor(Color
					.parseColor(numberInfo.getColor()));
			ChangeStrock.changeStrock(tv_tag_icon, numberInfo.getColor(),
					(int) getResources().getDimension(R.dimen.px3));
			// mutate gives this view its own drawable state, so setting the color doesn't change
			// other views that share the same background resource.
			GradientDrawable myGrad2 = (GradientDrawable) fl_tag_records_icon
					.getBackground().mutate();
			myGrad2.setColor(Color.parseColor(numberInfo.getColor()));
			// 播放音频
			fl_tag_records_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A recording opens only when the row's url is not empty. The NumberInfo is
					// passed as a Serializable extra under "numberInfo_playrecord", read from the
					// adapter's copy at click time.
					if (!numberInfos.get(position).getCallRecordUrl()
							.equals("")) {
						Intent intent = new Intent(getActivity(),
								PlayRecordActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("numberInfo_playrecord",
								numberInfos.get(position));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						ToastUtils.showToast(getActivity(), "该通话记录没有录音");
					}
				}
			});

			ImageView img_expan_icon = ViewHolder.get(convertView,
					R.id.img_expan_icon);
			rl_people_click = ViewHolder.get(convertView,
					R.id.rl_people_click);
			// Reapplies the stored state, because a recycled convertView still shows the
			// visibility of the last row it held.
			if (mapExpansion.get(position + 1)) {
				rl_people_click.setVisibility(View.VISIBLE);
				mapExpansion.put(position + 1, true);
				img_expan_icon.setBackgroundResource(R.drawable.tagrecords0);
			} else {
				rl_people_click.setVisibility(View.GONE);
				mapExpansion.put(position + 1, false);
				img_expan_icon.setBackgroundResource(R.drawable.tagrecords1);
			}

			img_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both the SMS and the call buttons use the uploader field as the phone
					// number.
					PhoneUtils.sendSms(context, numberInfo.getUploader());
				}
			});
			img_tel_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PhoneUtils.callPhone(numberInfo.getUploader(), context);

				}
			});

			return convertView;
		}

		/**
		 * Replaces the adapter's rows with a copy of the given list and then redraws. It is called
		 * from the handler, so the copy happens on the handler's thread.
		 */
		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}

}
