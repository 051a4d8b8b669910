/*
 * GET request with no parameters for city information, parsed into the Cities class, using the
 * inherited checkParam.
 */
package com.elvonia.merchant.request;

import android.content.Context;

import com.elvonia.merchant.data.Cities;

public class RequestCityList extends BaseJsonGetRequest {
    public RequestCityList(Context ctx, Class<Cities> clazz) {
        super(ctx);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/city/info";
        setOutClass(clazz);
    }
}
