/*
 * Sends a goods edit as a post. The spec id from a Goods-based Input goes into the URL path, and a
 * BodyInput copied from the same Input is serialized with Gson into the JSON body. The reply is
 * read as HttpCode. checkParam only requires that the body exists.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.Goods;
import com.elvonia.merchant.data.HttpCode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************
 * 根据规格编号更新商品
 * ******************************************************************************
 */
public class RequestUpdateGoods extends BaseJsonPostRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}

	/**
	 * Input adds no members, so callers fill the inherited Goods fields that the constructor
	 * reads.
	 */
	public static class Input extends Goods
	{
	}

	private class UrlInput
	{
		@SerializedName("specId")
		public long mSpecId; // 规格编号
	}

	/**
	 * BodyInput fixes which fields enter the JSON body and under which keys; a Goods field that
	 * parseBodyInput does not copy is not sent.
	 */
	private class BodyInput
	{
		@SerializedName("cateId")
		public int mCateId; // 分类id
		@SerializedName("goodsName")
		public String mGoodsName; // 商品名称
		@SerializedName("imageUrls")
		public List<String> mImageUrls; // 图片地址列表
		@SerializedName("price")
		public double mPrice; // 售价
		@SerializedName("specName")
		public String mSpecName; // 规格名称
		@SerializedName("stockNum")
		public int mStockNum; // 库存数量
		@SerializedName("cvsId")
		public int mCvsId; // 门店编号
		@SerializedName("specId")
		public long mSpecId; // 规格编号
	}

	public RequestUpdateGoods(Input input, Context context,
			Class<HttpCode> cls)
	{
		super(context);
		// The spec id is appended to the path, so spec 1001 gives ".../store/goods/1001".
		// parseBodyInput also copies it into the body.
		url = HostManager.lokouHost() + "/store-web/api/v1/store/goods/"
				+ input.mSpecId;
		setOutClass(cls);
		try
		{
			String param = new Gson().toJson(parseBodyInput(input));
			setPostParam(new JSONObject(param));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private UrlInput parseUrlInput(Input input)
	{
		UrlInput urlIn = new UrlInput();
		urlIn.mSpecId = input.mSpecId;
		return urlIn;
	}

	private BodyInput parseBodyInput(Input input)
	{
		// The list of image URLs is assigned by reference, so the body shares the caller's list
		// until Gson serializes it in the constructor.
		BodyInput body = new BodyInput();
		body.mCateId = input.mCateId;
		body.mCvsId = input.mCvsId;
		body.mGoodsName = input.mGoodsName;
		body.mImageUrls = input.mImageUrls;
		body.mPrice = input.mPrice;
		body.mSpecName = input.mSpecName;
		body.mStockNum = input.mStockNum;
		body.mSpecId = input.mSpecId;
		return body;
	}

	@Override
	public boolean checkParam()
	{
		boolean isValid = false;

		if (jsonObj == null)
		{
			Toast.makeText(context, "请求参数不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}

}
