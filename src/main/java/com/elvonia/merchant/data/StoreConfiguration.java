package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 含所有城市的配置，以版本管理
 */
public class StoreConfiguration {
    /**
     * 版本
     */
    @SerializedName("version")
    public int mVersion;

    /**
     * iOS版本
     */
    @SerializedName("iosVersion")
    public String mIosVersion;

    /**
     * Android版本
     */
    @SerializedName("androidVersion")
    public String mAndroidVersion;

    /**
     * 图片大小
     */
    @SerializedName("imageSize")
    public ImageSize mImageSize;

    /**
     * 城市
     */
    @SerializedName("cities")
    public List<StoreCityInfo> mCities;

    /**
     * 标签
     */
    @SerializedName("tags")
    public List<IdNamePair> mTags;

    /**
     * 分类
     */
    @SerializedName("cates")
    public List<IdNamePair> mCates;

    /**
     * 商品状态
     */
    @SerializedName("goodsStatus")
    public List<IdNamePair> mGoodsStatus;

    /**
     * H5页面
     */
    @SerializedName("h5s")
    public H5s mH5s;

}
