/*
 * Screen for adding many goods at once. On open it fetches one page of up to 50 goods for the
 * current store, shows them in a list, and later sends the rows the user filled in as a single
 * batch upload. Both network calls report back to onSucceed and onFailed, which tell them apart by
 * comparing the request against the two stored request fields and clear that field once handled. A
 * successful upload broadcasts a goods-update action and closes the screen, and any failure shows
 * a toast and closes it too.
 */
package com.elvonia.merchant.business.goods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvonia.merchant.R;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.Goods;
import com.elvonia.merchant.data.GoodsList;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.request.RequestBatchAddGoods;
import com.elvonia.merchant.request.RequestBatchAddPut;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BatchAddGoodsActivity extends LKBaseActivity implements IRequestListener {

    private ListView listView;
    private String errorMsg;
    private AddGoodsListAdapter adapter;
    /**
     * Goods from the list response; the row maps in listItems are built from it index by index, so
     * both lists line up position for position.
     */
    private List<Goods> list;
    private List<Map<String, Object>> listItems;
    /**
     * Held only while the request is in flight; the callbacks compare against it by identity to
     * route a response, then set it to null.
     */
    private RequestBatchAddGoods batchAddGoodsList;
    private RequestBatchAddPut batchAddPut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchaddshop_layout);
        setTitle("批量添加商品");
        listView = (ListView) findViewById(R.id.listview);
        // The dialog stays up until the list request succeeds; on failure the activity finishes
        // instead.
        showProgressDialog("载入中......");

        getTitleBar().addRightViewItem(WidgetFactory.createMyTitleText(this, "确定"), null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Any exception while building or sending the batch, including one from
                        // the JSON conversion, is printed and no request is sent.
                        try {
                            List<Goods> array = adapter.getJson();
                            if (array != null) {
                                RequestBatchAddPut.Input params = RequestBatchAddPut
                                        .getRawInput();
                                // Goods and RequestBatchAddPut.InputGoods are separate types, so
                                // the list is serialized to JSON and parsed back as an InputGoods
                                // array; only fields whose JSON names match carry over.
                                String str = JsonUtil.Java2Json(array);
                                List<RequestBatchAddPut.InputGoods> inputGoods = Arrays
                                        .asList(JsonUtil
                                                .json2Java(str,
                                                        RequestBatchAddPut.InputGoods[].class));
                                params.mProductList = inputGoods;
                                batchAddPut = new RequestBatchAddPut(params,
                                        BatchAddGoodsActivity.this, HttpCode.class);
                                sendJsonRequest(batchAddPut, BatchAddGoodsActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                // Hides the soft keyboard whenever the scroll state changes. peekDecorView returns
                // null if the window has no decor view yet, and in that case nothing is done.
                View view = BatchAddGoodsActivity.this.getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) BatchAddGoodsActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        requestGoodsList();
    }

    public void requestGoodsList() {
        RequestBatchAddGoods.Input param = RequestBatchAddGoods.getRawInput();
        param.mCvsId = UserInfoManager.instance().cvsId();
        // Only page 1 with 50 items is requested; this screen never asks for further pages.
        param.mItemPerPage = "50";
        param.mPageNum = "1";
        batchAddGoodsList = new RequestBatchAddGoods(param, this, GoodsList.class);
        sendJsonRequest(batchAddGoodsList, this);

    }

    /**
     * Builds one map per goods entry for the adapter: the first image URL, or an empty string when
     * imageUrls is null or empty, then the name, an empty price, a stock of "99" and an unchecked
     * flag. For images [a, b] the image entry is a.
     */
    private List<Map<String, Object>> getListItems() {
        Goods goods;
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        List<String> imgs;
        for (int i = 0; i < list.size(); i++) {
            String image = "";
            goods = list.get(i);
            imgs = goods.mImageUrls;
            if (imgs != null && imgs.size() > 0) {
                image = imgs.get(0);
            }
            map = new HashMap<String, Object>();
            map.put("image", image);
            map.put("goodsName", goods.mGoodsName);
            map.put("price", "");
            map.put("stockNum", "99");
            map.put("check", false);
            listItems.add(map);
        }
        return listItems;
    }

    @Override
    public void onSucceed(BaseRequest request, Object res) {

        if (request == batchAddGoodsList) {
            batchAddGoodsList = null;
            GoodsList response = (GoodsList) res;
            list = response.mGoods;
            listItems = getListItems();
            // The adapter gets both the row maps and the goods list; the upload later reads the
            // rows back through adapter.getJson.
            adapter = new AddGoodsListAdapter(this, listItems, list);
            listView.setAdapter(adapter);
            dismissDialog();
        } else if (request == batchAddPut) {
            batchAddPut = null;
            showShortToast("添加成功");
            // Screens registered for this action, such as the keyword search, reload their results
            // when it arrives.
            this.sendBroadcast(new Intent(LKBroadCast.BROADCAST_GOODS_UPDATE));
            finish();
        }

    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        if (request == batchAddGoodsList) {
            batchAddGoodsList = null;
            // A null or empty server message is replaced by a generic server-error text.
            errorMsg = TextUtils.isEmpty(errMsg) ? "服务器出错" : errMsg;
            showShortToast(errorMsg);
            finish();
        } else if (request == batchAddPut) {
            batchAddPut = null;
            errorMsg = TextUtils.isEmpty(errMsg) ? "服务器出错" : errMsg;
            showShortToast(errorMsg);
            finish();
        }

    }

}
