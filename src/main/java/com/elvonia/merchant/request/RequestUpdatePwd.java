/*
 * Builds the password change request. The old and new passwords are serialized with Gson into the
 * JSON post body, and the reply is read as HttpCode. checkParam rejects an absent body first, then
 * an empty old password, then an empty new one, each with a long toast, and returns true only when
 * all three checks pass.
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

public class RequestUpdatePwd extends BaseJsonPostRequest{
	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("oldPassword")
		public String mOldPassword;
		@SerializedName("password")
		public String mPassword;
	}

	public RequestUpdatePwd(Input input, Context context, Class<HttpCode> cls) {
		super(context);
		// These asserts take effect only when assertions are enabled on the runtime; otherwise
		// nothing is checked here.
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
		url = HostManager.lokouHost() + "/store-web/api/v1/store/merchant/password/update";
	}

	@Override
	public boolean checkParam() {
		boolean isValid = false;

		if (jsonObj == null)
		{
			Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(jsonObj.optString("oldPassword")))
		{
			Toast.makeText(context, "请求参数:oldPassword 不能为空", Toast.LENGTH_LONG).show();
		}
		else if (TextUtils.isEmpty(jsonObj.optString("password")))
		{
			Toast.makeText(context, "请求参数:password 不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}


		return isValid;
	}
}
