package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 城市信息
 *
 */
public class StoreCityInfo extends City {
    /**
     * 域名
     */
    @SerializedName("domain")
    public String mDomain;
    
    /**
     * 配送时长ID
     */
    @SerializedName("freight")
    public List<IdNamePair> mFreight;
    
    /**
     * 配送范围ID
     */
    @SerializedName("freightArea")
    public List<IdNamePair> mFreightArea;
}
