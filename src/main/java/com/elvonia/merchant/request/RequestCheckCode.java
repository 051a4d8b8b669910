/*
 * POST request that sends a phone number and a verification code as a JSON body for the server to
 * check, and parses the reply into VerificationCodeResult. checkParam stops the send with a toast
 * when either value is empty.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.VerificationCodeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckCode extends BaseJsonPostRequest {

    /**
     * Gson leaves out null fields, and optString then returns an empty string, so an unset field
     * fails checkParam.
     */
    public static class Input {
        @SerializedName("phone")
        public String mPhone;
        @SerializedName("verificationCode")
        public String mVerificationCode;

    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestCheckCode(Input input, Context ctx, Class<VerificationCodeResult> clazz) {
        super(ctx);
        assert (input != null);
        assert (ctx != null);
        assert (clazz != null);
        try {
            setPostParam(new JSONObject(new Gson().toJson(input)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setOutClass(clazz);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/vericode";
    }

    @Override
    public boolean checkParam() {
        boolean result = false;
        // Checks stop at the first failure, in this order: a null body, then an empty phone, then
        // an empty code. Each failure shows its own long toast.
        if (jsonObj == null) {
            Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(jsonObj.optString("phone"))) {
            Toast.makeText(context, "请求参数：phone 值不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(jsonObj.optString("verificationCode"))) {
            Toast.makeText(context, "请求参数：verificationCode 值不能为空", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
}
