/*
 * GET request for one page of recommended products for a store, sent as cvsId, itemPerPage and
 * pageNum query parameters and parsed into GoodsList.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.GoodsList;

public class RequestBatchAddGoods extends BaseJsonGetRequest {
    public static class Input {
        @SerializedName("cvsId")
        public String mCvsId;
        @SerializedName("itemPerPage")
        public String mItemPerPage;
        @SerializedName("pageNum")
        public String mPageNum;
    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestBatchAddGoods(Input input, Context ctx, Class<GoodsList> clazz) {
        super(ctx);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/getRecommendProduct";
        setOutClass(clazz);
        setParam(generateParams(input));
    }

    /**
     * A null field is concatenated as the text "null", and a value containing & or = is split
     * apart by setParam.
     */
    private String generateParams(Input input) {
        return "cvsId=" + input.mCvsId + "&itemPerPage=" + input.mItemPerPage +
                "&pageNum=" + input.mPageNum;
    }

    @Override
    public boolean checkParam() {
        // Accepts every input.
        return true;
    }
}
