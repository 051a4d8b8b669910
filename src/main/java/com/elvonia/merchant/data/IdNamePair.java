package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * ID、名字对
 */
public class IdNamePair {
    /**
     * ID
     */
    @SerializedName("id")
    public int mId;

    /**
     * 名字
     */
    @SerializedName("name")
    public String mName;
}
