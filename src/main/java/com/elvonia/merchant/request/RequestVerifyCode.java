/*
 * Builds a GET request to the merchant vericode endpoint. It sends a phone number and an int
 * checkPhoneExist flag as a query string and reads the reply as HttpCode. checkParam rejects, with
 * a long toast, a jsonObj whose phone is empty.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;

public class RequestVerifyCode extends BaseJsonGetRequest{

	public static Input getRawInput()
	{
		return new Input();
	}

	public static class Input
	{
		@SerializedName("phone")
		public String mPhone;
		@SerializedName("checkPhoneExist")
		public int mCheckPhoneExist;
	}

	public RequestVerifyCode(Input input, Context context, Class<HttpCode> cls) {
		super(context);
		url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/vericode";
		setParam(generateParams(input));
		setOutClass(cls);
	}
	
	/**
	 * The phone is concatenated as is, so a null phone becomes "phone=null". Phone "123" with flag
	 * 1 gives "phone=123&checkPhoneExist=1".
	 */
	private String generateParams(Input input)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("phone=" + input.mPhone);
		sb.append("&checkPhoneExist=" + input.mCheckPhoneExist);
		return sb.toString();
	}

	@Override
	public boolean checkParam() {
		boolean isValid = false;

		if (TextUtils.isEmpty(jsonObj.optString("phone")))
		{
			Toast.makeText(context, "请求参数：phone 值不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}


		return isValid;
	}

}
