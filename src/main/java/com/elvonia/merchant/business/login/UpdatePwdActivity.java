/*
 * Lets the signed-in merchant change their password. onCreate wires a three-field form, onClick
 * validates it, and reqUpdatePwd sends the old and new password. The listener callbacks then close
 * the progress dialog and either finish the screen or show the server's error. The reqUpdatePwd
 * field holds the request in flight: a new submit cancels the previous one, and a success is acted
 * on only for the request still stored there.
 */
package com.elvonia.merchant.business.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.request.RequestUpdatePwd;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends LKBaseActivity implements View.OnClickListener {
	private Button btnDone;
	private EditText inputOldPwd;
	private EditText inputNewPwd1;
	private EditText inputNewPwd2;
	private RequestUpdatePwd reqUpdatePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd_layout);
		inputOldPwd = (EditText) findViewById(R.id.input_oldpwd);
		inputNewPwd1 = (EditText) findViewById(R.id.input_newpwd1);
		inputNewPwd2 = (EditText) findViewById(R.id.input_newpwd2);
		btnDone = (Button) findViewById(R.id.btn_done);
		btnDone.setOnClickListener(this);

		setTitle("安全");
	}

	@Override
	public void onClick(View v) {
		if (v == btnDone) {
			String oldPwd = inputOldPwd.getText().toString().trim();
			if (TextUtils.isEmpty(oldPwd)) {
				showToast("请输入旧密码");
				return;
			}
			String newPwd1 = inputNewPwd1.getText().toString().trim();
			String newPwd2 = inputNewPwd2.getText().toString().trim();
			// Mismatch is checked before emptiness, so two blank new fields pass this check and
			// are caught by the next one.
			if (!newPwd1.equals(newPwd2)) {
				showToast("两次输入新密码不一致");
				return;
			}
			if (TextUtils.isEmpty(newPwd1)) {
				showToast("新密码不能为空");
				return;
			}

			reqUpdatePwd();
		}
	}

	private void reqUpdatePwd() {
		// Any earlier request is cancelled before the field is replaced, so at most one update is
		// tracked at a time.
		if (reqUpdatePwd != null) {
			reqUpdatePwd.cancel();
		}

		RequestUpdatePwd.Input input = RequestUpdatePwd.getRawInput();
		// The fields are read again rather than passed in from onClick; they yield the same
		// trimmed values that were just validated.
		input.mOldPassword = inputOldPwd.getText().toString().trim();
		input.mPassword = inputNewPwd1.getText().toString().trim();

		reqUpdatePwd = new RequestUpdatePwd(input, this, HttpCode.class);
		showProgressDialog("正在发送...");
		sendJsonRequest(reqUpdatePwd, new IRequestListener<HttpCode>() {

			@Override
			public void onSucceed(BaseRequest request, HttpCode response) {
				JSONObject jsonObj = null;
				try {
					// The typed HttpCode is round-tripped through Gson into a JSONObject so the
					// handler can read fields by name, such as "desc".
					jsonObj = new JSONObject(new Gson().toJson(response));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				handleUpdatePwdSucceed(request, jsonObj);
			}

			@Override
			public void onFailed(BaseRequest request, int errCode,
					String errMsg) {
				dismissDialog();
				reqUpdatePwd = null;
				showToast(errMsg);
			}

		});
	}

	public void handleUpdatePwdSucceed(BaseRequest request, JSONObject response) {
		// A response for a request that has since been replaced no longer matches the field and is
		// ignored.
		if (request == reqUpdatePwd) {
			dismissDialog();
			reqUpdatePwd = null;
			showToast(response.optString("desc"));
			finish();
		}
	}

}
