/*
 * Builds a GET request for a store's goods and reads the reply as GoodsList. The Input fields
 * start at zero and are turned into a query string in which productId appears only when it is
 * positive. checkParam requires non-empty cvsId, pageSize and pageNum in jsonObj and shows a long
 * toast for the first one missing.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.GoodsList;

public class RequestShopList extends BaseJsonGetRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("cvsId")
		public int mCvsId = 0;
		@SerializedName("status")
		public int mStatus = 0;
		@SerializedName("cateId")
		public long mCateId = 0;
		@SerializedName("pageSize")
		public int mPageSize = 0;
		@SerializedName("pageNum")
		public int mPageNum = 0;
		@SerializedName("productId")
		public long mProductId = 0;
	}

	public RequestShopList(Input input, Context context,
			Class<GoodsList> cls) {
		super(context);
		url = HostManager.lokouHost() + "/store-web/api/v1/store/goods";
		setOutClass(cls);
		setParam(generateParams(input));
	}
	
	/**
	 * For example, cvsId 3, status 1, cateId 7, pageSize 10, pageNum 1 and productId 0 give
	 * "cvsId=3&status=1&cateId=7&pageSize=10&pageNum=1". With productId 42, "&productId=42" is
	 * appended.
	 */
	private String generateParams(Input input)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("cvsId=" + input.mCvsId);
		sb.append("&status=" + input.mStatus);
		sb.append("&cateId=" + input.mCateId);
		sb.append("&pageSize=" + input.mPageSize);
		sb.append("&pageNum=" + input.mPageNum);
		if (input.mProductId > 0)
		{
			sb.append("&productId=" + input.mProductId);
		}
		return sb.toString();
	}

	@Override
	public boolean checkParam()
	{
		boolean isValid = false;
		// 校验请求参数
		if (TextUtils.isEmpty(jsonObj.optString("cvsId")))
		{
			Toast.makeText(context, "请求参数：cvsId 值不能为空", Toast.LENGTH_LONG).show();
		}
		else if(TextUtils.isEmpty(jsonObj.optString("pageSize")))
		{
			Toast.makeText(context, "请求参数：pageSize 值不能为空", Toast.LENGTH_LONG).show();
		}
		else if(TextUtils.isEmpty(jsonObj.optString("pageNum")))
		{
			Toast.makeText(context, "请求参数：pageNum 值不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}
		return isValid;
	}

}
