/*
 * Form for adding or altering a tagged phone number with a danger level and an optional hint. The
 * "title" intent extra sets both the heading and the mode: titles starting "修改" prefill from the
 * other extras and lock the number field. onCreate starts an async fetch of the level list. Its
 * callback fills levelInfos and posts message 6, which binds the spinner and only then applies the
 * extras. Submitting posts to the add or alter endpoint and turns result codes into handler
 * messages. On success it refreshes the opener's list through static listeners and finishes.
 */
package com.example.policesystem;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.LevelInfo;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.ToastUtils;
import com.example.policesystem.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTagPhone extends Activity {
	private TextView tv_new_tag_title;
	private TextView tv_level_id;
	private LinearLayout ll_hint_content;
	private RadioButton rb_not_hint;
	private RadioButton rb_hint;
	private EditText et_hint_content;
	private EditText et_tag_phone;
	private Button button_tag;
	private Spinner spinner;
	private MyDialogUtils dialogUtils;
	/**
	 * Backs the spinner adapter. getJson returns the same list object it was given, so the
	 * reassignment keeps the adapter's view of it.
	 */
	private List<LevelInfo> levelInfos;
	private MyAdapter adapter;
	/**
	 * Read in findView. The other four fields are read in getintentdata.
	 */
	private String title;
	private String number;
	private String level;
	private String hint_type;
	private String hint_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tag_phone);
		init();
		findView();
		setListen();
		setAdapter();
	}

	/**
	 * Runs from message 6, after the adapter is bound, so setSelection has items to select. Levels
	 * are 1-based: level "3" selects spinner position 2 and shows "3". A hint_type of "1" checks
	 * the hint button and shows the hint box, "0" checks the no-hint button, and any other value
	 * leaves both as the layout set them.
	 */
	private void getintentdata() {
		number = getIntent().getStringExtra("number");
		level = getIntent().getStringExtra("level");
		hint_type = getIntent().getStringExtra("hint_type");
		hint_msg = getIntent().getStringExtra("hint_msg");
		Log.e("tag", "title="+title +
				",number="	+number+
				",level="	+level+
				",hint_type="+hint_type+
				",hint_msg="	+hint_msg);
		if(title.startsWith("修改")){
			spinner.setSelection(Integer.parseInt(level)-1);
			tv_level_id.setText(level);
			et_hint_content.setText(hint_msg);
			et_tag_phone.setText(number);
			et_tag_phone.setFocusable(false);
			if("0".equals(hint_type)){
				rb_not_hint.setChecked(true);
			}else if("1".equals(hint_type)){
				rb_hint.setChecked(true);
				ll_hint_content.setVisibility(View.VISIBLE);
			}
		}
	}

	private void init() {
		levelInfos = new ArrayList<LevelInfo>();
		dialogUtils = new MyDialogUtils(this);
		// The load dialog must be created before showDialog is called at submit time.
		dialogUtils.createLoadDialog();
		adapter = new MyAdapter(this);
		// 获取危险等级列表
		try {
			HttpUtils.doPostAsyn(GlobalSetting.GetLevel, null,
					new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							// An empty or null reply posts nothing. The spinner then stays without
							// an adapter and the edit extras are never applied.
							if (!"".equals(result) && !TextUtils.isEmpty(result)) {
								levelInfos.clear();
								levelInfos = getJson(result, levelInfos);
								handler.sendEmptyMessage(6);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		tv_new_tag_title = (TextView) findViewById(R.id.tv_new_tag_title);
		// The mode for the whole screen is taken from this extra. getintentdata, the submit
		// listener and the handler all test it.
		title = getIntent().getStringExtra("title");
		tv_new_tag_title.setText(title);
		tv_level_id = (TextView) findViewById(R.id.tv_level_id);
		ll_hint_content = (LinearLayout) findViewById(R.id.ll_hint_content);
		rb_not_hint = (RadioButton) findViewById(R.id.rb_not_hint);
		rb_hint = (RadioButton) findViewById(R.id.rb_hint);
		et_hint_content = (EditText) findViewById(R.id.et_hint_content);
		et_tag_phone = (EditText) findViewById(R.id.et_tag_phone);
		button_tag = (Button) findViewById(R.id.button_tag);
		spinner = (Spinner) findViewById(R.id.spinner_tag_danger);
	}

	private void setListen() {
		// Each listener acts only when its own button becomes checked. The hint box is therefore
		// shown or hidden by whichever radio button was picked last.
		rb_not_hint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
				ll_hint_content.setVisibility(View.GONE);
				}
			}
		});
		rb_hint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					ll_hint_content.setVisibility(View.VISIBLE);
			}
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The level sent to the server is position+1, not the LevelInfo id. For example,
				// position 0 gives "1".
				tv_level_id.setText((position+1)+"");
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				tv_level_id.setText("1");
			}
		});
		
		button_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays 0 when neither radio button is checked.
				int flag_hint = 0;				//是否选中只提示 -- 0 = 不只提示
				if (TextUtils.isEmpty(et_tag_phone.getText())) {
					ToastUtils.showToast(NewTagPhone.this, "添加失败，未输入标机号码");
				} else {
					if (rb_not_hint.isChecked())
						flag_hint = 0;
					if (rb_hint.isChecked())
						flag_hint = 1;

					// The title extra chooses the request: "新增举报" or "新增标记" adds, "修改举报" or
					// "修改标记" alters. Any other title sends nothing.
					if(title.startsWith("新增")){
						
						// 上传数据 (the typed hint URL-encoded)
						String param = "tel=" + et_tag_phone.getText() + "&level="
								+ tv_level_id.getText() + "&imei=" + GetMyPhoneInfo.imsi
								+ "&hint_type=" + flag_hint + "&hint_content="
								+ Uri.encode(et_hint_content.getText().toString());
						try {
							// The dialog is shown before the request and cancelled in the callback
							// after the result code is handled, whatever the reply.
							dialogUtils.showDialog();
							HttpUtils.doPostAsyn(GlobalSetting.NewTagUrl, param, new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									Log.e("tag", result);
									// Add result codes: "100" gives message 1 (success), "-99"
									// gives 2 (already reported), "-100" gives 3 (missing
									// parameters), "-101" gives 4 (level missing or expired),
									// "-102" gives 5 (unbound IMEI). Any other reply only closes
									// the dialog.
									if (result.equals("100")){
										handler.sendEmptyMessage(1);
									}
									if (result.equals("-99")){
										handler.sendEmptyMessage(2);
									}
									if (result.equals("-100")){
										handler.sendEmptyMessage(3);;
									}
									if (result.equals("-101")){
										handler.sendEmptyMessage(4);
									}
									if (result.equals("-102")){
										handler.sendEmptyMessage(5);
									}
									dialogUtils.cancleDialog();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}else if(title.startsWith("修改")){
						// The alter request packs fields as name|value pairs joined by "||", for
						// example data=level|2||hint_type|1||hint_content|text; the typed hint is
						// URL-encoded.
						String param = "tel=" + et_tag_phone.getText() + "&imei=" + GetMyPhoneInfo.imsi
								+ "&data=level|" +tv_level_id.getText()+"||hint_type|" + flag_hint +
								"||hint_content|"+Uri.encode(et_hint_content.getText().toString());
						try {
							dialogUtils.showDialog();
							HttpUtils.doPostAsyn(GlobalSetting.AlterTel, param, new HttpUtils.CallBack() {
								@Override
								public void onRequestComplete(String result) {
									// Alter result codes: "100" posts message 7, the five listed
									// negative codes show a single failure toast, and any other
									// reply only closes the dialog.
									if (result.equals("100")){
										handler.sendEmptyMessage(7);
									}
									if (result.equals("-98") 
											|| result.equals("-99") 
											|| result.equals("-100") 
											|| result.equals("-101")
											|| result.equals("-102")){
										ToastUtils.showToast(NewTagPhone.this, "修改失败");
									}
									dialogUtils.cancleDialog();
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		});
	}

	private void setAdapter() {
	}

	/**
	 * Messages 1 to 5 report the add result, 6 signals that levels are loaded, and 7 reports a
	 * successful alter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//加载数据显示要更新
				ToastUtils.showToast(NewTagPhone.this, "新增成功");
				// Reloads the opener's own-tags list: the Tag tab's titles end in "标记",
				// TagNumberActivity's in "举报", where the own-tags tab is also selected.
				if (title.endsWith("标记")) {
					FragmentTag.lv_my_taglisListener.onRefresh();
				} else {
					TagNumberActivity.lv_my_taglisListener.onRefresh();
					TagNumberActivity.rb_my_tag.setChecked(true);
				}
				finish();
				break;
			case 2:
				ToastUtils.showToast(NewTagPhone.this, "号码已被举报");
				break;
			case 3:
				ToastUtils.showToast(NewTagPhone.this, "缺少必要参数");
				break;
			case 4:
				ToastUtils.showToast(NewTagPhone.this, "危险等级不存在或已失效");
				break;
			case 5:
				ToastUtils.showToast(NewTagPhone.this, "未绑定的IMEI号");
				break;
			case 6:
				// Binding here rather than in setAdapter waits for the level list, so the
				// spinner's first selection callback sees real items.
				spinner.setAdapter(adapter);
				getintentdata();
				break;
			case 7:
				ToastUtils.showToast(NewTagPhone.this, "修改成功");
				finish();
				// Uses the same opener check as case 1, but it finishes first and does not switch
				// TagNumberActivity's tab.
				if (title.endsWith("标记")) {
					FragmentTag.lv_my_taglisListener.onRefresh();
				} else {
					TagNumberActivity.lv_my_taglisListener.onRefresh();
				}
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog created in init when the activity goes away.
		dialogUtils.disDialog();
	}
	/**
	 * Dispatches by view id: img_newtag_back behaves like the back key and button_tag only shows a
	 * toast.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.button_tag:
			ToastUtils.showToast(this, "举报");
			break;
		case R.id.img_newtag_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	/**
	 * 解析危险等级的json
	 */
	private List<LevelInfo> getJson(String result, List<LevelInfo> Infos) {
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				LevelInfo levelInfo = new LevelInfo(jsonObject.getString("id"),
						jsonObject.getString("lv"), jsonObject.getString("color"));
				Infos.add(levelInfo);
				Log.e("tag", levelInfo.toString());
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}
	/**
	 * spinner适配器
	 * 
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * Reads the outer levelInfos on every call, so the count and rows follow the current list.
		 * getItemId always returns 0.
		 */
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return levelInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return levelInfos.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item,
						null);
			}
			// Only the lv text of each level is shown, in the spinner_item layout; convertView is
			// reused when the spinner passes one.
			TextView tv_spinner_item = ViewHolder.get(convertView,R.id.tv_spinner_item);
			tv_spinner_item.setText(levelInfos.get(position).getLv());
			return convertView;
		}
	}
}
