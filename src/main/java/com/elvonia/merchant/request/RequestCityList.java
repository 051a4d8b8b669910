package com.elvonia.merchant.request;

import android.content.Context;

import com.elvonia.merchant.data.Cities;

public class RequestCityList extends BaseJsonGetRequest {
    /**
     * The clazz argument is never passed to setOutClass here.
     */
    public RequestCityList(Context ctx, Class<Cities> clazz) {
        super(ctx);
        url = HostManager.lokouHost() + "/store-web/api/v1/store/city/info";
    }
}
