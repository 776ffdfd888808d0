/*
 * Shows a paged list of call records fetched from GlobalSetting.CallInUrl above a ViewPager of
 * three child fragments, with three buttons that each pick one page. onCreate builds everything in
 * a fixed order and then starts the first request. Every request callback fills or extends
 * numberInfos and posts a message to handler, which copies the list into MyAdapter, advances page
 * and stops the pull-to-refresh spinner. The page field is shared by the first load,
 * pull-to-refresh and load-more, so handler's increment decides which page is asked for next.
 */
package com.example.policesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment {
	private View mMainView;
	private LinearLayout ll_call_record_number;
	private LinearLayout ll_call_number;
	private LinearLayout ll_tag_number;
	private Button button_call_record;
	private Button button_call_number;
	private Button button_tag_number;
	private ViewPager m_vp;
	private PagerTabStrip pagerTabStrip;
	private PagerTitleStrip pagerTitleStrip;
	private EditText et_main;
	/**
	 * The three child fragments are built once in init and kept in fragmentList, so the pager
	 * shows these same instances at indexes 0, 1 and 2.
	 */
	private FragmentCallRecordsNumber mfragment1;
	private FragmentCallNumber mfragment2;
	private FragmentTagNumber mfragment3;
	ArrayList<String> titleList = new ArrayList<String>();
	private ArrayList<Fragment> fragmentList;
	/**
	 * Static, so the field holds whichever list view the most recent findView call found, across
	 * all instances.
	 */
	public static XListView lv_data;
	private MyAdapter myAdapter;
	/**
	 * Working list that getJson fills. MyAdapter keeps its own copy, so this list can be cleared
	 * or extended without touching what is on screen until handler runs.
	 */
	private List<NumberInfo> numberInfos;
	private MyDialogUtils myDialogUtils;
	/**
	 * Next page to request. It starts at 1 and handler raises it after each load that returned
	 * data.
	 */
	private int page = 1;
	private int pageTotal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mMainView = inflater.inflate(R.layout.fragment_main, (ViewGroup) getActivity().findViewById(R.id.viewpager),
				false);

		// init must run first because it creates myAdapter and m_vp. findView must precede
		// setListen and setAdapter, which use lv_data, and getRecords comes last so its reply
		// finds the adapter already attached.
		init();
		findView();
		setListen();
		setAdapter();
		getRecords();
	}

	/**
	 * 获取通话数据
	 */
	private void getRecords() {
		// The start date is fixed and the limit comes from GlobalSetting.onePageCount; page is 1
		// on this first call.
		String params = "starttime=2000-01-01" + "&page=" + page + "&limit=" + GlobalSetting.onePageCount;

		try {
			HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {

				@Override
				public void onRequestComplete(String result) {
					// The first load ignores both "-100" and "-99" without a toast. Message 1 then
					// carries arg1 1, so the page counter stays on the page that did not come.
					if (!"-100".equals(result) && !"-99".equals(result)) {
						// Clearing before parsing replaces the list instead of appending to it.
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
		myDialogUtils = new MyDialogUtils(getActivity());
		myDialogUtils.createLoadDialog();
		m_vp = (ViewPager) mMainView.findViewById(R.id.viewpager_main);
		pagerTabStrip = (PagerTabStrip) mMainView.findViewById(R.id.pagertab);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(android.R.color.holo_green_dark));
		pagerTabStrip.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark));
		mfragment1 = new FragmentCallRecordsNumber();
		mfragment2 = new FragmentCallNumber();
		mfragment3 = new FragmentTagNumber();
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mfragment1);
		fragmentList.add(mfragment2);
		fragmentList.add(mfragment3);
		titleList.add("通话记录数 ");
		titleList.add("主叫地记录数");
		titleList.add("标机号码数");

		// The adapter copies this list, which is still empty here, so it starts with no rows.
		numberInfos = new ArrayList<NumberInfo>();
		myAdapter = new MyAdapter(getActivity(), numberInfos);

		// Child fragments go through the child fragment manager because they are nested inside
		// this fragment.
		m_vp.setAdapter(new MyViewPagerAdapter(this.getChildFragmentManager()));
	}

	private void findView() {
		ll_call_record_number = (LinearLayout) mMainView.findViewById(R.id.ll_call_record_number);
		ll_call_number = (LinearLayout) mMainView.findViewById(R.id.ll_call_number);
		ll_tag_number = (LinearLayout) mMainView.findViewById(R.id.ll_tag_number);
		button_call_record = (Button) mMainView.findViewById(R.id.button_call_record_number);
		button_call_number = (Button) mMainView.findViewById(R.id.button_call_number);
		button_tag_number = (Button) mMainView.findViewById(R.id.button_tag_number);
		et_main = (EditText) mMainView.findViewById(R.id.et_main);
		lv_data = (XListView) mMainView.findViewById(R.id.lv_data);
		// 始终滚动到列表底部
		lv_data.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	private void setListen() {

		// Refresh restarts from page 1 and replaces the list; load-more asks for the current page
		// and appends to it.
		lv_data.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				ToastUtils.showToast(getActivity(), "下拉刷新");
				// Resetting page here means a refresh always asks for page 1, whatever page
				// load-more had reached.
				page = 1;
				try {
					myDialogUtils.showDialog();
					String params = "starttime=2000-01-01" + "&page=" + page + "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									// Message 3 only shows the empty-result toast; message 1 is
									// still sent next, so the spinner stops either way.
									handler.sendEmptyMessage(3);
								} else {
									numberInfos.clear();
									numberInfos = getJson(result, numberInfos);
								}
							}
							// sendEmptyMessage leaves arg1 at 0, so handler raises page after
							// every refresh, "-100" and "-99" included.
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
					// page already points past the last loaded page. Example: the first load
					// brings page 1 and handler sets page to 2, so this call asks for page 2 and
					// then moves page to 3.
					String params = "starttime=2000-01-01" + "&page=" + page + "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.CallInUrl, params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									handler.sendEmptyMessage(3);
								} else {
									// No clear here, so getJson adds the new rows after the ones
									// already held.
									numberInfos = getJson(result, numberInfos);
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
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ToastUtils.showToast(getActivity(), "点击了" + position);
			}
		});
		et_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchData.class);
				intent.putExtra("searchType", "FragmentMain");
				getActivity().startActivity(intent);
			}
		});

		button_call_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Item indexes 0, 1 and 2 follow the order fragmentList was filled in init.
				m_vp.setCurrentItem(0);
			}
		});

		button_call_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_vp.setCurrentItem(1);
			}
		});

		button_tag_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_vp.setCurrentItem(2);
			}
		});

		// onPageSelected gives the strip for the chosen page one color and the other two strips a
		// second color, so page changes from a swipe or a button both move the highlight.
		m_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					ll_call_record_number.setBackgroundColor(Color.parseColor("#ef2b6c"));
					ll_call_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					ll_tag_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					break;
				case 1:
					ll_call_record_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					ll_call_number.setBackgroundColor(Color.parseColor("#ef2b6c"));
					ll_tag_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					break;
				case 2:
					ll_call_record_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					ll_call_number.setBackgroundColor(Color.parseColor("#5b58a6"));
					ll_tag_number.setBackgroundColor(Color.parseColor("#ef2b6c"));
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void setAdapter() {
		lv_data.setAdapter(myAdapter);
	}

	// 设置数据适配 将异步获取的消息发送出处理
	// arg1 1 on messages 1 and 2: no page came back ("-100" or "-99"), so page stays.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter copies numberInfos here, so rows the callback added are only shown
				// once this runs.
				myAdapter.notifyDataSetChanged(numberInfos);
				if (msg.arg1 == 0)
					page++;
				lv_data.stopRefresh();
				break;
			case 2:
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_data.stopLoadMore();
				if (msg.arg1 == 0)
					page++;
				break;
			case 3:
				ToastUtils.showToast(getActivity(), "查询记录为空");
				break;
			}
		};
	};

	/**
	 * The view is inflated once in onCreate and returned again on every onCreateView. A view can
	 * have only one parent, so it is first pulled out of any container it still sits in.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}
		return mMainView;
	}

	/**
	 * Keeps a private copy of the rows so that list changes made by the request callbacks reach
	 * the ListView only through notifyDataSetChanged(List).
	 */
	class MyAdapter extends BaseAdapter {
		private List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();
		private Context context;

		public MyAdapter(Context context, List<NumberInfo> numberInfos) {
			this.context = context;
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
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its texts are overwritten below.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.call_number_item1, null);
			TextView tv_number = ViewHolder.get(convertView, R.id.tv_number); // 降低findViewById的次数
			TextView tv_source = ViewHolder.get(convertView, R.id.tv_source); // 降低findViewById的次数
			TextView tv_time = ViewHolder.get(convertView, R.id.tv_time); // 降低findViewById的次数
			TextView tv_data = ViewHolder.get(convertView, R.id.tv_data); // 降低findViewById的次数

			NumberInfo numberInfo = numberInfos.get(position);
			tv_number.setText(numberInfo.getNumber());
			tv_source.setText(numberInfo.getSource());
			tv_time.setText(numberInfo.getTime());
			// tv_data shows the record's date, while tv_time gets the separate time field.
			tv_data.setText(numberInfo.getDate());

			return convertView;
		}

		/**
		 * Replaces the copy with the contents of the given list and then redraws. Passing the
		 * adapter's own list would empty it before the copy.
		 */
		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * ViewPager适配器
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Both counts come from fragmentList and titleList, which init fills in the same order
			// with three entries each, so titles and pages stay paired.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}
	}

	/**
	 * Reads "pages" into pageTotal and turns each object in "data" into a NumberInfo, with an
	 * empty string as its fourth argument. On a JSONException the rows parsed before the failure
	 * stay in Infos, which is returned either way.
	 */
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			JSONObject jsonObject1 = new JSONObject(result);
			pageTotal = (int) jsonObject1.get("pages");
			JSONArray jsonArray = jsonObject1.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NumberInfo numberInfo = new NumberInfo(jsonObject.getString("tel"), jsonObject.getString("addr"),
						jsonObject.getString("date"), "", jsonObject.getString("lv"));
				numberInfo.setColor(jsonObject.getString("color"));
				numberInfo.setTime(jsonObject.getString("time"));
				// Appends to the list it was given and returns that same list, so callers that
				// reassign numberInfos keep the same object.
				Infos.add(numberInfo);
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}

	@Override
	public void onDestroy() {
		// Closes the load dialog before the fragment goes, so it does not outlive the screen.
		myDialogUtils.disDialog();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager field to null after
			// detaching. If the field is missing or cannot be written, the error is rethrown
			// unchecked and the detach fails.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
