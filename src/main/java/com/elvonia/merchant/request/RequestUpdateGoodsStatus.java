/*
 * Builds the post that changes a goods item's status. The spec id goes into the URL path, and the
 * whole Input, spec id and status both, is serialized with Gson into the JSON body. The reply is
 * read as HttpCode. checkParam accepts every input, so no field is checked before sending.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.HttpCode;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************
 * 更改商品上下架状态
 * ******************************************************************************
 */
public class RequestUpdateGoodsStatus extends BaseJsonPostRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("specId")
		public long mSpecId;	// 规格编号
		@SerializedName("status")
		public int mStatus;		//状态
	}

	public RequestUpdateGoodsStatus(Input input, Context context,
			Class<HttpCode> cls) 
	{
		super(context);
		// For spec 1001, the URL ends in "/store/goods/1001/status".
		url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/" + input.mSpecId + "/status";
		setOutClass(cls);
		try
		{
			String param = new Gson().toJson(input);
			setPostParam(new JSONObject(param));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean checkParam() 
	{
		return true;
	}

}
