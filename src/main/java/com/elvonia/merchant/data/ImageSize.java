package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 图像尺寸
 */
public class ImageSize {

    /**
     * 小图
     */
    @SerializedName("small")
    public String mSmall;

    /**
     * 中图
     */
    @SerializedName("middle")
    public String mMiddle;

    /**
     * 大图
     */
    @SerializedName("big")
    public String mBig;

    /**
     * 超大图
     */
    @SerializedName("bigger")
    public String mBigger;
}
