/*
 * Shows call counts per address as a bar chart for a date range the user picks. onCreate inflates
 * the view once and wires it. The confirm button posts both dates to GlobalSetting.GetTotalByAddr,
 * the reply is parsed into the shared callNumbers list, and the handler is signalled. Message 1
 * toasts a failed fetch, 2 rescales and redraws the chart, and 3 reports a range with no data.
 */
package com.example.policesystem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.policesystem.model.CallNumber;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.myview.BarChart01View;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.TimeRender;
import com.example.policesystem.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCallNumber extends Fragment {
	private BarChart01View barChart01View;

	private View mMainView;
	private Button button_yes_fragment2;
	private TextView tv_start_time;
	private TextView tv_end_time;
	/**
	 * Static, so all instances share one list; init replaces it with a new empty list each time a
	 * fragment is created.
	 */
	public static List<CallNumber> callNumbers;

	private MyDialogUtils myDialogUtils;

	/**
	 * Axis scale for the empty chart drawn in findView; get_max_min_step overwrites all three
	 * values once data arrives.
	 */
	private double max=500;
	private double min=0;
	private double step=50;

	private String total;

	/**
	 * define the handler
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				ToastUtils.showToast(getActivity(), "数据获取失败");
				break;
			case 2:
				get_max_min_step(callNumbers);

				// For counts 100, 400 and 250 the scan gives max 400 and min 100, so the axis runs
				// from 30 to 440 with step 41.
				barChart01View.initView(callNumbers, max*1.1, min*0.3, step);
				break;
			case 3:
				ToastUtils.showToast(getActivity(), "改时间区间无数据");
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LayoutInflater inflater=getActivity().getLayoutInflater();
		// The view is inflated here, not in onCreateView, so one view lasts for the fragment's
		// life; with attach false the parent only supplies layout params.
		mMainView=inflater.inflate(R.layout.fragment_call_number, (ViewGroup)getActivity().findViewById(R.id.viewpager), false);
		init();
		findView();
		setListen();
		setAdapter();
	}
	private void init() {
		myDialogUtils=new MyDialogUtils(getActivity());
		myDialogUtils.createLoadDialog();
		callNumbers=new ArrayList<CallNumber>();
	}

	private void findView() {
		tv_start_time=(TextView) mMainView.findViewById(R.id.tv_start_time_fragment2);
		// Both dates start as today in yyyy-MM-dd, the form sent as starttime and endtime.
		tv_start_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		tv_end_time=(TextView) mMainView.findViewById(R.id.tv_end_time_fragment2);
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		barChart01View=(BarChart01View) mMainView.findViewById(R.id.barChart01View);
		barChart01View.initView(callNumbers, max, min, step);

		button_yes_fragment2=(Button) mMainView.findViewById(R.id.button_yes_fragment2);
	}
	private void setListen() {
		button_yes_fragment2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getCallRecordsNumber();
			}
		});
		tv_start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimeRender.getDateDialog(getActivity(),tv_start_time,tv_end_time,"start");
			}
		});
		tv_end_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TimeRender.getDateDialog(getActivity(),tv_start_time,tv_end_time,"end");
			}
		});
	}
	/**
	 * 根据Y轴各个点的值设置最大最小以及步长
	 */
	protected void get_max_min_step(List<CallNumber> callNumbers) {
		// The list must not be empty; the handler only calls this for message 2, which is sent
		// only when entries were parsed. A count that is not numeric makes Double.parseDouble
		// throw.
		max=Double.parseDouble(callNumbers.get(0).getNumber());
		min=Double.parseDouble(callNumbers.get(0).getNumber());
		for (int i=1;i<callNumbers.size();i++) {
			if(Double.parseDouble(callNumbers.get(i).getNumber())>max){
				max=Double.parseDouble(callNumbers.get(i).getNumber());
			}
			if(Double.parseDouble(callNumbers.get(i).getNumber())<min){
				min=Double.parseDouble(callNumbers.get(i).getNumber());
			}
		}
		// Ten steps across the padded range from min*0.3 to max*1.1, the same bounds the handler
		// passes to the chart.
		step=(max*1.1-min*0.3)/10;
		Log.e("tag", "max="+max+",min="+min+",step="+step);
	}

	private void getCallRecordsNumber() {
		String params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText();
		try {
			Log.e("tag", GlobalSetting.GetTotalByAddr+"?"+params);
			myDialogUtils.showDialog();
			HttpUtils.doPostAsyn(
					GlobalSetting.GetTotalByAddr,
					params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							// The reply "-101" is checked first and means the range holds no data.
							if(result.equals("-101")){
								handler.sendEmptyMessage(3);
							}else if(!TextUtils.isEmpty(result)&&!result.equals("")){
								// The shared list is refilled in place; getJson returns the same
								// list. A reply that gives no entry counts as a failed fetch.
								callNumbers.clear();
								callNumbers=getJson(result,callNumbers);
								handler.sendEmptyMessage(callNumbers.isEmpty()?1:2);
							}else{
								handler.sendEmptyMessage(1);
							}
							myDialogUtils.cancleDialog();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private List<CallNumber> getJson(String result,List<CallNumber> Infos){
		try {
			JSONArray jsonArray=new JSONArray(result);
			for (int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				// The pattern [|] matches a literal pipe, so "A|B|C" gives three address parts.
				String s[]=jsonObject.getString("addr").split("[|]");
				List<String> address=new ArrayList<String>();
				for(String string:s){
					address.add(string);
				}
				CallNumber callNumber=new CallNumber(address,jsonObject.getString("count"));
				Infos.add(callNumber);
				Log.e("tag", callNumber.toString());
			}
			return Infos;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return Infos;
	}
	private void setAdapter() {

	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// The same view is returned every time, so it is first detached from any parent it kept
		// from an earlier attach.
		ViewGroup p=(ViewGroup)mMainView.getParent();
		if(p!=null){
			p.removeView(mMainView);
		}
		return mMainView;
	}
	@Override
	public void onDestroy(){
		// Dismisses the loading dialog so it does not outlive the fragment.
		myDialogUtils.disDialog();
		super.onDestroy();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
}
