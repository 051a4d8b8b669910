package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 商品规格
 *
 */
public class GoodsSpec {
    /**
     * 规格名
     */
    @SerializedName("specName")
    public String mSpecName;

    /**
     * 单位
     */
    @SerializedName("unit")
    public String mUnit;

    /**
     * 当前库存
     */
    @SerializedName("stockNum")
    public int mStockNum;

    /**
     * 当前价格
     */
    @SerializedName("price")
    public double mPrice;
}
