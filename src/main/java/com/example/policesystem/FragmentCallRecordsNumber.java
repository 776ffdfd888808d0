/*
 * Shows daily call-record totals as an area chart for a date range that defaults to the last seven
 * days. onCreate inflates and wires the view once, then fetches from GlobalSetting.GetCallTotal at
 * once. The confirm button fetches again with the chosen dates. Each reply refills
 * callRecordNumbers, and message 2 to the handler rescales the Y axis and redraws the chart.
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

import com.example.policesystem.model.CallRecordNumber;
import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.myview.AreaChart01View;
import com.example.policesystem.myview.MyDialogUtils;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.TimeRender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCallRecordsNumber extends Fragment {

	private AreaChart01View areaChart01View;
	private Button button_yes_fragment1;
	private TextView tv_start_time;
	private TextView tv_end_time;

	private View mMainView;

	private MyDialogUtils myDialogUtils;

	/**
	 * Per instance; refilled in place on each reply and read by the handler.
	 */
	private List<CallRecordNumber> callRecordNumbers;
	/**
	 * Axis scale for the empty chart drawn in findView; replaced once data arrives.
	 */
	private double max=100;
	private double min=0;
	private double step=10;

	private String total;
	/**
	 * Bound to the thread that created the fragment, so the chart is redrawn there and not in the
	 * network callback.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 2:
				// For counts 20 and 80, max is 80 and min is 20, so the chart spans 10 to 120 with
				// step 11.
				get_max_min_step(callRecordNumbers);
				/**
				 * max,min为Y轴坐标中的最大值和最小值,max值为你Y轴点坐标中最大值×1.5,min为你Y轴坐标中最小值×0.5
				 */
				areaChart01View.initView(callRecordNumbers, max*1.5, min*0.5, step);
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
		mMainView=inflater.inflate(R.layout.fragment_call_records, (ViewGroup)getActivity().findViewById(R.id.viewpager), false);
		init();
		findView();
		setListen();
		setAdapter();
		// The first fetch runs during creation, after findView has set the default dates it reads.
		getCallRecordsNumber();

	}
	/**
	 * 根据Y轴各个点的值设置最大最小以及步长
	 */
	protected void get_max_min_step(List<CallRecordNumber> callRecordNumbers) {
		// The list must not be empty; message 2, the only caller, is sent only when entries were
		// parsed.
		max=Double.parseDouble(callRecordNumbers.get(0).getNumber());
		min=Double.parseDouble(callRecordNumbers.get(0).getNumber());
		for (int i=1;i<callRecordNumbers.size();i++) {
			if(Double.parseDouble(callRecordNumbers.get(i).getNumber())>max){
				max=Double.parseDouble(callRecordNumbers.get(i).getNumber());
			}
			if(Double.parseDouble(callRecordNumbers.get(i).getNumber())<min){
				min=Double.parseDouble(callRecordNumbers.get(i).getNumber());
			}
		}
		// Ten steps across the padded range from min*0.5 to max*1.5.
		step=(max*1.5-min*0.5)/10;
	}
	private void getCallRecordsNumber() {
		String params="starttime="+tv_start_time.getText()+"&endtime="+tv_end_time.getText();
		try {
			myDialogUtils.showDialog();
			HttpUtils.doPostAsyn(
					GlobalSetting.GetCallTotal,
					params, new HttpUtils.CallBack() {

						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", result);
							if(!TextUtils.isEmpty(result)&&!result.equals("")){
								callRecordNumbers.clear();
								callRecordNumbers=getJson(result,callRecordNumbers);
								// A reply that gives no entry is handled as an empty one.
								handler.sendEmptyMessage(callRecordNumbers.isEmpty()?1:2);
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
	private void init() {
		myDialogUtils=new MyDialogUtils(getActivity());
		myDialogUtils.createLoadDialog();
		callRecordNumbers=new ArrayList<CallRecordNumber>();
	}

	private void findView() {
		areaChart01View=(AreaChart01View) mMainView.findViewById(R.id.areaChart01View);
		areaChart01View.initView(callRecordNumbers, max, min, step);
		tv_start_time=(TextView) mMainView.findViewById(R.id.tv_start_time_fragment1);
		// 1000*60*60*24*7 is 604,800,000 ms, seven days, which still fits in an int.
		tv_start_time.setText(TimeRender.getDate3(System.currentTimeMillis()-1000*60*60*24*7));
		tv_end_time=(TextView) mMainView.findViewById(R.id.tv_end_time_fragment1);
		tv_end_time.setText(TimeRender.getDate("yyyy-MM-dd"));
		button_yes_fragment1=(Button) mMainView.findViewById(R.id.button_yes_fragment1);

	}

	private void setListen() {
		button_yes_fragment1.setOnClickListener(new View.OnClickListener() {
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
	private List<CallRecordNumber> getJson(String result,List<CallRecordNumber> infos){
		try {
			JSONObject jsonObject1=new JSONObject(result);
			// The reply is an object whose total is stored in the field and whose data array holds
			// count/date pairs.
			total=jsonObject1.getString("total");
			JSONArray jsonArray=jsonObject1.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject=jsonArray.getJSONObject(i);

				CallRecordNumber callRecordNumber=new CallRecordNumber(jsonObject.getString("count"),jsonObject.getString("date"));
				infos.add(callRecordNumber);
			}
			return infos;
		} catch (JSONException e) {
			// On a parse error, entries read before it are kept and returned.
			e.printStackTrace();
		}
		return infos;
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
