package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 订单列表
 */
public class Orders {
    /**
     * 订单总数
     */
    @SerializedName("orderCount")
    public int mOrderCount;

    /**
     * 订单
     */
    @SerializedName("orders")
    public List<Order> mOrders;
}
