/*
 * Builds the merchant login request. The phone and password in an Input are serialized with Gson
 * into a JSON object, which becomes the post body, and the reply is read as BoundStatus.
 * checkParam shows a long toast naming the first problem and returns false when the body is absent
 * or when phone or password is empty.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.BoundStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogin extends BaseJsonPostRequest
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
	}

	public RequestLogin(Input input, Context context, Class<BoundStatus> cls) {
		super(context);
		assert (input != null);
		assert (cls != null);
		setOutClass(cls);
		try
		{
			// If the Gson string cannot be rebuilt as a JSONObject, the error is only printed, and
			// construction goes on to set the URL.
			String param = new Gson().toJson(input);
			setPostParam(new JSONObject(param));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/login";
	}

	@Override
	public boolean checkParam() {
		boolean isValid = false;
		if (jsonObj == null)
		{
			Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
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
