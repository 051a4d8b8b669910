package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 绑定状态
 */
public class BoundStatus {
    /**
     * 错误码
     */
    @SerializedName("code")
    public int mCode;

    /**
     * 错误描述
     */
    @SerializedName("desc")
    public String mDescription;

    /**
     * token
     */
    @SerializedName("token")
    public String mToken;

    /**
     * merchant
     */
    @SerializedName("merchant")
    public Merchant mMerchant;

    /**
     * 商店
     */
    @SerializedName("stores")
    public List<Store> mStores;
}
