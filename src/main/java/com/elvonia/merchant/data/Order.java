package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 订单
 */
public class Order {
    /**
     * 订单主ID
     */
    @SerializedName("orderId")
    public long mOrderId;

    /**
     * 父订单号
     */
    @SerializedName("orderSnMain")
    public String mOrderSnMain;

    /**
     * 快递单号
     */
    @SerializedName("shippingNum")
    public String mShippingNum;

    /**
     * 订单状态
     */
    @SerializedName("status")
    public int mStatus;

    /**
     * 创建时间
     */
    @SerializedName("createdTime")
    public long mCreatedTime;
    
    /**
     *收货人
     */
    @SerializedName("buyerName")
    public String mBuyerName;
    
    /**
     * 电话
     */
    @SerializedName("phone")
    public String mPhone;
    
    /**
     * 地址
     */
    @SerializedName("address")
    public String mAddress;

    /**
     * 单品规格列表
     */
    @SerializedName("specs")
    public List<Spec> mSpecs;

    /**
     * 单品规格
     *
     */
    public static class Spec {
        /**
         * 商品名
         */
        @SerializedName("goodsName")
        public String mGoodsName;

        /**
         * 规格ID
         */
        @SerializedName("specId")
        public long mSpecId;

        /**
         * 规格名
         */
        @SerializedName("specName")
        public String mSpacName;

        /**
         * 商品图URL
         */
        @SerializedName("imageUrl")
        public String mImageUrl;

        /**
         * 商品数量
         */
        @SerializedName("quantity")
        public int mQuantitiy;
        /**
         * 商品价格
         */
        @SerializedName("price")
        public float mPrice;
    }
}
