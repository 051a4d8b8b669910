package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 城市
 */
public class City {
    /**
     * 城市ID
     */
    @SerializedName("id")
    public long mId;
    
    /**
     * 城市拼音
     */
    @SerializedName("enName")
    public String mEnName;

    /**
     * 城市名
     */
    @SerializedName("name")
    public String mName;

    /**
     * 省份名
     */
    @SerializedName("provinceName")
    public String mProvinceName;
}
