/*
 * GET request that searches goods by bn or by goods name, one page at a time, and parses the reply
 * into GoodsList. checkParam requires at least one of bn and goodsName to be non-empty.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.GoodsList;

public class RequestGoodsSearch extends BaseJsonGetRequest {
    public static class Input {
        @SerializedName("bn")
        public String mBn = "";
        @SerializedName("goodsName")
        public String mGoodsName = "";
        @SerializedName("itemPerPage")
        public int mItemPerPage = 0;
        @SerializedName("pageNum")
        public int mPageNum = 0;
        @SerializedName("cvsId")
        public long mCvsId = 0;
    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestGoodsSearch(Input input, Context ctx, Class<GoodsList> clazz) {
        super(ctx);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/one";
        setParam(generateParams(input));
        setOutClass(clazz);
    }

    /**
     * Empty names are still written. For example, "goodsName=&itemPerPage=20&pageNum=1&bn=123" is
     * built, but setParam skips empty values, so only itemPerPage, pageNum and bn reach the URL
     * and jsonObj. cvsId is added only when it is positive.
     */
    private String generateParams(Input input) {
        StringBuilder sb = new StringBuilder();
        sb.append("goodsName=");
        sb.append(input.mGoodsName == null ? "" : input.mGoodsName);
        sb.append("&itemPerPage=");
        sb.append(input.mItemPerPage);
        sb.append("&pageNum=");
        sb.append(input.mPageNum);
        sb.append("&bn=");
        sb.append(input.mBn == null ? "" : input.mBn);
        if(input.mCvsId > 0){
        	sb.append("&cvsId=" + input.mCvsId);
        }
        return sb.toString();
    }

    @Override
    public boolean checkParam() {
        boolean result = true;
        // Reads jsonObj, where empty values were never stored, so a missing field and an empty one
        // both count as empty.
        if (TextUtils.isEmpty(jsonObj.optString("bn")) &&
                TextUtils.isEmpty(jsonObj.optString("goodsName"))) {
            Toast.makeText(context, "请求参数：bn和goodsName至少一个不能为空", Toast.LENGTH_LONG)
                    .show();
            result = false;
        }
        return result;
    }
}
