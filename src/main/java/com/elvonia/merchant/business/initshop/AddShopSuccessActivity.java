/*
 * Shows the screen that confirms the shop setup is finished. Its done button opens the home screen
 * as the only activity in a fresh task, then finishes this activity.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.intent.LKIntentFactory;

public class AddShopSuccessActivity extends LKBaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addshopsuccess_layout);
		setTitle("设置店铺");
		getTitleBar().setLeftView(-1, null);
		Button btn = (Button) findViewById(R.id.btn_done);
		btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = LKIntentFactory.geneHomeBuilder().build();
				// CLEAR_TASK works only together with NEW_TASK. It removes every activity already
				// in the task, so pressing back from home cannot return to the setup screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

}
