package com.elvonia.merchant.data;

import com.google.gson.annotations.SerializedName;

/**
 * H5
 */
public class H5s {
	/**
	 * 提现
	 */
	@SerializedName("getCash")
	public String mGetCash;
	/**
	 * 注册协议
	 */
	@SerializedName("registrationAgreement")
	public String mRegistrationAgreement;
}
