/*
 * Gson model that reads the "cateIds" array as Long values.
 */
package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分类ID列表
 */
public class CateIds {
	@SerializedName("cateIds")
	public List<Long> mIds;
}
