/*
 * PUT request that sets the merchant's name and ID card number, serialized by Gson from Input
 * under the keys name and idCardNo, with the reply parsed into HttpCode. checkParam requires both
 * values.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInitUserInfo extends BaseJsonPutRequest {

    public static class Input {
        @SerializedName("idCardNo")
        public String mIdNum;
        @SerializedName("name")
        public String mName;
    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestInitUserInfo(Input i, Context ctx, Class<HttpCode> clazz) {
        super(ctx);
        // Here url is set before the body, which is harmless because setPostParam never reads url.
        url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/info";
        setOutClass(clazz);
        try {
            setPostParam(new JSONObject(new Gson().toJson(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkParam() {
        boolean result = false;
        // Checks a null body, then an empty name, then an empty idCardNo, showing one long toast
        // for the first failure found.
        if (jsonObj == null) {
            Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(jsonObj.optString("name"))) {
            Toast.makeText(context, "请求参数：name 值不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(jsonObj.optString("idCardNo"))) {
            Toast.makeText(context, "请求参数：idCardNo 值不能为空", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
}
