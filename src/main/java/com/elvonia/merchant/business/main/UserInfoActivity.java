/*
 * Shows the current user's name, phone and ID number from UserInfoManager.
 */
package com.elvonia.merchant.business.main;

import android.os.Bundle;
import android.widget.TextView;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;

/**
 * User info: the merchant's name, phone and ID number.
 */
public class UserInfoActivity extends LKBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_layout);
		setTitle("个人信息");
		// The values are read once in onCreate, so later changes in UserInfoManager show only
		// after the screen is created again.
		UserInfoManager user = UserInfoManager.instance();
		((TextView) findViewById(R.id.name)).setText(user.name());
		((TextView) findViewById(R.id.phone)).setText(user.phone());
		((TextView) findViewById(R.id.idnumber)).setText(user.identity());
	}
}
