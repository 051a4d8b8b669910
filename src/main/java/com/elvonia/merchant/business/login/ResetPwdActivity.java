/*
 * Final step of registration and password reset: the user enters a password twice and, when
 * registering, picks a city, and then the matching request is sent. The mode comes from the intent
 * built by the previous step. An empty merchantId means registration with the forwarded phone and
 * code; a present merchantId means a reset that sends only the new password. Replies come back
 * through onSucceed/onFailed and are routed by identity against the two stored request fields.
 * Success in either mode shows a dialog whose confirm button restarts at login with the task
 * cleared.
 */
package com.elvonia.merchant.business.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.intent.ModifyPwdIntentBuilder;
import com.elvonia.merchant.request.RequestRegistMerchant;
import com.elvonia.merchant.request.RequestResetPwd;
import com.elvonia.merchant.widget.SimpleTextItem;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends LKBaseActivity implements
        View.OnClickListener, IRequestListener<Object> {
    private static final String TAG = "ResetPwdActivity";

    private EditText inputPwd;
    private EditText inputPwdConfirm;
    private Button btnDone;
    private SimpleTextItem itemCity;

    private String merchantId;
    private String phone;
    private String code;
    /**
     * True when no merchantId was passed in; it decides whether the city picker is shown, which
     * request onClick sends and which success message appears.
     */
    private boolean isRegistType;

    private RequestResetPwd reqSetPwd;
    private RequestRegistMerchant reqRegist;
    /**
     * City object picked from the config list; it stays null until the user chooses one, and while
     * it is null registration is blocked.
     */
    private JSONObject selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_resetpwd_layout);

        this.setTitle("设置密码");
        inputPwd = (EditText) findViewById(R.id.input_pwd);
        inputPwdConfirm = (EditText) findViewById(R.id.input_pwd_confirm);
        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
        btnDone.setEnabled(false);
        // One watcher serves both fields because it reads only their current text.
        InputListner watcher = new InputListner();
        inputPwd.addTextChangedListener(watcher);
        inputPwdConfirm.addTextChangedListener(watcher);

        // init params
        ModifyPwdIntentBuilder builder = LKIntentFactory
                .geneResetPwdBuilder(this.getIntent());
        merchantId = builder.getMerchantId();
        phone = builder.getPhone();
        code = builder.getCode();
        // At least one of merchantId or phone must be present; with neither, the screen shows a
        // toast and finishes.
        if (TextUtils.isEmpty(merchantId) && TextUtils.isEmpty(phone)) {
            showToast("缺少必要参数");
            this.finish();
        }

        itemCity = (SimpleTextItem) findViewById(R.id.item_city);
        // The mode follows merchantId alone, so an intent carrying both merchantId and phone is
        // treated as a reset.
        if (TextUtils.isEmpty(merchantId)) {
            // only register can select city
            isRegistType = true;
            itemCity.setVisibility(View.VISIBLE);
            itemCity.setOnClickListener(this);
        } else {
            isRegistType = false;
            itemCity.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnDone) {
            // Both entries are trimmed before they are compared, so "abc " and "abc" count as
            // equal, and the trimmed value is what gets sent.
            if (!inputPwd.getText().toString().trim()
                    .equals(inputPwdConfirm.getText().toString().trim())) {
                showToast("两次密码不一致");
            } else {
                if (isRegistType) {
                    if (selectedCity == null) {
                        showToast("请选择您所在的城市");
                    } else {
                        // The city's domain becomes the main domain before the registration
                        // request is built and sent, and it stays set even if that request fails.
                        String host = selectedCity.optString("domain");
                        DomainManager.instance().setMainDomain(host);
                        reqRegistMerchant(inputPwd.getText().toString().trim());
                    }
                } else {
                    reqSetPwd(inputPwd.getText().toString().trim());
                }
            }

        } else if (v == itemCity) {
            // The dialog labels are the name fields of the config city list in order, so the item
            // index maps straight back to the same list.
            JSONArray json = ConfigHelper.citys();
            if (json != null && json.length() > 0) {
                ArrayList<String> arrCitys = new ArrayList<String>();
                final int size = json.length();
                for (int i = 0; i < size; i++) {
                    String name = json.optJSONObject(i).optString("name");
                    arrCitys.add(name);
                }
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择城市");
				builder.setItems(arrCitys.toArray(new String[arrCitys.size()]),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The list is fetched again here and indexed by which, so the
								// picked object matches its label only while the config keeps the
								// same order.
								JSONArray json = ConfigHelper.citys();
								selectedCity = json.optJSONObject(which);
								itemCity.setSubTitle(selectedCity
										.optString("name"));
							}
						});
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				// Returning skips the toast below, which appears only when the config city list is
				// null or empty.
				return;
			}
			showToast("无法获取城市信息，请退出程序重新打开");
        }
    }

    private void reqSetPwd(String pwd) {
        // Replacing the stored request means a late reply for the old one fails the identity check
        // in the handlers.
        if (reqSetPwd != null) {
            reqSetPwd.cancel();
        }

        RequestResetPwd.Input input = RequestResetPwd.getRawInput();
        // Only the password is set on this input; no phone, code or merchantId is sent with it.
        input.mPassword = pwd;
        reqSetPwd = new RequestResetPwd(input, this, HttpCode.class);
        showProgressDialog("正在提交密码...");
        sendJsonRequest(reqSetPwd, this);
    }

    private void reqRegistMerchant(String pwd) {
        if (reqRegist != null) {
            reqRegist.cancel();
        }

        RequestRegistMerchant.Input input = RequestRegistMerchant.getRawInput();
        // selectedCity is non-null here because onClick checks it before calling.
        input.mCityId = selectedCity.optString("id");
        input.mCode = code;
        input.mPassword = pwd;
        input.mPhone = phone;

        reqRegist = new RequestRegistMerchant(input, this, HttpCode.class);
        showProgressDialog("正在发送...");
        sendJsonRequest(reqRegist, this);
    }

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        // Neither branch reads the response body, so success depends only on which stored request
        // replied.
        if (request == reqSetPwd) {
            reqSetPwd = null;
            dismissDialog();

            showSuccessDialog();
        } else if (request == reqRegist) {
            reqRegist = null;
            dismissDialog();

            showSuccessDialog();
        }
    }

    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        if (request == reqSetPwd) {
            reqSetPwd = null;
            dismissDialog();
            showToast(errorMsg);
        } else if (request == reqRegist) {
            reqRegist = null;
            dismissDialog();
            showToast(errorMsg);
        }
    }

    class InputListner implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Done is enabled only when both fields hold non-blank text; whether they match is
            // checked later in onClick.
            if (inputPwd.getText().toString().trim().length() > 0
                    && inputPwdConfirm.getText().toString().trim().length() > 0) {
                btnDone.setEnabled(true);
            } else {
                btnDone.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    protected void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (isRegistType) {
            builder.setMessage("注册成功，点击\"确定\"返回重新登录");
        } else {
            builder.setMessage("密码修改成功，点击\"确定\"返回重新登录");
        }
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = LKIntentFactory.geneLoginBuilder()
                                .build();
                        // NEW_TASK with CLEAR_TASK clears the existing task, so Back from login
                        // cannot return to the verification or password screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ResetPwdActivity.this.startActivity(intent);
                    }
                });
        builder.create().show();
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(response));
        } catch (JSONException e) {
            // A parse failure still dispatches, with a null object; the handlers never read it, so
            // the success dialog appears anyway.
            Log.e(TAG, "bad format response: " + response.toString());
            e.printStackTrace();
        }
        handleRequestSucceed(request, jsonObj);
    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        handleRequestFailed(request, errMsg);
    }
}
