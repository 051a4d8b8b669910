/*
 * GET request for the store configuration, sending the version number as the version query
 * parameter and setting retry to 10.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elvonia.merchant.data.StoreConfiguration;

public class RequestConfig extends BaseJsonGetRequest {
    public static class Input {
        public int mVersion;
    }

    public static Input getRawInput() {
        return new Input();
    }

    public RequestConfig(Input input, Context ctx, Class<StoreConfiguration> clazz) {
        super(ctx);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/config";
        retry = 10;
        // An int always gives a non-empty value, such as version=0, so this checkParam passes
        // whenever setParam has run. setParam must follow the url assignment.
        setParam("version=" + input.mVersion);
        setOutClass(clazz);
    }

    @Override
    public boolean checkParam() {
        boolean result = true;
        if (TextUtils.isEmpty(jsonObj.optString("version"))) {
            Toast.makeText(context, "请求参数：version 值不能为空", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }
}
