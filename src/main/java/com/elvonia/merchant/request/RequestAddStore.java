/*
 * PUT request that creates a store from an Input whose public field names become the JSON keys
 * unchanged. The constructor builds the body with Gson, and setPutParam can rebuild it through
 * JsonUtil.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.Gson;
import com.elvonia.merchant.data.Store;
import com.elvonia.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddStore extends BaseJsonPutRequest {
    public static class Input {
        public String address;
        public String businessDistrict;
        public double freeShippingPrice;
        public int freight;
        public int freightArea;
        public String imageUrl;
        public String name;
        public String phone;
        public double postage;
        public List<Integer> tags;
    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestAddStore(Input i, Context ctx, Class<Store> clazz) {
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
        url = HostManager.lokouHost() + "/store-web/api/v1/store";
    }

    /**
     * Replaces jsonObj with the JsonUtil form of data. jsonObj is assigned only after both steps
     * succeed, so if either throws, the exception is swallowed and the previous body stays.
     */
    public void setPutParam(Input data) {
        String param;
        try {
            param = JsonUtil.Java2Json(data);
            jsonObj = new JSONObject(param);
        } catch (Exception e) {
        }
    }
}
