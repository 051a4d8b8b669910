package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 返回验证码结果
 */
public class VerificationCodeResult {
    /**
     * 结果
     */
    @SerializedName("code")
    public int mHttpCode;
    
    /**
     * 描述
     */
    @SerializedName("description")
    public String mDescription;

    /**
     * 商家Id
     */
    @SerializedName("merchantId")
    public int mMerchantId;

    /**
     * token
     */
    @SerializedName("token")
    public String mToken;
}
