/*
 * Shows the welcome layout and closes when its single button is pressed; it keeps no state and
 * returns no result.
 */
package com.example.policesystem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 启动页，首次运行时由MainActivity打开一次
 */
public class StartActivity extends Activity {
	private Button btn_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		btn_go = (Button) findViewById(R.id.btn_go);
		// 关闭启动页，回到已在下面的MainActivity
		btn_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
