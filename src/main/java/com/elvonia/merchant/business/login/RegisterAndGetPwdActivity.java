/*
 * Drives the first step of both merchant registration and password recovery. The user enters a
 * phone number, requests a verification code, then submits phone and code for checking. onCreate
 * fixes the mode by matching the launching intent against the register builder's schema, and
 * isRegist then steers the title, the agreement checkbox and the request parameters. The shared
 * text watcher recomputes which buttons are enabled, and so does the checkbox listener in register
 * mode; isWaiting ties the watcher to the resend countdown. Network replies arrive through
 * onSucceed/onFailed and are routed by comparing the request with the two stored request fields.
 */
package com.elvonia.merchant.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.data.VerificationCodeResult;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.intent.ModifyPwdIntentBuilder;
import com.elvonia.merchant.request.RequestCheckCode;
import com.elvonia.merchant.request.RequestVerifyCode;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/找回密码
 *
 */
public class RegisterAndGetPwdActivity extends LKBaseActivity implements
        View.OnClickListener, IRequestListener<Object> {
    private static final String TAG = "RegisterAndGetPwdActivity";
    private EditText inputPhone;
    private EditText inputCode;
    private Button btnCode;
    private Button btnNext;
    private View contAgree;
    private CheckBox chkboxAgree;
    private TextView textLink;

    private RequestVerifyCode reqGetCode;
    private RequestCheckCode reqCheckCode;
    /**
     * True when the screen was launched with the register builder's intent; false means password
     * reset.
     */
    private boolean isRegist;

    /**
     * Holds the running resend countdown so a new countdown can cancel the old one and onDestroy
     * can stop it.
     */
    CountDownTimer counter;
    /**
     * Set while the countdown runs; the text watcher reads it to keep the get-code button disabled
     * even when the phone is valid.
     */
    private boolean isWaiting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_regist_layout);

        inputPhone = (EditText) findViewById(R.id.input_phone);
        inputCode = (EditText) findViewById(R.id.input_pwd);
        btnCode = (Button) findViewById(R.id.btn_getcode);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Both buttons start disabled; the text watcher enables them once the inputs qualify.
        btnNext.setEnabled(false);
        btnNext.setOnClickListener(this);

        contAgree = findViewById(R.id.cont_agreement);
        chkboxAgree = (CheckBox) findViewById(R.id.checkbox_agree);
        textLink = (TextView) findViewById(R.id.text_agreement);

        btnCode.setEnabled(false);
        btnCode.setOnClickListener(this);
        // Each field gets its own watcher instance, but each one recomputes the state of both
        // buttons from the current text of both fields.
        inputPhone.addTextChangedListener(new InputListner());
        inputCode.addTextChangedListener(new InputListner());

        // Register mode depends only on whether the launching intent matches the register
        // builder's schema; any other intent is treated as password reset.
        isRegist = LKIntentFactory.geneRegisterBuilder().sameSchema(
                getIntent());
        if (isRegist) {
            initRegist();
        } else {
            initForgetPwd();
        }
    }

    private void initRegist() {
        setTitle("注册");
        contAgree.setVisibility(View.VISIBLE);
        textLink.setOnClickListener(this);
        // This listener exists only in register mode, so toggling the box re-evaluates the next
        // button with the same three conditions the watcher uses.
        chkboxAgree
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (chkboxAgree.isChecked()
                                && !TextUtils.isEmpty(inputCode.getText()
                                .toString())
                                && LKUtils.isValidPhone(inputPhone.getText()
                                .toString())) {
                            btnNext.setEnabled(true);
                        } else {
                            btnNext.setEnabled(false);
                        }
                    }
                });
        // Set after the listener is attached, so any change of state goes through it and the
        // agreement starts accepted.
        chkboxAgree.setChecked(true);
    }

    private void initForgetPwd() {
        setTitle("重置密码");
        // With the agreement hidden and isRegist false, the watcher leaves the checkbox out of the
        // next-button condition.
        contAgree.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == btnCode) {
            // Trimmed here, so a phone made only of spaces counts as empty and shows the prompt
            // instead of sending a request.
            String phone = inputPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast("请输入手机号");
            } else {
                reqVerifyCode(phone);
            }
        } else if (v == btnNext) {
            String phone = inputPhone.getText().toString();
            String code = inputCode.getText().toString();
            // The check request reads the phone and code from the fields itself and trims both.
            reqCheckCode(phone, code);
        } else if (v == textLink) {
            // The agreement link opens a web page only when the config holds a non-empty
            // registrationAgreement URL; otherwise the tap does nothing.
            JSONObject h5s = ConfigHelper.h5s();
            if (h5s != null
                    && !TextUtils.isEmpty(h5s.optString("registrationAgreement"))) {
                Intent i = LKIntentFactory.geneWebBuilder()
                        .setTitle("商家协议")
                        .setUrl(h5s.optString("registrationAgreement"))
                        .build();
                startActivity(i);
            }
        }
    }

    private void startCountDown(int second) {
        // Cancelling the previous timer keeps two countdowns from writing to the button at the
        // same time.
        if (counter != null) {
            counter.cancel();
        }
        isWaiting = true;
        // The seconds are converted to milliseconds with a one-second tick, so 60 gives 60000 ms
        // and the label changes once per second.
        counter = new CountDownTimer(second * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnCode.setEnabled(false);
                // Integer division drops the remainder: with 45500 ms left the label shows 重发(45).
                btnCode.setText("重发(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                // The button is re-enabled when the countdown ends without the phone being checked
                // again; the watcher recomputes it on the next edit.
                btnCode.setEnabled(true);
                btnCode.setText("获取验证码");
                isWaiting = false;
            }
        }.start();
    }

    private void reqVerifyCode(String phone) {
        // Only one code request is kept; once the field is replaced, a late reply for the old
        // request fails the identity check in the handlers.
        if (reqGetCode != null) {
            reqGetCode.cancel();
        }

        RequestVerifyCode.Input input = RequestVerifyCode.getRawInput();
        // 2 when registering, 1 when resetting the password
        input.mCheckPhoneExist = isRegist ? 2 : 1;
        input.mPhone = phone;
        reqGetCode = new RequestVerifyCode(input, this, HttpCode.class);
        showProgressDialog("正在发送请求...");
        sendJsonRequest(reqGetCode, this);

    }

    private void reqCheckCode(String phone, String code) {
        if (reqCheckCode != null) {
            reqCheckCode.cancel();
        }

        RequestCheckCode.Input input = RequestCheckCode.getRawInput();
        input.mPhone = inputPhone.getText().toString().trim();
        input.mVerificationCode = inputCode.getText().toString().trim();
        reqCheckCode = new RequestCheckCode(input, this,
                VerificationCodeResult.class);
        showProgressDialog("正在发送验证码...");
        sendJsonRequest(reqCheckCode, this);

    }

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        // Replies are matched by identity against the stored requests, so a reply for a request
        // that is no longer stored falls through both branches and is ignored.
        if (request == reqGetCode) {
            reqGetCode = null;
            dismissDialog();

            // The 60-second resend lock starts only after the server accepts the code request; a
            // failure leaves the button usable.
            startCountDown(60);
        } else if (request == reqCheckCode) {
            reqCheckCode = null;
            dismissDialog();

            // optString returns an empty string when a key is absent, so missing fields become
            // empty values rather than nulls.
            String merchantId = response.optString("merchantId");
            String token = response.optString("token");
            ModifyPwdIntentBuilder builder = LKIntentFactory
                    .geneResetPwdBuilder();

            // Register mode forwards phone and code for the later registration call; reset mode
            // forwards merchantId instead, and ResetPwdActivity uses its presence to choose reset
            // over register.
            if (isRegist) {
                builder.setCode(inputCode.getText().toString().trim());
                builder.setPhone(inputPhone.getText().toString().trim());
            } else {
                builder.setMerchantId(merchantId);
            }
            // Token and merchantId are stored in both modes before the next screen starts.
            UserInfoManager.instance().updateToken(token);
            UserInfoManager.instance().updateMerchantId(merchantId);

            Intent i = builder.build();
            this.startActivity(i);
        }
    }

    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        if (request == reqGetCode) {
            reqGetCode = null;
            dismissDialog();
            showToast(errorMsg);
        } else if (request == reqCheckCode) {
            reqCheckCode = null;
            dismissDialog();
            showToast(errorMsg);
        }
    }

    class InputListner implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // The get-code button needs a valid phone and no running countdown.
            if (!isWaiting && LKUtils.isValidPhone(inputPhone.getText().toString())) {
                btnCode.setEnabled(true);
            } else {
                btnCode.setEnabled(false);
            }

            // Next needs a non-empty code and a valid phone, and also a ticked agreement in
            // register mode only.
            if ((isRegist && !chkboxAgree.isChecked())
                    || TextUtils.isEmpty(inputCode.getText().toString())
                    || !LKUtils.isValidPhone(inputPhone.getText().toString())) {
                btnNext.setEnabled(false);
            } else {
                btnNext.setEnabled(true);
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

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj;
        try {
            // The typed response is turned back into JSON with Gson and parsed as a JSONObject, so
            // the handlers can read fields by name.
            jsonObj = new JSONObject(new Gson().toJson(response));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "respose bad format: " + response.toString());
            // After a parse error the reply is only logged and is not dispatched, so the stored
            // request field is not cleared.
            return;
        }
        handleRequestSucceed(request, jsonObj);
    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        handleRequestFailed(request, errMsg);
    }

    @Override
    public void onDestroy() {
        // Stopping the timer keeps onTick/onFinish from touching the button after the activity is
        // destroyed.
        if (counter != null) {
            counter.cancel();
        }
        super.onDestroy();
    }
}
