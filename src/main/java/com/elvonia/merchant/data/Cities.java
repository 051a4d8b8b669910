/*
 * Gson model that reads the "cities" array as City objects.
 */
package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 城市
 */
public class Cities {
	@SerializedName("cities")
	public List<City> mCities;
}
