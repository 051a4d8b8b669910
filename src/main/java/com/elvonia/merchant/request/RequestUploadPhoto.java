/*
 * Builds an image upload through the upload base class. The image type and the file are passed as
 * key/value pairs, a token from UserInfoManager is added as a header, and the reply is read as
 * NetworkImage. checkParam requires both keys, and getImgPath returns the stored file value.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.NetworkImage;

/********************************************************************************
 * 更新商品图片
 * ******************************************************************************
 */

public class RequestUploadPhoto extends BaseUploadRequest
{

	public static Input getRawInput()
	{
		return new Input();
	}

	public static class Input
	{
		@SerializedName("imageType")
		public int mImageType;
		@SerializedName("file")
		public String mFile;
	}

	public RequestUploadPhoto(Input input, Context context,
			Class<NetworkImage> cls)
	{
		super(context);

		assert (input != null);
		assert (context != null);
		assert (cls != null);

		setPostParam(parseParams(input));

		setOutClass(cls);

		url = HostManager.lokouHost() + "/store-web/api/v1/store/picture";

		headers.put("token", UserInfoManager.instance().token());
	}

	/**
	 * Each inner array is one key/value pair, and the int image type is turned into text, so type
	 * 2 becomes "2".
	 */
	private String[][] parseParams(Input input)
	{
		return new String[][] {
				{ "imageType", input.mImageType + "" },
				{ "file", input.mFile } };
	}

	@Override
	public boolean checkParam()
	{
		boolean isValid = false;

		// Only the presence of each key is tested, not whether its value is empty.
		if (!param.containsKey("imageType"))
		{
			Toast.makeText(context, "请求参数:imageType 不能为空", Toast.LENGTH_LONG)
					.show();
		}
		else if (!param.containsKey("file"))
		{
			Toast.makeText(context, "请求参数:file 不能为空", Toast.LENGTH_LONG).show();
		}
		else
		{
			isValid = true;
		}
		
		return isValid;
	}

	public String getImgPath()
	{

		return param.get("file");
	}
}
