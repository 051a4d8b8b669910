/*
 * Builds the merchant registration request through the PUT base class. Phone, password,
 * verification code and city id are serialized with Gson into a JSON body, and the reply is read
 * as HttpCode. checkParam rejects an absent body, then an empty verification code, phone or
 * password, in that order, each with a long toast. City id is not checked.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestRegistMerchant extends BaseJsonPutRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}
	public static class Input
	{
		@SerializedName("phone")
		public String mPhone;
		@SerializedName("password")
		public String mPassword;
		@SerializedName("verificationCode")
		public String mCode;
		@SerializedName("cityId")
		public String mCityId;
	}

	public RequestRegistMerchant(Input input, Context context, Class<HttpCode> cls) 
	{
		super(context);

		assert (input != null);
		assert (context != null);
		assert (cls != null);
		setOutClass(cls);
		try
		{
			// A JSONException while rebuilding the Gson string as a JSONObject is only printed,
			// and the URL is still set below.
			String param = new Gson().toJson(input);
			setPostParam(new JSONObject(param));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant";
	}

	@Override
	public boolean checkParam()
	{
		boolean isValid = false;

		if (jsonObj == null)
		{
			Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(jsonObj.optString("verificationCode")))
		{
			Toast.makeText(context, "请求参数：verificationCode 值不能为空", Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(jsonObj.optString("phone")))
		{
			Toast.makeText(context, "请求参数：phone 值不能为空", Toast.LENGTH_LONG).show();
		}
		else if(TextUtils.isEmpty(jsonObj.optString("password")))
		{
			Toast.makeText(context, "请求参数：password 值不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}

}
