package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * 网络图像
 */
public class NetworkImage {
    /**
     * URL
     */
    @SerializedName("imageUrl")
    public String mImgUrl;
}
