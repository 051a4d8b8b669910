/*
 * PUT request that creates several goods at once. Input wraps a productList of InputGoods, which
 * Gson serializes into the JSON body under the SerializedName keys, and the reply is parsed into
 * HttpCode. checkParam accepts any body.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.GoodsSpec;
import com.elvonia.merchant.data.HttpCode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBatchAddPut extends BaseJsonPutRequest {
    /**
     * Uses the same keys as the single-goods add. Int fields the caller leaves unset are sent as
     * 0, and null fields are left out.
     */
    public static class InputGoods {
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

    public static class Input {
        @SerializedName("productList")
        public List<InputGoods> mProductList;
    }

    public static Input getRawInput() {
        return new Input();
    }

    /**
     * Unlike the single add, this constructor has no asserts. A JSONException from re-parsing
     * Gson's output is only printed, which leaves the body unset by this constructor.
     */
    public RequestBatchAddPut(Input input, Context ctx, Class<HttpCode> clazz) {
        super(ctx);
        try {
            setPostParam(new JSONObject(new Gson().toJson(input)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setOutClass(clazz);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/createMultiGoods";
    }

    @Override
    public boolean checkParam() {
        return true;
    }

}
