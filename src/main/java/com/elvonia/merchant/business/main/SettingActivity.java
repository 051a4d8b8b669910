/*
 * Shows the installed version after a fixed label.
 */
package com.elvonia.merchant.business.main;

import android.os.Bundle;
import android.widget.TextView;

import com.elvonia.common.Environment;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;

/**
 * Settings: shows the installed version.
 */
public class SettingActivity extends LKBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		setTitle("设置");
		TextView version = (TextView) findViewById(R.id.about_version_code);
		// Environment.init must have run first, since versionName reads the context it stored;
		// when the version cannot be read, only the label shows.
		version.setText("当前版本：" + Environment.versionName());
	}
}
