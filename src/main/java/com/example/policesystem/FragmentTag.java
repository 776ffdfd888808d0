/*
 * Shows two lists of tagged phone numbers in one reused view: the full list from TagListUrl and
 * the list from MyTagUrl sent with an imei parameter, switched by two tab rows. Each network
 * callback fills numberInfos or myNumberInfos through getJson, then posts a code to handler. The
 * handler pushes that list into its adapter, shows one list view and hides the other, stops the
 * header or footer and moves the shared page counter. Refresh and tab clicks reset page to 1
 * before asking; load-more asks for the current page and appends. Swiping a row of my list offers
 * edit, which opens NewTagPhone with the row's fields, and delete, which posts a status change and
 * drops the row when the answer is "100".
 */
package com.example.policesystem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanor.fonesoft.swipemenulistview.SwipeMenu;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuCreator;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuItem;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuListView;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xclcharts.common.DensityUtil;

public class FragmentTag extends Fragment {
	private LinearLayout ll_tag_line, ll_my_tag_line;
	public static XListView lv_tag;
	public static SwipeMenuListView lv_my_tag;
	private LinearLayout ll_tag, ll_my_tag, ll_new_tag;
	private TextView tv_tag, tv_my_tag, tv_new_tag;
	private EditText et_tag;

	/**
	 * Rows as parsed from the server. The adapters hold copies, so a change here shows only after
	 * a handler message calls notifyDataSetChanged(List).
	 */
	private List<NumberInfo> numberInfos, myNumberInfos;
	private MyAdapter myAdapter, myAdapter_mytag;
	private MyDialogUtils myDialogUtils;
	private View mMainView;
	/**
	 * Shared by both lists: each load message (1 to 4) raises it, so the next load-more asks for
	 * the following page, unless the message's arg1 is 1: no page came back ("-100" or "-99").
	 * A refresh or tab click sets it back to 1.
	 */
	private int page = 1;
	/**
	 * Overwritten from the "pages" field by every getJson call, whichever list was being parsed.
	 */
	private int pageTotal;
	/**
	 * Callbacks only change the row lists and post a code; every adapter and view change happens
	 * here. Codes 1 and 4 show my list and 2 and 3 the full list. Codes 1 and 2 stop the load-more
	 * footer, while 3 and 4 stop the refresh header and scroll to position 1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				lv_my_tag.setVisibility(View.VISIBLE);
				lv_tag.setVisibility(View.GONE);
				// sendEmptyMessage leaves arg1 at 0, so the my-tag tab's message 1 also raises
				// page. After that first page, the next load-more asks for page 2.
				if (msg.arg1 == 0)
					page++;
				lv_my_tag.stopLoadMore();
				break;
			case 2:
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_tag.setVisibility(View.VISIBLE);
				lv_my_tag.setVisibility(View.GONE);
				lv_tag.stopLoadMore();
				if (msg.arg1 == 0)
					page++;
				break;
			case 3:
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_tag.setVisibility(View.VISIBLE);
				lv_my_tag.setVisibility(View.GONE);
				if (msg.arg1 == 0)
					page++;
				lv_tag.stopRefresh();
				lv_tag.setSelection(1);
				break;
			case 4:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				lv_my_tag.setVisibility(View.VISIBLE);
				lv_tag.setVisibility(View.GONE);
				// Unlike codes 1 to 3, this always raises page, even when the refresh got "-99" or
				// "-100".
				page++;
				lv_my_tag.stopRefresh();
				lv_my_tag.setSelection(1);
				break;
			// Rebinds my list after a delete, leaving visibility and page as they are.
			case 5:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				break;
			case 18:
				ToastUtils.showToast(getActivity(), "查询记录为空");
				break;
			// Codes 16 and 17 turn load-more on or off for my list only, and only the my-tag tab
			// click sends them.
			case 16:
				lv_my_tag.setPullLoadEnable(true);
				break;
			case 17:
				lv_my_tag.setPullLoadEnable(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated once here, not in onCreateView. The view pager only supplies layout
		// params (attachToRoot is false), and onCreateView hands back this same object.
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		mMainView = mInflater.inflate(R.layout.fragment_tag,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		// Order matters. init creates the dialog and adapters and findView finds the list views;
		// setListen and setAdapter need both. getTagList then loads page 1 of the full list.
		init();
		findView();
		setListen();
		setAdapter();
		getTagList();
	}

	// 获取TagList
	private void getTagList() {
		try {
			// Uses the shared page as it stands. On create it is 1, and the tag tab click resets
			// it to 1 and shows the dialog before calling; the onCreate call only cancels the
			// dialog.
			String params = "starttime=2000-01-01&page=" + page + "&limit="
					+ GlobalSetting.onePageCount;
			HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							if (!result.equals("-100")) {

								if (result.equals("-99")) {// 查询无数据

									handler.sendEmptyMessage(18);
								} else {

									// Clearing first makes the result replace the rows instead of
									// adding to them; getJson appends to the same list and returns
									// it.
									numberInfos.clear();
									numberInfos = getJson(result, numberInfos);// 解析JSON

								}
							}
							// Sent even when the query fails or is empty, so the refresh spinner
							// stops and the list is shown; page then stays (arg1 1).
							handler.obtainMessage(3, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
							myDialogUtils.cancleDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		myDialogUtils = new MyDialogUtils(getActivity());// loading框
		myDialogUtils.createLoadDialog();

		numberInfos = new ArrayList<NumberInfo>();
		myNumberInfos = new ArrayList<NumberInfo>();

		myAdapter = new MyAdapter(getActivity(), numberInfos);
		myAdapter_mytag = new MyAdapter(getActivity(), myNumberInfos);
	}

	// 绑定
	private void findView() {
		ll_tag_line = (LinearLayout) mMainView.findViewById(R.id.ll_tag_line);
		ll_my_tag_line = (LinearLayout) mMainView
				.findViewById(R.id.ll_my_tag_line);

		lv_tag = (XListView) mMainView.findViewById(R.id.lv_tag);
		lv_tag.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		lv_my_tag = (SwipeMenuListView) mMainView.findViewById(R.id.lv_my_tag);
		lv_my_tag.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Every row of my list gets two buttons 40dp wide, converted to pixels. Their add order
		// fixes the index that onMenuItemClick receives: 0 for edit, 1 for delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "modify" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				openItem.setBackground(new ColorDrawable(Color.BLUE));
				int width = DensityUtil.dip2px(getActivity(), 40);
				openItem.setWidth(width);
				openItem.setIcon(R.drawable.modify);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem
						.setBackground(new ColorDrawable(Color.RED));
				deleteItem.setWidth(width);
				deleteItem.setIcon(R.drawable.delete);
				menu.addMenuItem(openItem);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_my_tag.setMenuCreator(creator);
		ll_tag = (LinearLayout) mMainView.findViewById(R.id.ll_tag);
		ll_my_tag = (LinearLayout) mMainView.findViewById(R.id.ll_my_tag);
		ll_new_tag = (LinearLayout) mMainView.findViewById(R.id.ll_new_tag);

		tv_tag = (TextView) mMainView.findViewById(R.id.tv_tag);
		tv_my_tag = (TextView) mMainView.findViewById(R.id.tv_my_tag);
		tv_new_tag = (TextView) mMainView.findViewById(R.id.tv_new_tag);

		et_tag = (EditText) mMainView.findViewById(R.id.et_tag);

	}

	// 监听
	private void setListen() {

		et_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchData.class);
				intent.putExtra("searchType", "FragmentTag");
				getActivity().startActivity(intent);
			}
		});
		lv_my_tag.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				ToastUtils.showToast(getActivity(), "点击了 修改" + position + "...."
						+ index);
				switch (index) {
				case 0:
					Intent intent = new Intent(getActivity(),
							NewTagPhone.class);
					intent.putExtra("title", "修改标记");// 标题
					// The edit screen gets the tapped row's number, level, hint type and hint
					// text, read from myNumberInfos at the swiped position.
					intent.putExtra("number",
							myNumberInfos.get(position).getNumber());// 电话号码
					intent.putExtra("level", myNumberInfos.get(position)
							.getLevel());// 等级
					intent.putExtra("hint_type",
							myNumberInfos.get(position).getHintType());
					intent.putExtra("hint_msg",
							myNumberInfos.get(position).getHintMsg());// 提示内容
					getActivity().startActivity(intent);
					break;
				case 1:
					ToastUtils.showToast(getActivity(), "点击了 删除" + position + "...."
							+ index);

					String url = GlobalSetting.AlterTel;
					// Asks AlterTel to set status to 0 for this number. The row leaves the list
					// only when the reply is "100".
					String params = "imei="
							+ GetMyPhoneInfo.imsi
							+ "&tel="
							+ myNumberInfos.get(position).getNumber()
							+ "&data=status|0";
					try {
						HttpUtils.doPostAsyn(url, params,
								new HttpUtils.CallBack() {
									@Override
									public void onRequestComplete(String result) {
										Log.e("tag", result);
										if ("100".equals(result)) {
											// position is the one captured when the button was
											// tapped. Message 5 then pushes the shorter list to
											// the adapter.
											myNumberInfos.remove(position);
											handler.sendEmptyMessage(5);

										} else if (!result.equals("-98")
												&& !result.equals("-99")
												&& !result.equals("-100")
												&& !result.equals("-101")) {
											result.equals("-102");
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return false;
			}
		});
		lv_my_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ToastUtils.showToast(getActivity(), "点击了" + position);

			}
		});
		// The listener goes into the static field before it is attached, so each new instance
		// replaces the one held there.
		lv_my_taglisListener = new XListView.IXListViewListener() {

			// 下拉刷新
			@Override
			public void onRefresh() {
				// Starting over at page 1; message 4 below then raises it to 2.
				page = 1;
				ToastUtils.showToast(getActivity(), "下拉刷新");
				try {
					myDialogUtils.showDialog();
					String url = GlobalSetting.MyTagUrl;
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01&page=" + page + "&limit="
							+ GlobalSetting.onePageCount;
					myDialogUtils.showDialog();
					HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							if (!result.equals("-100")) {
								// Refresh replaces the rows; load-more below appends to them
								// instead. "-99": none of my tags is left, so no rows stay.
								myNumberInfos.clear();
								if (!result.equals("-99"))
									myNumberInfos = getJson(result, myNumberInfos);
							}

							// Sent whatever the result, including "-100", so the refresh header
							// always stops.
							handler.sendEmptyMessage(4);
							myDialogUtils.cancleDialog();

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				// Load-more is tried only when a full page of 15 rows or more is shown; otherwise
				// the footer is just stopped.
				if (myNumberInfos.size() >= GlobalSetting.onePageCount) {// 可以存在多页
					ToastUtils.showToast(getActivity(), "加载更多");
					try {
						myDialogUtils.showDialog();
						String url = GlobalSetting.MyTagUrl;
						String params = "imei=" + GetMyPhoneInfo.imsi
								+ "&starttime=2000-01-01&page=" + page
								+ "&limit=" + GlobalSetting.onePageCount;
						HttpUtils.doPostAsyn(url, params,
								new HttpUtils.CallBack() {
									@Override
									public void onRequestComplete(String result) {
										Log.e("tag", result);
										if (!result.equals("-100")) {

											if (result.equals("-99")) {// 查询无数据
												handler.sendEmptyMessage(18);
											} else {
												// No clear here. The page is appended after the rows
												// already shown.
												myNumberInfos = getJson(result,
														myNumberInfos);
											}
										}

										// With arg1 1 page stays put, so the next load-more asks
										// for the same page again.
										handler.obtainMessage(1, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
										myDialogUtils.cancleDialog();

									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					lv_my_tag.stopLoadMore();
				}
			}
		};
		lv_my_tag.setXListViewListener(lv_my_taglisListener, 2);
		// ListView监听 标记列表
		lv_tag.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				ToastUtils.showToast(getActivity(), "下拉刷新");
				// Back to page 1. Message 3 below is sent empty with arg1 0, so page becomes 2
				// even when the result was "-99" or "-100".
				page = 1;
				try {
					myDialogUtils.showDialog();
					String url = GlobalSetting.TagListUrl;
					String params = "starttime=2000-01-01&page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(url, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")) {

										if (result.equals("-99")) {// 查询无数据
											handler.sendEmptyMessage(18);
										} else {
											numberInfos.clear();
											numberInfos = getJson(result,
													numberInfos);// 解析JSON
										}
									}
									handler.sendEmptyMessage(3);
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
					String url = GlobalSetting.TagListUrl;
					String params = "starttime=2000-01-01&page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(url, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")) {

										if (result.equals("-99")) {// 查询无数据
											handler.sendEmptyMessage(18);
										} else {
											// Appended without clearing, as in my list's
											// load-more.
											numberInfos = getJson(result,
													numberInfos);
										}
									}
									// Same arg1 rule as code 1: an empty or failed page keeps page
									// from rising.
									handler.obtainMessage(2, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
									myDialogUtils.cancleDialog();

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 2);

		ll_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page = 1;
				myDialogUtils.showDialog();
				// The two underline colours swap, so the chosen tab always has #f52868 and the
				// other #5b58a6.
				ll_tag_line.setBackgroundColor(Color.parseColor("#f52868"));
				ll_my_tag_line.setBackgroundColor(Color.parseColor("#5b58a6"));
				getTagList();
			}
		});

		ll_my_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On "-100" or "-99" this leaves the old rows and the load-more state untouched.
				// Message 1 still shows my list and raises page.
				page = 1;
				ll_tag_line.setBackgroundColor(Color.parseColor("#5b58a6"));
				ll_my_tag_line.setBackgroundColor(Color.parseColor("#f52868"));
				try {
					String url = GlobalSetting.MyTagUrl;
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01&page=" + page + "&limit="
							+ GlobalSetting.onePageCount;
					myDialogUtils.showDialog();
					HttpUtils.doPostAsyn(url, params, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {

							if (!result.equals("-100")
									&& !result.equals("-99")) {
								myNumberInfos.clear();
								myNumberInfos = getJson(result, myNumberInfos);
								// One short of a full page still counts as full, so load-more
								// stays on: with onePageCount 15, 14 or more rows send 16
								// (enable) and 13 or fewer send 17 (disable).
								if (myNumberInfos.size() >= GlobalSetting.onePageCount - 1) {
									handler.sendEmptyMessage(16);
								} else {
									handler.sendEmptyMessage(17);
								}
							}

							myDialogUtils.cancleDialog();
							handler.sendEmptyMessage(1);

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 跳转到 新增标记电话
		ll_new_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewTagPhone.class);
				intent.putExtra("title", "新增标记");
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Each list view gets its own adapter, so the two lists never share row data.
	 */
	private void setAdapter() {
		lv_my_tag.setAdapter(myAdapter_mytag);
		lv_tag.setAdapter(myAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned every time. It is first taken off any earlier parent, because
		// a view that still has a parent cannot be added to another container.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}
		return mMainView;
	}

	// 解析JSON 并添加到集合中
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			JSONObject jsonObject1 = new JSONObject(result);
			// The cast needs "pages" to have been read as an Integer, as a whole number in int
			// range is.
			pageTotal = (Integer) jsonObject1.get("pages");// 获取总页数
			JSONArray jsonArray = jsonObject1.getJSONArray("data");// 获取包含电话信息的JSON数组
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NumberInfo numberInfo = new NumberInfo(
						jsonObject.getString("tel"),// 电话号码
						jsonObject.getString("addr"),// 归属地
						jsonObject.getString("date"),// 日期
						jsonObject.getString("total"),
						jsonObject.getString("lv"));
				numberInfo.setColor(jsonObject.getString("color"));// 颜色
				numberInfo.setTime(jsonObject.getString("time"));// 时间
				numberInfo.setHintType(jsonObject.getString("hint_type"));
				numberInfo.setHintMsg(jsonObject.getString("hint_content"));// 提示内容
				// Adding to the caller's list, rather than a new one, is what lets load-more
				// append and callers clear first to replace.
				Infos.add(numberInfo);
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}

	/**
	 * Keeps its own list. The constructor and notifyDataSetChanged(List) copy the rows in, so
	 * later changes to the fragment's lists don't reach the screen until the next such call.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<NumberInfo> numberInfos = new ArrayList<NumberInfo>();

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
			return this.numberInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is only rebound. A new row is inflated with a null root, so the item
			// layout's own root layout params are not applied.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_tag_item, null);
			}
			TextView tv_tag_phone = ViewHolder.get(convertView,
					R.id.tv_tag_phone);
			TextView tv_tag_times = ViewHolder
					.get(convertView, R.id.tv_tag_times);
			TextView tv_tag_source = ViewHolder.get(convertView,
					R.id.tv_tag_source);
			TextView tv_tag_date = ViewHolder.get(convertView, R.id.tv_tag_date);
			NumberInfo numberInfo = numberInfos.get(position);
			tv_tag_phone.setText(numberInfo.getNumber());
			// getCallTimes is shown as text with a fixed suffix, and time and date are joined with
			// "/".
			tv_tag_times.setText(numberInfo.getCallTimes() + "次拨打");
			tv_tag_source.setText(numberInfo.getSource());
			tv_tag_date.setText(numberInfo.getTime() + "/" + numberInfo.getDate());
			return convertView;
		}

		/**
		 * Clears before copying. Passing this adapter's own list would therefore leave it empty;
		 * callers pass the fragment's lists.
		 */
		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the loading dialog that init created.
		myDialogUtils.disDialog();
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

	/**
	 * Set in setListen and attached to lv_my_tag there. Being static, it belongs to the class, so
	 * the last instance's listener is the one it holds.
	 */
	public static XListView.IXListViewListener lv_my_taglisListener;
}
