/*
 * Carries merchantId, phone and verificationCode for the password and account screens. Each getter
 * prefers the string extra and falls back to the same-named query parameter of the intent's URI,
 * so a value can come from a setter or from a link.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;
import android.text.TextUtils;

public class ModifyPwdIntentBuilder extends LKIntentBuilder {

    public ModifyPwdIntentBuilder(String url) {
        super(url);
    }

    public ModifyPwdIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ModifyPwdIntentBuilder setMerchantId(String merId) {
        intent.putExtra("merchantId", merId);
        return this;
    }

    public String getMerchantId() {
        String merId = intent.getStringExtra("merchantId");
        if (TextUtils.isEmpty(merId)) {
            merId = intent.getData().getQueryParameter("merchantId");
        }
        return merId;
    }

    public ModifyPwdIntentBuilder setPhone(String phone) {
        intent.putExtra("phone", phone);
        return this;
    }

    public String getPhone() {
        String phone = intent.getStringExtra("phone");
        if (TextUtils.isEmpty(phone)) {
            phone = intent.getData().getQueryParameter("phone");
        }
        return phone;
    }

    public ModifyPwdIntentBuilder setCode(String code) {
        intent.putExtra("verificationCode", code);
        return this;
    }

    public String getCode() {
        String code = intent.getStringExtra("verificationCode");
        if (TextUtils.isEmpty(code)) {
            code = intent.getData().getQueryParameter("verificationCode");
        }
        return code;
    }
}
