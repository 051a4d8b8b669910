/*
 * Builds the account and settings tab, where each row opens its own screen. The version row shows
 * whether the configured latest version is newer than the installed one. Logout clears the stored
 * user and restarts at the logged-out home. Tapping the version row rapidly opens a debug screen,
 * counted through clickNum and a CountDownTimer shared across taps.
 */
package com.elvonia.merchant.business.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvonia.common.Environment;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.BaseFragment;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.widget.SimpleImageItem;

import org.json.JSONObject;

public class MainMoreFragment extends BaseFragment implements View.OnClickListener {
	private SimpleImageItem people, safe, shop, money, version;
	private Button btnLogout;

	private TextView setting;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_more, container,
				false);
		shop = (SimpleImageItem) view.findViewById(R.id.item_shop);
		people = (SimpleImageItem) view.findViewById(R.id.item_people);
		money = (SimpleImageItem) view.findViewById(R.id.item_money);
		safe = (SimpleImageItem) view.findViewById(R.id.item_safe);
		version = (SimpleImageItem) view.findViewById(R.id.item_version);

		setting = (TextView) view.findViewById(R.id.setting);
		btnLogout = (Button) view.findViewById(R.id.btn_logout);

		shop.setOnClickListener(this);
		people.setOnClickListener(this);
		money.setOnClickListener(this);
		safe.setOnClickListener(this);
		setting.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		version.setOnClickListener(this);

		checkVersion();

		return view;
	}

	private void checkVersion() {
		boolean hasNew = false;
		String newVersion = ConfigHelper.version();
		// An empty configured version means the check could not be made.
		if (TextUtils.isEmpty(newVersion)) {
			version.setSubTitle("检查最新版本失败");
		} else {
			String curVersion = Environment.versionName();
			// Versions are compared part by part as numbers, so 1.10.0 is newer than 1.9.0.
			String[] newParts = newVersion.split("\\.");
			String[] curParts = curVersion.split("\\.");
			// Only the configured version's parts are walked, and a missing installed part counts
			// as 0. So 2.1.1 against an installed 2.1 is newer, while 2.1 against 2.1.3 matches on
			// both parts and is reported as current.
			for (int i = 0; i < newParts.length; i++) {
				long diff = versionPart(newParts[i]) - (i < curParts.length ? versionPart(curParts[i]) : 0);
				if (diff != 0) {
					hasNew = diff > 0;
					break;
				}
			}
			if (hasNew) {
				version.setSubTitle("有新版本");
			} else {
				version.setSubTitle("当前已是最新版本");
			}
		}

	}

	/**
	 * A part that is not a whole number, such as "3-beta", reads as 0 instead of failing the
	 * check.
	 */
	private static long versionPart(String part) {
		try {
			return Long.parseLong(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int clickNum = 0;
	private CountDownTimer timer;

	@Override
	public void onClick(View v) {
		if (v == setting) {
			Intent i = LKIntentFactory.geneSettingBuilder().build();
			startActivity(i);
		} else if (v == shop) {
			Intent i = LKIntentFactory.geneModifyShopBuilder().build();
			startActivity(i);
		} else if (v == people) {
			Intent i = LKIntentFactory.geneUserInfoBuilder().build();
			startActivity(i);
		} else if (v == money) {
			JSONObject h5s = ConfigHelper.h5s();
			// The cash-out row does nothing when no getCash address is configured; otherwise the
			// address goes through DomainManager.encryptUrl before loading in a web screen.
			if (h5s == null || TextUtils.isEmpty(h5s.optString("getCash"))) {
				return;
			}
			String url = DomainManager.instance().encryptUrl(
					h5s.optString("getCash"));
			Intent i = LKIntentFactory.geneWebBuilder().setTitle("提现")
					.setUrl(url).build();
			startActivity(i);
		} else if (v == safe) {
			Intent i = LKIntentFactory.geneUpdatePwdBuilder().build();
			startActivity(i);
		} else if (v == btnLogout) {
			UserInfoManager.instance().clearInfo();
			Intent intent = LKIntentFactory.geneUnloginHomeBuilder().build();
			// CLEAR_TASK with NEW_TASK drops the whole back stack, so pressing back from the
			// logged-out home cannot return to signed-in screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			getActivity().finish();
		} else if (v == version) {
			// 5 秒内连续点击超过 15 次进入调试页
			if (clickNum == 0) {
				if (timer != null) {
					timer.cancel();
				}
				timer = new CountDownTimer(1000 * 5, 1000 * 5) {
					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						clickNum = 0;
					}
				}.start();
			}
			clickNum++;
			// The sixteenth tap within the window opens the debug screen, and the counter and
			// timer are reset so the next burst starts from zero.
			if (clickNum > 15) {
				clickNum = 0;
				if (timer != null) {
					timer.cancel();
				}
				Intent i = LKIntentFactory.geneCommonBuilder(
						"loukoum://debug").build();
				startActivity(i);
			}
		}

	}

}
