package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 店铺
 */
public class Store {
    /**
     * 店铺ID
     */
    @SerializedName("cvsId")
    public long mCvsId;

    /**
     * 店铺名
     */
    @SerializedName("name")
    public String mName;

    /**
     * 店铺电话
     */
    @SerializedName("phone")
    public String mPhone;

    /**
     * 商圈
     */
    @SerializedName("businessDistrict")
    public String mBusinessDistrict;

    /**
     * 地址
     */
    @SerializedName("address")
    public String mAddress;

    /**
     * 图标URL
     */
    @SerializedName("imageUrl")
    public String mIconUrl;

    /**
     * 标签
     */
    @SerializedName("tags")
    public List<Integer> mTags;

    /**
     * 状态
     */
    @SerializedName("status")
    public int mStatus;
    
    /**
     * 关闭原因
     */
    @SerializedName("closeReason")
    public String mCloseReason;

    /**
     * 免邮标志
     */
    @SerializedName("isFreeShipping")
    public int mIsFreeShipping;
    
    /**
     * 包邮 price
     */
    @SerializedName("freeShippingPrice")
    public float mFreeShippingPrice;
    
    /**
     * 运费
     */
    @SerializedName("postage")
    public float mPostage;
    /**
     * 经度
     */
    @SerializedName("longitude")
    public double mLongitude;
    /**
     * 纬度
     */
    @SerializedName("latitude")
    public double mLatitude;
    /**
     * 配送时长ID
     */
    @SerializedName("freight")
    public int mFreight;
    /**
     * 配送范围ID
     */
    @SerializedName("freightArea")
    public int mFreightArea;
}
