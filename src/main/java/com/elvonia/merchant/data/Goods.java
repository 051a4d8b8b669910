package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品详情
 *
 */
public class Goods extends GoodsSpec {
    /**
     * 商品id
     */
    @SerializedName("goodsId")
    public int mGoodsId;

    /**
     * 商品名
     */
    @SerializedName("goodsName")
    public String mGoodsName;

    /**
     * 多规格时的规格ID
     */
    @SerializedName("specId")
    public long mSpecId;

    /**
     * 多规格时的规格数组
     */
    @SerializedName("specList")
    public List<GoodsSpec> mSpecs;

    /**
     * 状态
     */
    @SerializedName("status")
    public String mStatus;

    /**
     * 是否标准商品
     */
    @SerializedName("isStandardGoods")
    public int mIsStandardGoods;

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
     * 产品所在店铺ID
     */
    @SerializedName("cvsId")
    public int mCvsId;

    /**
     * 商品图片
     */
    @SerializedName("imageUrls")
    public List<String> mImageUrls;
}
