/*
 * Shows two server-backed lists of marked phone numbers: all records, and the records requested
 * with this phone's imsi value. From here the user can search, add, edit or delete entries. Each
 * list request goes through HttpUtils.doPostAsyn. Its callback parses the reply with getJson into
 * numberInfos or myNumberInfos, then posts a code to handler, which copies that list into its
 * adapter, chooses the visible list and moves the shared page counter. Both lists share page,
 * which each tab click or pull-to-refresh resets to 1 before asking for the first page, and
 * mapExpansion, which keeps the uploader-panel state of each all-records row.
 */
package com.example.policesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanor.fonesoft.swipemenulistview.SwipeMenu;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuCreator;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuItem;
import com.cydanor.fonesoft.swipemenulistview.SwipeMenuListView;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.NumberInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.ChangeStrock;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.PhoneUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;
import com.lee.pullrefresh.ui.XListView;
import org.xclcharts.common.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标记号码界面类
 */
public class TagNumberActivity extends Activity {
	private TextView tv_today_tag;

	private TextView tv_tag;
	private TextView tv_new_tag;

	private TextView tv_my_tag;
	private TextView tv_title;
	private LinearLayout ll_tag_line;
	private LinearLayout ll_my_tag_line;
	private RelativeLayout rl_people_click;

	private ImageView img_search;
	private ImageView img_back;
	/**
	 * Set by getJson from the reply's pages field on every parse, whichever list is being filled.
	 */
	private int pageTotal;
	/**
	 * Expanded flags for rows of the all-records list, keyed from 1. getView reads adapter
	 * position plus one, and the item click listener uses the position it is handed. getJson
	 * appends one false entry per parsed row, continuing from the current size, for either list.
	 */
	private Map<Integer, Boolean> mapExpansion;
	private LinearLayout ll_tag;
	private LinearLayout ll_my_tag;
	private LinearLayout ll_new_tag;

	private RadioButton rb_tag;
	/**
	 * Static, like lv_my_tag and its listener, so it can be reached without this instance.
	 * findView reassigns it on every onCreate, so it points at the newest activity's view.
	 */
	public static RadioButton rb_my_tag;
	private RadioButton rb_new_tag;
	private MyDialogUtils myDialogUtils;

	/**
	 * Activity-side data of each list. Callbacks change these, but the adapters only see them when
	 * a handler message copies them in, so a change with no message stays off screen.
	 */
	private List<NumberInfo> numberInfos;
	private List<NumberInfo> myNumberInfos;
	public static SwipeMenuListView lv_my_tag;
	public static XListView.IXListViewListener lv_my_taglisListener;
	public static SwipeMenuListView lv_tag;
	private MyAdapter myAdapter;
	private MyTagAdapter myAdapter_mytag;
	/**
	 * Next page to request, shared by both lists. It is set to 1 before a first-page request and
	 * advanced by the handler after the reply, so after a successful refresh it is 2 and the next
	 * load-more asks for page 2.
	 */
	private int page = 1;
	private EditText et_tag;
	/**
	 * Runs on the thread that created the activity, so all adapter updates are routed through
	 * here. Codes: 1 and 2 show a loaded page of my list or the tag list, 3 and 4 finish a refresh
	 * of those lists, 5 redraws my list after a delete, 16 and 17 turn my list's load-more on or
	 * off, 18 reports an empty result, 19 shows today's count carried in msg.obj. arg1 1 on 1 to
	 * 3: no page came back ("-100" or "-99"), so page stays (and 3 leaves load-more as it is).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				lv_my_tag.setVisibility(View.VISIBLE);
				lv_tag.setVisibility(View.GONE);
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
				lv_tag.setVisibility(View.VISIBLE);
				lv_my_tag.setVisibility(View.GONE);
				myAdapter.notifyDataSetChanged(numberInfos);
				lv_tag.stopRefresh();
				if (msg.arg1 == 0) {
					page++;
					lv_tag.setPullLoadEnable(true);
				}
				break;
			case 4:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				lv_my_tag.setVisibility(View.VISIBLE);
				lv_tag.setVisibility(View.GONE);
				page++;
				lv_my_tag.stopRefresh();
				break;
			case 5:
				myAdapter_mytag.notifyDataSetChanged(myNumberInfos);
				break;
			case 16:
				lv_my_tag.setPullLoadEnable(true);
				break;
			case 17:
				lv_my_tag.setPullLoadEnable(false);
				break;
			case 18:
				ToastUtils.showToast(TagNumberActivity.this, "查询记录为空");
				lv_my_tag.setPullLoadEnable(false);
				lv_tag.setPullLoadEnable(false);
				break;
			case 19:
				tv_today_tag.setText("" + msg.obj);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Order matters. init builds the lists and adapters, findView creates mapExpansion, and
	 * setAdapter needs both the views and the adapters. All of this must happen before getTagList
	 * and getTodayTag start requests whose callbacks touch them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tag);
		init();
		findView();
		setListen();
		setAdapter();
		getTagList();
		getTodayTag();

	}

	/**
	 * 获取举报列表
	 */
	private void getTagList() {
		try {
			// The all-records request sends only a fixed start time, the current page and the page
			// size. Unlike the my-list requests, it sends no imei.
			String params = "starttime=2000-01-01&page=" + page + "&limit="
					+ GlobalSetting.onePageCount;
			HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							// "-100" skips parsing and "-99" means no records. In both cases
							// message 3 still ends the refresh and shows whatever the list holds,
							// with page kept (arg1 1).
							if (!result.equals("-100")) {
								if (result.equals("-99")) {
									handler.sendEmptyMessage(18);
								} else {
									mapExpansion.clear();
									numberInfos.clear();
									// getJson appends to the list it is given and returns that
									// same list, so this assignment keeps numberInfos on the
									// object just cleared.
									numberInfos = getJson(result, numberInfos);

								}
							}
							handler.obtainMessage(3, result.equals("-100") || result.equals("-99") ? 1 : 0, 0).sendToTarget();
							// onCreate calls this method without showing the dialog first. The tab
							// clicks show the dialog before calling it.
							myDialogUtils.cancleDialog();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取当天的标记数量
	 */
	private void getTodayTag() {
		try {
			// Asks for page 1 with no start time. Only the reply's count field is used, and it is
			// posted as message 19 by getJsonTodayTag. The rows themselves are not kept.
			String params = "page=1&limit=" + GlobalSetting.onePageCount;
			HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							// Either error code leaves the count label with its old text.
							if (!result.equals("-100") && !result.equals("-99")) {
								getJsonTodayTag(result);

							}
							myDialogUtils.cancleDialog();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		myDialogUtils = new MyDialogUtils(this);
		myDialogUtils.createLoadDialog();
		// Lists and adapters must exist before findView and setAdapter run. Each adapter starts
		// with its own copy of the still-empty list.
		numberInfos = new ArrayList<>();
		myNumberInfos = new ArrayList<>();
		myAdapter = new MyAdapter(TagNumberActivity.this, numberInfos);
		myAdapter_mytag = new MyTagAdapter(TagNumberActivity.this, myNumberInfos);
	}

	/**
	 * 获取布局
	 */
	private void findView() {
		tv_today_tag = (TextView) findViewById(R.id.tv_today_tag);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_search = (ImageView) findViewById(R.id.img_search);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Created here, not in init, but still before getTagList, whose callback clears it.
		mapExpansion = new HashMap<Integer, Boolean>();
		ll_tag_line = (LinearLayout) findViewById(R.id.ll_tag_line);
		ll_my_tag_line = (LinearLayout) findViewById(R.id.ll_my_tag_line);
		lv_tag = (SwipeMenuListView) findViewById(R.id.lv_tag);
		// With always-scroll transcript mode, lv_tag jumps to its last row whenever its adapter
		// reports a change. This includes refreshes as well as appended pages.
		lv_tag.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lv_my_tag = (SwipeMenuListView) findViewById(R.id.lv_my_tag);
		// The swipe menu that lv_my_tag's OnMenuItemClickListener answers: 0 modify, 1 delete.
		lv_my_tag.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Both menu buttons are 40 dp wide, converted to pixels by DensityUtil.
				int width = DensityUtil.dip2px(TagNumberActivity.this, 40);
				SwipeMenuItem openItem = new SwipeMenuItem(TagNumberActivity.this);
				openItem.setBackground(new ColorDrawable(Color.BLUE));
				openItem.setWidth(width);
				openItem.setIcon(R.drawable.modify);
				SwipeMenuItem deleteItem = new SwipeMenuItem(TagNumberActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.RED));
				deleteItem.setWidth(width);
				deleteItem.setIcon(R.drawable.delete);
				menu.addMenuItem(openItem);
				menu.addMenuItem(deleteItem);
			}
		});
		ll_tag = (LinearLayout) findViewById(R.id.ll_tag);
		ll_my_tag = (LinearLayout) findViewById(R.id.ll_my_tag);
		ll_new_tag = (LinearLayout) findViewById(R.id.ll_new_tag);
		rb_tag = (RadioButton) findViewById(R.id.rb_tag);
		rb_my_tag = (RadioButton) findViewById(R.id.rb_my_tag);
		rb_new_tag = (RadioButton) findViewById(R.id.rb_new_tag);
		tv_tag = (TextView) findViewById(R.id.tv_tag);
		tv_my_tag = (TextView) findViewById(R.id.tv_my_tag);
		tv_new_tag = (TextView) findViewById(R.id.tv_new_tag);
		et_tag = (EditText) findViewById(R.id.et_tag);
	}

	/**
	 * 设置监听事件
	 */
	private void setListen() {

		// 跳转到搜索界面
		img_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TagNumberActivity.this,
						SearchData.class);
				// This is the same extra the et_tag click sends, so both open the same search
				// screen.
				intent.putExtra("searchType", "FragmentTag");
				startActivity(intent);

			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both lists jump to position 1. The hidden list is moved too, so it starts there
				// after a tab switch.
				lv_tag.setSelection(1);
				lv_my_tag.setSelection(1);
			}
		});
		et_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TagNumberActivity.this,
						SearchData.class);
				intent.putExtra("searchType", "FragmentTag");
				startActivity(intent);

			}
		});

		lv_my_tag
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// index follows the order in which the items were added in the menu
						// creator. position is used on myNumberInfos, the activity's list, not on
						// the adapter's copy.
						if (index == 0) {
							Intent intent = new Intent(TagNumberActivity.this,
									NewTagPhone.class);
							intent.putExtra("title", "修改举报");
							intent.putExtra("number", myNumberInfos
									.get(position).getNumber());
							intent.putExtra("level",
									myNumberInfos.get(position).getLevel());
							intent.putExtra("hint_type",
									myNumberInfos.get(position).getHintType());
							intent.putExtra("hint_msg",
									myNumberInfos.get(position).getHintMsg());
							startActivity(intent);
						} else if (index == 1) {
							ToastUtils.showToast(TagNumberActivity.this,
									"点击了 删除" + position + "...." + index);
							// The request carries this phone's imsi value, the row's number and
							// status 0. It is the same request the row's delete button sends.
							String params = "imei="
									+ GetMyPhoneInfo.imsi
									+ "&tel="
									+ myNumberInfos.get(position).getNumber()
									+ "&data=" + "status|0";
							try {
								HttpUtils.doPostAsyn(GlobalSetting.AlterTel,
										params, new HttpUtils.CallBack() {
											public void onRequestComplete(
													String result) {
												Log.e("tag", result);
												// Only reply 100 changes anything. The other listed
												// codes, and any other reply, leave both the list
												// and the screen as they are.
												if ("100".equals(result)) {
													myNumberInfos
															.remove(position);
													handler.sendEmptyMessage(5);

												} else if (result
														.equals("-98")) {
												} else if (result
														.equals("-99")) {
												} else if (result
														.equals("-100")) {
												} else if (result
														.equals("-101")) {
												} else if (result
														.equals("-102")) {
												}
											};
										});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return false;
					}
				});
		// Tapping a row of my list does nothing. Editing and deleting go through the swipe menu
		// and the row buttons.
		lv_my_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// Kept in a static field as well as set on lv_my_tag, so it can be triggered from outside
		// this instance.
		lv_my_taglisListener = new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh also reloads today's count with a separate request.
				getTodayTag();
				// page must be reset before params is built, because the request takes its current
				// value.
				page = 1;
				ToastUtils.showToast(TagNumberActivity.this, "下拉刷新");

				try {
					myDialogUtils.showDialog();
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01" + "&page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					myDialogUtils.showDialog();
					HttpUtils.doPostAsyn(GlobalSetting.MyTagUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									// On either error code the old rows stay. Message 4 still ends
									// the refresh and, because it ignores arg1, advances page
									// anyway.
									if (!result.equals("-100")
											&& !result.equals("-99")) {
										myNumberInfos.clear();
										myNumberInfos = getJson(result,
												myNumberInfos);
									}
									handler.sendEmptyMessage(4);
									myDialogUtils.cancleDialog();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onLoadMore() {
				ToastUtils.showToast(TagNumberActivity.this, "加载更多");
				try {
					myDialogUtils.showDialog();
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01" + "&page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.MyTagUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									Log.e("tag", result);
									if (!result.equals("-100")) {
										// "-99" shows the empty notice and turns load-more off on
										// both lists. Message 1 is still sent afterwards, with
										// page kept (arg1 1).
										if (result.equals("-99")) {
											handler.sendEmptyMessage(18);
										} else {
											// There is no clear here, so the new page's rows are
											// appended after the rows already held.
											myNumberInfos = getJson(result,
													myNumberInfos);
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
		};
		lv_my_tag.setXListViewListener(lv_my_taglisListener, 2);

		lv_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Stores the clicked row's panel in the rl_people_click field, which getView also
				// overwrites. The field therefore holds only the last row touched.
				rl_people_click = (RelativeLayout) arg1
						.findViewById(R.id.rl_people_click);
				// Flips the stored flag and the visible panel together, so getView shows the same
				// state when this row is redrawn. Example: the first tap on the row handed
				// position 3 sets key 3 to true and shows its panel.
				if (!mapExpansion.get(arg2)) {
					rl_people_click.setVisibility(View.VISIBLE);
					mapExpansion.put(arg2, true);
				} else {
					rl_people_click.setVisibility(View.GONE);
					mapExpansion.put(arg2, false);
				}
			}
		});
		lv_tag.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getTodayTag();
				ToastUtils.showToast(TagNumberActivity.this, "下拉刷新");
				// Reset after getTodayTag has started but before params is built.
				page = 1;
				try {
					myDialogUtils.showDialog();
					String params = "starttime=2000-01-01&" + "page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")) {
										if (result.equals("-99")) {
											handler.sendEmptyMessage(18);
										} else {
											// A refresh replaces the rows, while load-more below
											// only appends.
											numberInfos.clear();
											numberInfos = getJson(result,
													numberInfos);
										}
									}
									// "-99" keeps the load-more that message 18 turned off.
									handler.obtainMessage(3, result.equals("-99") ? 1 : 0, 0).sendToTarget();
									myDialogUtils.cancleDialog();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadMore() {
				ToastUtils.showToast(TagNumberActivity.this, "加载更多");
				try {
					myDialogUtils.showDialog();
					String params = "starttime=2000-01-01&" + "page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					HttpUtils.doPostAsyn(GlobalSetting.TagListUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")) {
										if (result.equals("-99")) {
											handler.sendEmptyMessage(18);
										} else {
											// Appends without clearing. With a page size of 15, a
											// second full page brings the list to 30 rows.
											numberInfos = getJson(result,
													numberInfos);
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
		ll_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the shared counter, which may still hold a my-list page number.
				page = 1;
				myDialogUtils.showDialog();
				// Gives the tag tab's underline the highlight color and the other tab's underline
				// the normal one. The ll_my_tag click does the reverse.
				ll_tag_line.setBackgroundColor(Color.parseColor("#f52868"));
				ll_my_tag_line.setBackgroundColor(Color.parseColor("#5b58a6"));
				getTagList();
			}
		});
		// Same reload as the ll_tag click, without changing the underline colors.
		rb_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				page = 1;
				myDialogUtils.showDialog();
				getTagList();
			}
		});
		ll_my_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				page = 1;
				ll_tag_line.setBackgroundColor(Color.parseColor("#5b58a6"));
				ll_my_tag_line.setBackgroundColor(Color.parseColor("#f52868"));
				try {
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01&" + "page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					myDialogUtils.showDialog();
					HttpUtils.doPostAsyn(GlobalSetting.MyTagUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")
											&& !result.equals("-99")) {
										myNumberInfos.clear();
										myNumberInfos = getJson(result,
												myNumberInfos);
										// Load-more stays on when the first page came back nearly
										// full. With onePageCount 15, 14 or more rows enable it
										// and 13 or fewer disable it. Neither message is sent for
										// "-99" or "-100", so the previous setting stays.
										if (myNumberInfos.size() >= GlobalSetting.onePageCount - 1) {

											handler.sendEmptyMessage(16);
										} else {
											handler.sendEmptyMessage(17);
										}
									}
									myDialogUtils.cancleDialog();
									// sendEmptyMessage leaves arg1 at 0, so message 1 advances
									// page even after an error code. After this first-page
									// request, page becomes 2.
									handler.sendEmptyMessage(1);
								}

							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Same reload as the ll_my_tag click, without changing the underline colors.
		rb_my_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				page = 1;
				try {
					String params = "imei=" + GetMyPhoneInfo.imsi
							+ "&starttime=2000-01-01&" + "page=" + page
							+ "&limit=" + GlobalSetting.onePageCount;
					myDialogUtils.showDialog();
					HttpUtils.doPostAsyn(GlobalSetting.MyTagUrl, params,
							new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									if (!result.equals("-100")
											&& !result.equals("-99")) {
										myNumberInfos.clear();
										myNumberInfos = getJson(result,
												myNumberInfos);
										if (myNumberInfos.size()>= GlobalSetting.onePageCount-1) {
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
		// Opens the new-report screen. A new report reloads my list from page 1 (NewTagPhone).
		ll_new_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TagNumberActivity.this,
						NewTagPhone.class);
				intent.putExtra("title", "新增举报");
				startActivity(intent);
			}
		});
		// Same action as the ll_new_tag click.
		rb_new_tag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TagNumberActivity.this,
						NewTagPhone.class);
				intent.putExtra("title", "新增举报");
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// Binds the adapters built in init to the views from findView. The data arrives later
		// through handler messages.
		lv_my_tag.setAdapter(myAdapter_mytag);
		lv_tag.setAdapter(myAdapter);
	}

	/**
	 * 获取当天记录数量的拼接
	 * 
	 * @param result
	 */
	private void getJsonTodayTag(String result) {
		try {
			// Expects a JSON object with a count field. A reply that is not such an object, or has
			// no count field, is caught here and the label keeps its text.
			JSONObject jsonObject1 = new JSONObject(result);
			// The message is built by hand and aimed at handler, which then sets the label on its
			// own thread.
			Message message = new Message();
			message.setTarget(handler);
			message.obj = jsonObject1.get("count");
			message.what = 19;
			message.sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析json串
	 * 
	 * @param result
	 * @return
	 */
	private List<NumberInfo> getJson(String result, List<NumberInfo> Infos) {
		try {
			// Starting key for the new flags. With 15 entries already held, a page of 15 rows adds
			// keys 16 to 30.
			int mapIndex = mapExpansion.size();
			JSONObject jsonObject1 = new JSONObject(result);
			// This cast needs pages to arrive as a JSON integer.
			pageTotal = (int) jsonObject1.get("pages"); // 页数
			JSONArray jsonArray = jsonObject1.getJSONArray("data");
			// Each element needs all twelve string fields read below. getString throws on a
			// missing one, which ends the loop, and the rows added so far are returned.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NumberInfo numberInfo = new NumberInfo(
						jsonObject.getString("tel"),// 0电话
						jsonObject.getString("addr"),// 1地址
						jsonObject.getString("date"), // 2日期
						jsonObject.getString("total"),// 3被标记了多少次
						jsonObject.getString("lv")// 4 标记等级
				);
				numberInfo.setColor(jsonObject.getString("color")); // 5 颜色
				numberInfo.setTime(jsonObject.getString("time"));// 6时间
				numberInfo.setHintType(jsonObject.getString("hint_type"));
				numberInfo.setHintMsg(jsonObject.getString("hint_content"));
				numberInfo.setUpaddr(jsonObject.getString("upaddr"));
				numberInfo.setUploader(jsonObject.getString("uploader"));
				numberInfo.setPerson(jsonObject.getString("app_user_name"));
				// Adds to the list passed in, so callers keep seeing the rows in that same list
				// object.
				Infos.add(numberInfo);
				mapExpansion.put(mapIndex + i + 1, false);
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog so its window does not outlive the activity.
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

	class MyAdapter extends BaseAdapter {
		/**
		 * The adapter's own copy, changed only through notifyDataSetChanged(List).
		 */
		private List<NumberInfo> numberInfos = new ArrayList<>();
		private Context context;

		public MyAdapter(Context context, List<NumberInfo> numberInfos) {
			this.context = context;
			// Copies the rows, so later changes to the passed list do not reach the adapter by
			// themselves.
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

			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			// A recycled row may be passed in, so every text, panel state and listener below is
			// set on each call to overwrite the previous row's.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_tag_item, null);
			}
			TextView tv_tag_phone = ViewHolder.get(convertView,
					R.id.tv_tag_phone);
			TextView tv_tag_times = ViewHolder.get(convertView,
					R.id.tv_tag_times);
			TextView tv_tag_source = ViewHolder.get(convertView,
					R.id.tv_tag_source);
			TextView tv_tag_date = ViewHolder.get(convertView, R.id.tv_tag_date);
			TextView tv_people_phone = ViewHolder.get(convertView,
					R.id.tv_people_phone);
			TextView tv_people_source = ViewHolder.get(convertView,
					R.id.tv_people_source);
			ImageView img_sms = ViewHolder.get(convertView, R.id.img_sms);
			ImageView img_tel_icon = ViewHolder.get(convertView,
					R.id.img_tel_icon);
			TextView tv_tag_icon = ViewHolder.get(convertView, R.id.tv_tag_icon);
			FrameLayout fl_tag_tm = ViewHolder
					.get(convertView, R.id.fl_tag_tm);

			final NumberInfo numberInfo = numberInfos.get(arg0);

			tv_tag_phone.setText(numberInfo.getNumber());
			tv_tag_times.setText(numberInfo.getCallTimes() + "次");
			tv_tag_source.setText(numberInfo.getSource());
			tv_tag_date.setText(numberInfo.getTime() + "/"
					+ numberInfo.getDate());

			tv_people_phone.setText(numberInfo.getUploader());
			tv_people_source.setText(numberInfo.getPerson() + ":"
					+ numberInfo.getUpaddr());

			// The record's color string must be in a form Color.parseColor accepts. The same color
			// tints the icon text, the icon's stroke and the frame.
			tv_tag_icon.setTextColor(Color.parseColor(numberInfo.getColor()));
			ChangeStrock
					.changeStrock(
							tv_tag_icon,
							numberInfo.getColor(),
							(int) getResources().getDimension(R.dimen.px3));

			// mutate keeps this color change on this row's background, not on drawable state
			// shared with other rows inflated from the same resource.
			GradientDrawable myGrad = (GradientDrawable) fl_tag_tm
					.getBackground().mutate();
			myGrad.setColor(Color.parseColor(numberInfo.getColor()));

			rl_people_click = ViewHolder.get(convertView,
					R.id.rl_people_click);
			// Adapter position plus one matches the keys getJson writes, which start at 1.
			if (mapExpansion.get(arg0 + 1)) {
				rl_people_click.setVisibility(View.VISIBLE);
			} else {
				rl_people_click.setVisibility(View.GONE);
			}
			// Both the SMS and call buttons use the uploader's number, not the marked number.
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

			return convertView;
		}

		/**
		 * Replaces the copy with the given list and redraws. The handler calls this after each
		 * reply.
		 */
		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Follows the same copy-and-replace pattern as MyAdapter, but with the my-list row layout and
	 * its own delete and edit buttons.
	 */
	class MyTagAdapter extends BaseAdapter {
		private List<NumberInfo> numberInfos = new ArrayList<>();
		private Context context;

		public MyTagAdapter(Context context, List<NumberInfo> numberInfos) {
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_mytag_item, null);
			}
			TextView tv_tag_phone = ViewHolder.get(convertView,
					R.id.tv_tag_phone);
			TextView tv_tag_times = ViewHolder.get(convertView,
					R.id.tv_tag_times);
			TextView tv_tag_source = ViewHolder.get(convertView,
					R.id.tv_tag_source);
			TextView tv_tag_date = ViewHolder.get(convertView, R.id.tv_tag_date);
			TextView tv_tag_icon = ViewHolder.get(convertView, R.id.tv_tag_icon);
			FrameLayout fl_tag_tm = ViewHolder
					.get(convertView, R.id.fl_tag_tm);

			ImageView img_mytag_delete = ViewHolder.get(convertView,
					R.id.img_mytag_delete);
			ImageView img_mytag_change = ViewHolder.get(convertView,
					R.id.img_mytag_change);
			final NumberInfo numberInfo = numberInfos.get(position);
			tv_tag_phone.setText(numberInfo.getNumber());
			// In this layout the times field shows the record's time, whereas MyAdapter shows a
			// count there.
			tv_tag_times.setText(numberInfo.getTime());
			tv_tag_source.setText(numberInfo.getSource());
			tv_tag_date.setText(numberInfo.getDate());
			tv_tag_icon.setTextColor(Color.parseColor(numberInfo.getColor()));
			ChangeStrock
					.changeStrock(
							tv_tag_icon,
							numberInfo.getColor(),
							(int) getResources().getDimension(R.dimen.px3));
			GradientDrawable myGrad = (GradientDrawable) fl_tag_tm
					.getBackground().mutate();
			myGrad.setColor(Color.parseColor(numberInfo.getColor()));
			img_mytag_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Reads this row's own record, which stays the same when the list changes
					// before the dialog is answered or the reply arrives.
					new AlertDialog.Builder(TagNumberActivity.this)
							.setMessage(
									"确定删除举报号码:"
											+ numberInfo
													.getNumber() + "吗？")
							.setNegativeButton("取消", null)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											String params = "imei="
													+ GetMyPhoneInfo.imsi
													+ "&tel="
													+ numberInfo
															.getNumber()
													+ "&data=" + "status|0";
											try {
												HttpUtils
														.doPostAsyn(
																GlobalSetting.AlterTel,
																params,
																new HttpUtils.CallBack() {
																	public void onRequestComplete(
																			String result) {
																		if ("100"
																				.equals(result)) {
																			// Removes this row's record from the activity
																			// list. Message 5 then copies the shortened list
																			// in.
																			myNumberInfos
																					.remove(numberInfo);
																			handler.sendEmptyMessage(5);

																		} else if (result
																				.equals("-98")) {
																		} else if (result
																				.equals("-99")) {
																		} else if (result
																				.equals("-100")) {
																		} else if (result
																				.equals("-101")) {
																		} else if (result
																				.equals("-102")) {
																		}
																	};
																});

											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									}).show();

				}
			});
			img_mytag_change.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(TagNumberActivity.this,
							NewTagPhone.class);
					intent.putExtra("title", "修改举报");
					// Reads the activity list by position, like the swipe menu does, not the
					// captured numberInfo that the delete button uses.
					intent.putExtra("number", myNumberInfos.get(position)
							.getNumber());
					intent.putExtra("level", myNumberInfos.get(position)
							.getLevel());
					intent.putExtra("hint_type", myNumberInfos.get(position)
							.getHintType());
					intent.putExtra("hint_msg", myNumberInfos.get(position)
							.getHintMsg());
					startActivity(intent);
				}
			});
			return convertView;
		}

		public void notifyDataSetChanged(List<NumberInfo> numberInfos) {
			this.numberInfos.clear();
			this.numberInfos.addAll(numberInfos);
			super.notifyDataSetChanged();
		}
	}
}
