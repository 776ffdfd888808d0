/*
 * Shows a chart of counts per date for a date range the user picks. onCreate inflates the layout
 * once, draws an empty chart with default axis values and wires the two date fields and the query
 * button. A click posts the two dates to the server. The reply is parsed into a fresh list, and a
 * handler message then either shows a failure toast or rescales the axis and redraws the chart.
 * onCreateView hands back the same view each time.
 */
package com.example.policesystem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.TagNumber;
import com.example.policesystem.myview.AreaChart02View;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.TimeRender;
import com.example.policesystem.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTagNumber extends Fragment{
	private View mMainView;

	private AreaChart02View areaChart02View;

	private MyDialogUtils myDialogUtils;

	private TextView tv_start_time;
	private TextView tv_end_time;
	private Button buttom_yes_fragment3;
	private List<TagNumber> tagNumbers;
	private String total;
	/**
	 * Defaults give the chart drawn in findView an axis before any data arrives; get_max_min_step
	 * overwrites all three.
	 */
	private double max = 100;   //最大值
	private double min = 0;   //最小值
	private double step = 10;   //步长

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated here rather than in onCreateView because findView and setListen need the views
		// during onCreate; false keeps it unattached.
		mMainView = inflater.inflate(R.layout.fragment_tag_number,(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		init();
		findView();
		setListen();
		setAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The single view built in onCreate is reused, so it may still sit in an earlier parent;
		// it must be detached before being returned again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}
		return mMainView;
	}

	/**
	 * Leaves the previous values untouched on an empty list. Example: counts 20, 80, 50 give max
	 * 80, min 20 and step (120 - 10) / 10 = 11.
	 */
	protected void get_max_min_step(List<TagNumber> tagNumbers) {
		if (tagNumbers.isEmpty())
			return;
		max = Double.parseDouble(tagNumbers.get(0).getNumber());
		min = Double.parseDouble(tagNumbers.get(0).getNumber());
		for (int i = 1;i<tagNumbers.size();i++){
			if (Double.parseDouble(tagNumbers.get(i).getNumber())>max)
				max = Double.parseDouble(tagNumbers.get(i).getNumber());

			if (Double.parseDouble(tagNumbers.get(i).getNumber())<min)
				min = Double.parseDouble(tagNumbers.get(i).getNumber());
		}
		//坐标轴最大值扩大1.5倍，最小值缩小0.5倍
		step =(max*1.5 - min*0.5)/10;
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// On success the axis runs from min*0.5 up to max*1.5, the same span the step was
				// computed from.
				case 1:
					ToastUtils.showToast(getActivity(), "数据获取失败");
					break;
				case 2:
					get_max_min_step(tagNumbers);
					areaChart02View.initView(tagNumbers,max*1.5, min*0.5, step);
					break;
				default:
					break;
			}
		}
	};
	private void getCallRecordsNumber(){
		// Sends the date text exactly as shown in the two fields, in yyyy-MM-dd form as set in
		// findView.
		String params = "starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText();
		try{
			// The loading dialog opens before the request and is cancelled in the callback on both
			// the success and the failure path.
			myDialogUtils.showDialog();
			HttpUtils.doPostAsyn(GlobalSetting.GetTelTotal,params, new HttpUtils.CallBack(){
				@Override
				public void onRequestComplete(String result) {
					// An empty reply is treated as a failed fetch.
					if (!TextUtils.isEmpty(result) && !result.equals("")) {
						// Parsed into a new list, so the list that the handler reads is never
						// changed from this thread.
						tagNumbers=getJson(result,new ArrayList<TagNumber>());
						// Chart work goes through the handler so it runs on the thread that
						// created it. A reply that gives no entry counts as a failed fetch.
						handler.sendEmptyMessage(tagNumbers.isEmpty() ? 1 : 2);
					} else {
						handler.sendEmptyMessage(1);
					}
					myDialogUtils.cancleDialog();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 初始化数据
	 */
	private void init() {
		myDialogUtils = new MyDialogUtils(getActivity());
		myDialogUtils.createLoadDialog();
		// Starts empty so findView can draw the chart before the first query.
		tagNumbers = new ArrayList<TagNumber>();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		areaChart02View = (AreaChart02View)mMainView.findViewById(R.id.areaChart02View);
		areaChart02View.initView(tagNumbers,max, min, step);
		tv_start_time = (TextView)mMainView.findViewById(R.id.tv_start_time_fragment3);
		// Both fields default to today, so a first query covers one day.
		tv_start_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		tv_end_time = (TextView)mMainView.findViewById(R.id.tv_end_time_fragment3);
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		buttom_yes_fragment3 = (Button)mMainView.findViewById(R.id.buttom_yes_fragment3);
	}
	/**
	 * 设置监听事件
	 */
	private void setListen() {
		buttom_yes_fragment3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCallRecordsNumber();
			}
		});
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both fields are passed to the dialog; the last argument selects which one is
				// being changed.
				TimeRender.getDateDialog (getActivity(),tv_start_time,tv_end_time,"start");
			}
		});
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TimeRender.getDateDialog (getActivity(),tv_start_time,tv_end_time,"end");
			}
		});
	}

	private void setAdapter() {
		
	}


	/**
	 * Reads "total" and the "data" array, and turns each entry's "date" and "count" into a
	 * TagNumber. On a JSONException, any entries added before the error are still returned.
	 */
	private List<TagNumber> getJson(String result, List<TagNumber> Infos) {

		try {
			JSONObject jsonObject1 = new JSONObject(result);
			total = jsonObject1.getString("total");
			JSONArray jsonArray = jsonObject1.getJSONArray("data");
			for (int i =0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				TagNumber tagNumber = new TagNumber(jsonObject.getString("date"), jsonObject.getString("count"));
				Infos.add(tagNumber);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 	Infos;
	}
	@Override
	public void onDestroy() {
		// The dialog created in init is released here.
		myDialogUtils.disDialog();
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
}
