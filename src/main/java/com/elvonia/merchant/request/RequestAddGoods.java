/*
 * PUT request that adds one goods item to a store. The caller fills an Input, Gson turns it into
 * the JSON body, and the response is parsed into the given HttpCode class. checkParam requires a
 * goods name and a positive category id before anything is sent.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.GoodsSpec;
import com.elvonia.merchant.data.HttpCode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAddGoods extends BaseJsonPutRequest {

    /**
     * SerializedName maps each field to its JSON key. Gson leaves out null fields by default, so
     * an unset goodsName is absent and optString returns an empty string for it.
     */
    public static class Input {
        @SerializedName("bn")
        public String mBn;
        @SerializedName("cateId")
        public int mCateId;
        @SerializedName("cvsId")
        public int mCvsId;
        @SerializedName("goodsId")
        public int mGoodsId;
        @SerializedName("goodsName")
        public String mGoodsName;
        @SerializedName("imageUrls")
        public List<String> mImageUrls;
        @SerializedName("productId")
        public int mProductId;
        @SerializedName("specList")
        public List<GoodsSpec> mSpecs;
    }

    public static Input getRawInput() {
        return new Input();
    }

    /**
     * The asserts run only when Java assertions are enabled. A JSONException from re-parsing
     * Gson's output is only printed, and the body stays as it was.
     */
    public RequestAddGoods(Input input, Context ctx, Class<HttpCode> clazz) {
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
        url = HostManager.lokouHost() + "/store-web/api/v1/store/goods";
    }

    /**
     * The int cateId is always present in the JSON, as 0 when unset, so an id of 0 or less fails
     * here, as does an empty goodsName.
     */
    @Override
    public boolean checkParam() {
        boolean result = false;
        // Checks run in order and stop at the first failure, so each call shows at most one long
        // toast.
        if (jsonObj == null) {
            Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(jsonObj.optString("goodsName"))) {
            Toast.makeText(context, "商品名不能为空", Toast.LENGTH_LONG).show();
        } else if (jsonObj.optInt("cateId") <= 0) {
            Toast.makeText(context, "商品类目不能为空", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
}
