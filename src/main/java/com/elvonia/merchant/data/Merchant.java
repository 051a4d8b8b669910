package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 商家信息
 */
public class Merchant {
    /**
     * 商家ID
     */
    @SerializedName("merchantId")
    public long mMerchantId;
    
    /**
     * 商家电话
     */
    @SerializedName("phone")
    public String mPhone;

    /**
     * 商家姓名
     */
    @SerializedName("name")
    public String mName;
    
    /**
     * 身份证号码
     */
    @SerializedName("idCardNo")
    public String mIdCardNo;
    
    /**
     * 城市ID
     */
    @SerializedName("cityId")
    public long mCityId;
}
