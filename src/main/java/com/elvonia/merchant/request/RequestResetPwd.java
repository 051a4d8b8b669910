/*
 * Builds the password reset request. An Input holding only the new password is serialized with
 * Gson into the JSON post body, and the reply is read as HttpCode. checkParam passes only when
 * that body exists and its password is non-empty; otherwise it shows a long toast.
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

public class RequestResetPwd extends BaseJsonPostRequest
{
	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("password")
		public String mPassword;
	}

	public RequestResetPwd(Input input, Context context, Class<HttpCode> cls) {
		super(context);
		
		assert (input != null);
		assert (context != null);
		assert (cls != null);
		
		try
		{
			String param = new Gson().toJson(input);
			setPostParam(new JSONObject(param));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		setOutClass(cls);
		
		url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/password/reset";
	}

	@Override
	public boolean checkParam() {
		boolean isValid = false;

		if (jsonObj == null)
		{
			Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(jsonObj.optString("password")))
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
