/*
 * GET request for one store. The cvsId goes into the URL path rather than the query, and the reply
 * is parsed into Store.
 */
package com.elvonia.merchant.request;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.elvonia.merchant.data.Store;

public class RequestGetStore extends BaseJsonGetRequest {
    public static class Input {
        @SerializedName("cvsId")
        public long mCvsId;
    }

    /**
     * The id is stored only in the URL path, so the input is kept here for checkParam to read.
     */
    private Input mInput;

    public static Input getRawInput() {
        return new Input();
    }

    public RequestGetStore(Input input, Context ctx, Class<Store> clazz) {
        super(ctx);
        mInput = input;
        url = HostManager.lokouHost() + "/store-web/api/v1/store/" + input.mCvsId;
        setOutClass(clazz);
    }

    @Override
    public boolean checkParam() {
        boolean result = true;
        // An id left at the default 0, or any negative id, is rejected with a toast.
        if (mInput.mCvsId <= 0) {
            Toast.makeText(context, "请求参数：cvsId 值不能为空", Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }
}
