package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品概要
 *
 */
public class BriefGood {
    /**
     * 商品名
     */
    @SerializedName("goodsName")
    public String mGoodsName;

    /**
     * BN
     */
    @SerializedName("bn")
    public String mBn;

    /**
     * 产品ID
     */
    @SerializedName("productId")
    public int mProductId;

    /**
     * 分类ID
     */
    @SerializedName("cateId")
    public int mCateId;

    /**
     * 商品图片
     */
    @SerializedName("imageUrls")
    public List<String> mImageUrls;
}
