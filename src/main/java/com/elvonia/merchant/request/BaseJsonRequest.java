/*
 * Common base for the JSON requests: adds the current user token as header "t" when one exists and
 * routes URL encryption through DomainManager.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.text.TextUtils;

import com.elvonia.merchant.common.DomainManager;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.network.LKJsonRequest;

public class BaseJsonRequest extends LKJsonRequest {
    public BaseJsonRequest(Context context) {
        super(context);
        // The token is read once, when the request is constructed.
        if (!TextUtils.isEmpty(UserInfoManager.instance().token())) {
            headers.put("t", UserInfoManager.instance().token());
        }
    }

    @Override
    protected String encryptUrl(String p) {
        return DomainManager.instance().encryptUrl(p);
    }
    
}
