/*
 * Builds a GET request whose only query parameter is the store id and reads the reply as CateIds.
 * checkParam fails with a long toast when jsonObj has no non-empty cvsId.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.CateIds;

/*
 * 获取某个门店 分类id列表
 */
public class RequestStoreCategory extends BaseJsonGetRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("cvsId")
		public int mCvsId = 0;
	}

	public RequestStoreCategory(Input input, Context context,
			Class<CateIds> cls) {
		super(context);
		url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/cate";
		setOutClass(cls);
		setParam(generateParams(input));
	}
	
	/**
	 * mCvsId is an int that defaults to 0, so the query is never empty: an unset input gives
	 * "cvsId=0".
	 */
	private String generateParams(Input input)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("cvsId=" + input.mCvsId);
		return sb.toString();
	}

	@Override
	public boolean checkParam() {
		boolean isValid = false;

		if (TextUtils.isEmpty(jsonObj.optString("cvsId")))
		{
			Toast.makeText(context, "请求参数：cvsId 值不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}

}
