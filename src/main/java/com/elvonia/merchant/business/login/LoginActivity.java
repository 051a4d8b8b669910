/*
 * Logs a merchant in with phone and password, then chooses the next screen from what the response
 * holds. The login button stays disabled until LKUtils.isValidPhone accepts the phone and the
 * password is non-blank. Any edit hides the error area. A successful response's token, merchant
 * and stores are written to UserInfoManager before routing. Routing goes to a toast for an empty
 * token, user-info setup for an empty identity, add-shop for no stores, and home otherwise.
 * Failures show the server message inline.
 */
package com.elvonia.merchant.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.BoundStatus;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestLogin;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends LKBaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	/**
	 * Login request in flight. It is cleared on each response and used to drop responses from
	 * cancelled requests.
	 */
	RequestLogin loginReq;
	EditText inputPhone;
	EditText inputPwd;
	TextView textForgetPwd;
	Button btnLogin;
	View contError;
	TextView textError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);

		setTitle("登录");

		inputPhone = (EditText) findViewById(R.id.input_phone);
		inputPwd = (EditText) findViewById(R.id.input_pwd);
		textForgetPwd = (TextView) findViewById(R.id.text_forget_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		textForgetPwd.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnLogin.setEnabled(false);

		InputListner watcher = new InputListner();
		inputPhone.addTextChangedListener(watcher);
		inputPwd.addTextChangedListener(watcher);

		contError = findViewById(R.id.cont_error);
		textError = (TextView) findViewById(R.id.text_error);
	}

	@Override
	public void onClick(View v) {
		if (v == textForgetPwd) {
			Intent intent = LKIntentFactory.geneForgetPwdBuilder().build();
			startActivity(intent);
		} else if (v == btnLogin) {
			// A repeated tap cancels the earlier request, so only the newest loginReq matches in
			// handleLoginSucceed.
			if (loginReq != null) {
				loginReq.cancel();
			}
			RequestLogin.Input input = RequestLogin.getRawInput();
			input.mPhone = inputPhone.getText().toString().trim();
			input.mPassword = inputPwd.getText().toString().trim();
			loginReq = new RequestLogin(input, this, BoundStatus.class);

			showProgressDialog("正在登录...");

			sendJsonRequest(loginReq, new IRequestListener<BoundStatus>() {
				@Override
				public void onSucceed(BaseRequest request, BoundStatus response) {
					handleLoginSucceed(request, response);
				}

				@Override
				public void onFailed(BaseRequest request, int errCode,
						String errMsg) {
					// Errors appear in the inline area rather than a toast, and stay visible until
					// the next edit hides them.
					dismissDialog();
					loginReq = null;
					textError.setText(errMsg);
					contError.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	private void handleLoginSucceed(BaseRequest request, Object res) {
		JSONObject response = null;
		try {
			// Turns the Gson-mapped BoundStatus back into JSON text, so fields can be read by key.
			response = new JSONObject(new Gson().toJson(res));
		} catch (JSONException e) {
			e.printStackTrace();
			dismissDialog();
			loginReq = null;
			textError.setText(e.getMessage());
			contError.setVisibility(View.VISIBLE);
		}
		if (request == loginReq) {
			dismissDialog();
			loginReq = null;
			UserInfoManager.instance().updateToken(response.optString("token"));

			// stores stays null when there is no merchant object. Once token and identity are set,
			// a null here takes the add-shop branch just as an empty array does.
			JSONArray stores = null;
			JSONObject merchant = response.optJSONObject("merchant");
			if (merchant != null) {
				UserInfoManager.instance().updateMerchant(merchant);
				// Stores are read only when a merchant object exists; a missing "stores" counts as
				// none.
				stores = response.optJSONArray("stores");
				if (stores == null) {
					stores = new JSONArray();
				}
				UserInfoManager.instance().updateStoreNum(stores.length());
				UserInfoManager.instance().updateStores(stores);
			}
			// The checks read values stored in UserInfoManager, so identity may come from earlier
			// storage rather than this response.
			if (TextUtils.isEmpty(UserInfoManager.instance().token())) {
				showToast("无法获取用户信息");
			} else if (TextUtils.isEmpty(UserInfoManager.instance().identity())) {

				Intent intent = LKIntentFactory.geneInitUserInfoBuilder()
						.build();

				// NEW_TASK with CLEAR_TASK starts the screen in a fresh task, so pressing back
				// there does not return to login.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else if (stores == null || stores.length() <= 0) {
				Intent intent = LKIntentFactory.geneAddShopBuilder().build();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			} else {
				Intent intent = LKIntentFactory.geneHomeBuilder().build();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		}
	}

	class InputListner implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after each edit of either field. Both inputs are re-validated together, and an
			// example like "abc" as phone keeps the button disabled whatever the password is.
			if (LKUtils.isValidPhone(inputPhone.getText().toString().trim())
					&& inputPwd.getText().toString().trim().length() > 0) {
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setEnabled(false);
			}
			contError.setVisibility(View.GONE);
		}
	}
}
