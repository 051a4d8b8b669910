package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 接口错误码
 */
public class HttpCode {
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
}
