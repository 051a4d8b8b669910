package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品列表
 */
public class GoodsList {
    /**
     * 商品总数
     */
    @SerializedName("goodsCount")
    public int mGoodsCount;

    /**
     * 商品
     */
    @SerializedName("specList")
    public List<Goods> mGoods;
}
