/*
 * Runs one scan-and-look-up pass. On first creation it starts the external scanner, and the scan
 * result in onActivityResult becomes a one-page goods search for the user's store. onSucceed turns
 * the reply into a JSONObject and passes it to handleRequestSucceed, which opens the next screen
 * and closes this one. reqSearch marks the pending search so only its reply is handled, and code
 * keeps the scanned text for the add screen.
 */
package com.elvonia.merchant.business.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.GoodsList;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.merchant.request.RequestGoodsSearch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan to add goods: the bar code comes from the scanner program and is looked up by bn in the
 * current store. A found item opens as in keyword search; an unknown code opens add goods with it.
 */
public class ScanSearchActivity extends LKBaseActivity implements IRequestListener<Object> {
    private final static String TAG = "ScanSearchActivity";
    private static final int REQUEST_SCAN = 1;
    private RequestGoodsSearch reqSearch;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_layout);
        setTitle("扫码");
        // Skipped when the activity is recreated, so a restored screen waits for the pending scan
        // result and does not start a second scan.
        if (savedInstanceState == null) {
            Intent scan = new Intent("com.google.zxing.client.android.SCAN");
            startActivityForResult(scan, REQUEST_SCAN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SCAN) {
            return;
        }
        // A cancelled scan, missing data or empty scan text closes the screen without a search.
        if (resultCode != RESULT_OK || data == null
                || TextUtils.isEmpty(data.getStringExtra("SCAN_RESULT"))) {
            finish();
            return;
        }
        code = data.getStringExtra("SCAN_RESULT");
        RequestGoodsSearch.Input input = RequestGoodsSearch.getRawInput();
        input.mBn = code;
        input.mItemPerPage = 10;
        input.mPageNum = 1;
        // The store id is held as text and must parse as a decimal number here.
        input.mCvsId = Long.parseLong(UserInfoManager.instance().cvsId());
        reqSearch = new RequestGoodsSearch(input, this, GoodsList.class);
        showProgressDialog("正在查询...");
        sendJsonRequest(reqSearch, this);
    }

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        if (request == reqSearch) {
            dismissDialog();
            JSONArray specList = response.optJSONArray("specList");
            // Only the first match is used; a missing or empty specList leaves goods null, so the
            // scanned code goes to the add screen.
            JSONObject goods = specList == null ? null : specList.optJSONObject(0);
            Intent i;
            if (goods == null) {
                i = LKIntentFactory.geneAddGoodsBuilder().setBnCode(code).build();
            } else if (goods.optLong("goodsId") > 0) {
                i = LKIntentFactory.geneModifyGoodsBuilder().setGoods(goods).build();
            } else {
                i = LKIntentFactory.geneAddGoodsBuilder().setGoods(goods).build();
            }
            startActivity(i);
            finish();
        }
    }

    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        if (request == reqSearch) {
            dismissDialog();
            // After a failed search the screen stays open and no new scan starts.
            showToast(errorMsg);
        }
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj;
        try {
            // Gson writes the parsed GoodsList back to JSON text so the handler can read fields by
            // name.
            jsonObj = new JSONObject(new Gson().toJson(response));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "respose bad format: " + response.toString());
            return;
        }
        handleRequestSucceed(request, jsonObj);
    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        handleRequestFailed(request, errMsg);
    }
}
