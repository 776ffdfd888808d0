/*
 * Loads the current user's account details from the server and shows them in a settings page.
 * onCreate inflates the layout, looks up the text views, and starts an asynchronous POST. A
 * successful reply is parsed into the shared static myInfo, and a handler message then fills the
 * views.
 */
package com.example.policesystem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.MyInfo;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSetting extends Fragment {

	private View mMainView;
	private TextView tv_my_name;
	private TextView tv_my_dept;
	private TextView tv_my_phone;
	private TextView tv_my_imsi;
	private TextView tv_my_imei;
	private TextView tv_my_status;
	
	/**
	 * Static, so it is shared by all instances of this fragment. init resets it on each creation,
	 * and each successful reply replaces it.
	 */
	private static MyInfo myInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("huahua", "fragment2-->onCreate()");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mMainView = inflater.inflate(R.layout.fragment_setting,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
		init();
		findView();
		getdata();
	}
	private void getdata() {
		try {
			// The value of GetMyPhoneInfo.imsi is sent under the parameter name "imei".
			HttpUtils.doPostAsyn(GlobalSetting.GetInfo,"imei="+GetMyPhoneInfo.imsi, new HttpUtils.CallBack() {
				
				@Override
				public void onRequestComplete(String result) {
					Log.e("tag", result);
					// The replies "-101", "-100" and an empty string are skipped. The views then
					// keep their layout defaults.
					if (!"-101".equals(result)&&!"-100".equals(result)&&!"".equals(result)) {
						myInfo=getJson(result);
						if (myInfo != null) {
							handler.sendEmptyMessage(1);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void init() {
		myInfo=new MyInfo();
	}
	private void findView() {
		tv_my_name=(TextView) mMainView.findViewById(R.id.tv_my_name);
		tv_my_dept=(TextView) mMainView.findViewById(R.id.tv_my_dept);
		tv_my_phone=(TextView) mMainView.findViewById(R.id.tv_my_phone);
		tv_my_imsi=(TextView) mMainView.findViewById(R.id.tv_my_imsi);
		tv_my_imei=(TextView) mMainView.findViewById(R.id.tv_my_imei);
		tv_my_status=(TextView) mMainView.findViewById(R.id.tv_my_status);
	}
	/**
	 * Returns null if the reply is not JSON or lacks any of the seven fields. That null makes
	 * getdata skip the view update.
	 */
	private MyInfo getJson(String result) {
		MyInfo info=null;
		try {
			JSONObject jsonObject=new JSONObject(result);
			info=new MyInfo(jsonObject.getString("name"), jsonObject.getString("department"),
					jsonObject.getString("status"),jsonObject.getString("tel"), 
					jsonObject.getString("upload_times"),jsonObject.getString("sign_times"), 
					jsonObject.getString("created_at"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}
	private Handler handler=new Handler(){
	     public void handleMessage(android.os.Message msg) {
	    	 switch (msg.what) {
			case 1:
				tv_my_name.setText(myInfo.getName());
				tv_my_dept.setText(myInfo.getDepartment());
				tv_my_phone.setText(myInfo.getTel());
				tv_my_imsi.setText(GetMyPhoneInfo.imsi);
				tv_my_imei.setText(GetMyPhoneInfo.imei);
				// Only the status codes "1", "0" and "-1" are mapped. Any other value leaves
				// tv_my_status unchanged.
				if ("1".equals(myInfo.getStatus())) {
					tv_my_status.setText("有效");
				}else if ("0".equals(myInfo.getStatus())) {
					tv_my_status.setText("无效");
				}else if ("-1".equals(myInfo.getStatus())) {
					tv_my_status.setText("未审核");
				}
				break;

			default:
				break;
			}
	     };
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The single inflated view is reused across onCreateView calls, so it is detached from any
		// previous parent before being returned.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeView(mMainView);
		}
		return mMainView;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

}
