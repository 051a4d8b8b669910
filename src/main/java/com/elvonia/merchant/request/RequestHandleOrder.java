/*
 * POST request that acts on an order. The action, confirmCode and reason go in the JSON body,
 * while setOrder supplies the order object whose orderId builds the URL. setOrder must run before
 * sending, because the constructor sets no url and checkParam rejects a null order.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandleOrder extends BaseJsonPostRequest {
    public static class Input {
        @SerializedName("action")
        public int mAction;
        @SerializedName("confirmCode")
        public String mConfirmCode;
        @SerializedName("reason")
        public String mReason;
    }

    public static Input getRawInput() {
        return new Input();
    }

    private JSONObject order;

    public RequestHandleOrder(Input i, Context ctx, Class<HttpCode> clazz) {
        super(ctx);
        assert (i != null);
        assert (ctx != null);
        assert (clazz != null);
        try {
            setPostParam(new JSONObject(new Gson().toJson(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setOutClass(clazz);
    }

    /**
     * An order without an orderId gives a URL ending in "/order/", because optString returns an
     * empty string for a missing key.
     */
    public void setOrder(JSONObject data) {
        order = data;
        updateUrl();
    }

    public JSONObject getOrder() {
        return order;
    }

    private void updateUrl() {
        url = HostManager.lokouHost() + "/store-web/api/v1/store/order/" + getOrder().optString("orderId");
    }

    @Override
    public boolean checkParam() {
        boolean result = false;
        if (jsonObj == null) {
            Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
        } else if (order == null) {
            Toast.makeText(context, "却少必要数据:order", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
}
