/*
 * Builds the store update post. The store id goes into the URL path, and the whole Input, meaning
 * the fields inherited from RequestAddStore.Input plus cvsId, is converted by JsonUtil into the
 * JSON held in jsonObj. The reply is read as HttpCode.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.util.JsonUtil;

import org.json.JSONObject;

public class RequestUpdateStore extends BaseJsonPostRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}

	public static class Input extends RequestAddStore.Input
	{
		@SerializedName("cvsId")
		public int mCvsId;
	}

	public RequestUpdateStore(Input input, Context context, Class<HttpCode> cls)
	{
		super(context);

		url = HostManager.lokouHost() + "/store-web/api/v1/store/"
				+ input.mCvsId;
		setOutClass(cls);
		setPutParam(input);
	}

	public void setPutParam(Input data)
	{
		try
		{
			// If conversion fails, the error is printed and jsonObj keeps its earlier value.
			String json = JsonUtil.Java2Json(data);
			jsonObj = new JSONObject(json);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
