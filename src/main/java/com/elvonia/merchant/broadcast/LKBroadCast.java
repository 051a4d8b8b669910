/*
 * Holds the action strings for in-app broadcasts about goods and store updates.
 */
package com.elvonia.merchant.broadcast;

/**
 * 广播
 */
public class LKBroadCast {
	/* 商品有更新 */
	public final static String BROADCAST_GOODS_UPDATE = "com.elvonia.merchant.goods_update";
	
	public final static String BROADCAST_STORE_UPDATE = "com.elvonia.merchant.store_update";
    
}
