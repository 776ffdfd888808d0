/*
 * Collects name, department, phone and a verification code, requests the code by phone number and
 * then submits the registration. Both requests run asynchronously and report back only through
 * handler, which maps server results to toasts. Codes 1 to 4 come from registration and 5 and 6
 * from the code request. A successful registration opens MainActivity and finishes this screen.
 * When the extra holds a user whose status is -1, the form is prefilled with that user's details.
 */
package com.example.policesystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.policesystem.model.GlobalSetting;
import com.example.policesystem.model.MyInfo;
import com.example.policesystem.utils.GetMyPhoneInfo;
import com.example.policesystem.utils.HttpUtils;
import com.example.policesystem.utils.TimeCount;
import com.example.policesystem.utils.ToastUtils;

/**
 * 注册界面，MainActivity查不到有效用户时打开，extra "myInfo"可能为null
 */
public class RegistActivity extends Activity {
	private EditText et_username;
	private EditText et_userdept;
	private EditText et_userphone;
	private EditText et_telcode;
	private Button checking;
	private Button button_yes;
	private MyInfo myInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		init();
		findView();
		setListen();
	}

	private void init() {
		// Null when the starting intent has no myInfo extra; findView checks for that before
		// reading it.
		myInfo = (MyInfo) getIntent().getSerializableExtra("myInfo");
	}

	private void findView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_userdept = (EditText) findViewById(R.id.et_userdept);
		et_userphone = (EditText) findViewById(R.id.et_userphone);
		et_telcode = (EditText) findViewById(R.id.et_telcode);
		checking = (Button) findViewById(R.id.checking);
		button_yes = (Button) findViewById(R.id.button_yes);
		// 已注册但未审核的用户，提示并填入已有信息
		if (myInfo != null && "-1".equals(myInfo.getStatus())) {
			ToastUtils.showLong(this, "您的账号正在审核中，请耐心等待");
			et_username.setText(myInfo.getName());
			et_userdept.setText(myInfo.getDepartment());
			et_userphone.setText(myInfo.getTel());
		}
	}

	private void setListen() {
		// 获取验证码
		checking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_userphone.getText())) {
					ToastUtils.showToast(RegistActivity.this, "请输入手机号码");
					return;
				}
				try {
					// The phone number is appended exactly as typed.
					HttpUtils.doPostAsyn(GlobalSetting.GetTelCode, "tel=" + et_userphone.getText(),
							new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", "GetTelCode=" + result);
							if ("100".equals(result)) {
								handler.sendEmptyMessage(5);
							} else {
								handler.sendEmptyMessage(6);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 60秒倒计时，期间按钮不可点击
				new TimeCount(60000, 1000, checking).start();
			}
		});
		// 提交注册
		button_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four fields must be non-empty; the code is not checked here, only sent with
				// the rest.
				if (TextUtils.isEmpty(et_username.getText()) || TextUtils.isEmpty(et_userdept.getText())
						|| TextUtils.isEmpty(et_userphone.getText()) || TextUtils.isEmpty(et_telcode.getText())) {
					ToastUtils.showToast(RegistActivity.this, "请填写完整的注册信息");
					return;
				}
				String params = "name=" + et_username.getText() + "&department=" + et_userdept.getText()
						+ "&tel=" + et_userphone.getText() + "&code=" + et_telcode.getText()
						+ "&imei=" + GetMyPhoneInfo.imsi;
				try {
					HttpUtils.doPostAsyn(GlobalSetting.RegUrl, params, new HttpUtils.CallBack() {
						@Override
						public void onRequestComplete(String result) {
							Log.e("tag", "RegUrl=" + result);
							// 100成功，-101验证码错误，-100网络超时或参数缺失
							if ("100".equals(result)) {
								handler.sendEmptyMessage(1);
							} else if ("-101".equals(result)) {
								handler.sendEmptyMessage(2);
							} else if ("-100".equals(result)) {
								handler.sendEmptyMessage(3);
							} else {
								// Any other response, including an unrecognised code, shows the
								// generic failure toast.
								handler.sendEmptyMessage(4);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 注册成功，重新进入主界面
				ToastUtils.showToast(RegistActivity.this, "注册成功");
				// Finishing removes this screen from the back stack, so back from the new
				// MainActivity does not return to the form.
				startActivity(new Intent(RegistActivity.this, MainActivity.class));
				finish();
				break;
			case 2:
				ToastUtils.showToast(RegistActivity.this, "验证码错误");
				break;
			case 3:
				ToastUtils.showToast(RegistActivity.this, "网络超时或参数缺失");
				break;
			case 4:
				ToastUtils.showToast(RegistActivity.this, "注册失败");
				break;
			case 5:
				ToastUtils.showToast(RegistActivity.this, "验证码已发送");
				break;
			case 6:
				ToastUtils.showToast(RegistActivity.this, "验证码获取失败");
				break;
			default:
				break;
			}
		}
	};
}
