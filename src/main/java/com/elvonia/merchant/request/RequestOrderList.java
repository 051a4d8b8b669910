/*
 * Builds a GET request for a store's orders. The four numbers in an Input are joined, in a fixed
 * order, into a query string, and the reply is read as Orders. checkParam accepts every input.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.Orders;

public class RequestOrderList extends BaseJsonGetRequest
{
	public static Input getRawInput()
	{
		return new Input();
	}
	
	public static class Input
	{
		@SerializedName("cvsId")
		public int mCvsId;
		@SerializedName("status")
		public int mStatus;
		@SerializedName("pageNum")
		public int mPageNum; //页码
		@SerializedName("itemPerPage")
		public int mItemPerPage; //每页条数
	}

	public RequestOrderList(Input input, Context context, Class<Orders> cls) {
		super(context);
		url = HostManager.lokouHost() + "/store-web/api/v1/store/order";
		setOutClass(cls);
		setParam(generateParams(input));
	}
	
	/**
	 * Every field is an int, so each one is always written, zeros included. For example, cvsId 5,
	 * status 1, page 2 and 20 per page give "cvsId=5&status=1&pageNum=2&itemPerPage=20".
	 */
	private String generateParams(Input input)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("cvsId=" + input.mCvsId);
		sb.append("&status=" + input.mStatus);
		sb.append("&pageNum=" + input.mPageNum);
		sb.append("&itemPerPage=" + input.mItemPerPage);
		return sb.toString();
	}

	@Override
	public boolean checkParam() {
		return true;
	}
}
