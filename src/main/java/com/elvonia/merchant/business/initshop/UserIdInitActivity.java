/*
 * Collects the user's name and ID number. The Next button stays enabled only while all three
 * fields are non-empty, and on tap the two ID entries must match after trimming. A matching submit
 * sends RequestInitUserInfo with trimmed values. On success the ID is stored through
 * UserInfoManager and the add-shop screen starts; on failure the error message is shown as a
 * toast. reqUserInfo holds the request in flight, so only its own responses are handled.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestInitUserInfo;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdInitActivity extends LKBaseActivity implements
		IRequestListener<Object> {
	private static final String TAG = "UserIdInitActivity";
	private RequestInitUserInfo reqUserInfo;

	private EditText inputName;
	private EditText inputId;
	private EditText inputIdConfirm;
	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_id_init);

		setTitle("个人信息");
		getTitleBar().setLeftView(-1, null);

		// One shared watcher serves all three fields, and it rechecks all of them whenever any one
		// changes.
		InputListner watcher = new InputListner();

		inputName = (EditText) findViewById(R.id.input_name);
		inputName.addTextChangedListener(watcher);
		inputId = (EditText) findViewById(R.id.input_id);
		inputId.addTextChangedListener(watcher);
		inputIdConfirm = (EditText) findViewById(R.id.input_id_confirm);
		inputIdConfirm.addTextChangedListener(watcher);

		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setEnabled(false);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both sides are trimmed before comparing, so "123 " and "123" match. A mismatch
				// only shows a toast and sends nothing.
				if (!inputId.getText().toString().trim()
						.equals(inputIdConfirm.getText().toString().trim())) {
					showToast("你两次输入的身份证号不一致");
				} else {
					reqUserInfo(inputName.getText().toString(), inputId
							.getText().toString());
				}
			}
		});
	}

	private void reqUserInfo(String name, String id) {
		if (reqUserInfo != null) {
			reqUserInfo.cancel();
		}
		// Values are trimmed before sending, the same form that is stored as identity on success.
		RequestInitUserInfo.Input input = RequestInitUserInfo.getRawInput();
		input.mIdNum = inputId.getText().toString().trim();
		input.mName = inputName.getText().toString().trim();
		reqUserInfo = new RequestInitUserInfo(input, this, HttpCode.class);

		showProgressDialog("正在发送个人信息...");
		sendJsonRequest(reqUserInfo, this);
	}

	public void handleRequestSucceed(BaseRequest request, JSONObject response) {
		if (request == reqUserInfo) {
			// The field is cleared once a response arrives, so any later callback for the same
			// request fails the identity check.
			reqUserInfo = null;
			dismissDialog();

			// The identity is read again from the input rather than from the response, so it is
			// the trimmed value that was sent unless the field was edited meanwhile.
			UserInfoManager.instance()
					.updateIdentity(inputId.getText().toString().trim());
			Intent i = LKIntentFactory.geneAddShopBuilder().build();
			startActivity(i);
		}
	}

	public void handleRequestFailed(BaseRequest request, String errorMsg) {
		if (request == reqUserInfo) {
			reqUserInfo = null;
			dismissDialog();
			showToast(errorMsg);
		}
	}

	@Override
	public void onSucceed(BaseRequest request, Object response) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(new Gson().toJson(response));
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "respose bad format: " + response.toString());
			return;
		}
		handleRequestSucceed(request, jsonObj);
	}

	@Override
	public void onFailed(BaseRequest request, int errCode, String errMsg) {
		handleRequestFailed(request, errMsg);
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
			// Checks raw lengths, so a field holding only spaces still counts as filled and
			// enables the button.
			if (inputName.getText().length() > 0
					&& inputId.getText().length() > 0
					&& inputIdConfirm.getText().length() > 0) {
				btnNext.setEnabled(true);
			} else {
				btnNext.setEnabled(false);
			}
		}
	}
}
