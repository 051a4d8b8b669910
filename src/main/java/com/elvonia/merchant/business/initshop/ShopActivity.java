/*
 * Lets a merchant either create a store or edit the cached one, and the launch intent's schema
 * decides which mode applies. In edit mode the form is filled from the store JSON cached in
 * UserInfoManager. Tags, delivery range and delivery fee are picked on separate pages opened for a
 * result, and the results are kept in fields. The logo is uploaded as soon as it has been picked
 * and cropped. Submit runs checkValid and then sends a create or an update; the replies pass
 * through onSucceed/onFailed, which turn them into JSON and route them by which request field they
 * match.
 */
package com.elvonia.merchant.business.initshop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.BaseImagePickCropActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.Data_Common_Map;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.data.NetworkImage;
import com.elvonia.merchant.data.Store;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.intent.ShopTagsIntentBuilder;
import com.elvonia.merchant.request.RequestAddStore;
import com.elvonia.merchant.request.RequestGetStore;
import com.elvonia.merchant.request.RequestUpdateStore;
import com.elvonia.merchant.request.RequestUploadPhoto;
import com.elvonia.merchant.widget.LKNetworkImageView;
import com.elvonia.merchant.widget.SimpleTextItem;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own request listener for the upload, create and
 * update requests; the handlers tell these apart only by comparing the request with the fields
 * below.
 */
public class ShopActivity extends BaseImagePickCropActivity implements View.OnClickListener, IRequestListener<Object> {
    private static final String TAG = "ShopActivity";
    // 异步请求
    private RequestUploadPhoto reqUploadLogo;
    private RequestAddStore reqCreateStore;
    private RequestUpdateStore reqUpdateShop;
    private RequestGetStore reqGetShop; // 请求得到最新的店铺信息

    private ViewGroup contIcon;
    private LKNetworkImageView imgLogo;
    private SimpleTextItem itemName;
    private SimpleTextItem itemPhone;
    private SimpleTextItem itemTag;
    private SimpleTextItem itemAddr;
    private SimpleTextItem itemRegion;
    private SimpleTextItem itemDistance;
    private SimpleTextItem itemFreeSend;
    private Button btnSubmit;

    /**
     * Set once in onCreate from the launch intent; submit uses it to choose update or create.
     */
    private boolean isModify; // 是否为更新信息
    /*
     * 创建店铺参数
     */
    private String logoUrl;

    /**
     * The three codes only need to differ, so that onActivityResult can tell which picker page
     * answered.
     */
    private int REQUESTCODE_TAGS = 32;
    private int REQUESTCODE_DELIVERY_RANGE = 64;
    private int REQUESTCODE_DELIVERY_MONEY = 128;

    /**
     * Holds whole tag objects with id and name, not just ids; genePostData pulls the ids out when
     * building the request.
     */
    private JSONArray selectedTags = new JSONArray();
    /**
     * Stays null until a range is chosen or matched from the cache, and checkValid refuses null.
     */
    private Data_Common_Map selectedDelivery;
    /**
     * Zero or less means no delivery method; getSendTypeName returns null for such values and
     * checkValid rejects them.
     */
    private int sendType; // 配送方式
    /**
     * Both amounts must be at least 0.01 to pass checkValid.
     */
    private double selectedMoney;
    private double selectedLeastMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addshop_layout);

        contIcon = (ViewGroup) findViewById(R.id.cont_shop_icon);
        imgLogo = (LKNetworkImageView) findViewById(R.id.img_shop);

        itemName = (SimpleTextItem) findViewById(R.id.item_shop_name);
        itemPhone = (SimpleTextItem) findViewById(R.id.item_shop_phone);

        itemTag = (SimpleTextItem) findViewById(R.id.item_shop_tag);
        itemAddr = (SimpleTextItem) findViewById(R.id.item_shop_addr);
        itemRegion = (SimpleTextItem) findViewById(R.id.item_shop_region);
        itemDistance = (SimpleTextItem) findViewById(R.id.item_shop_distance);
        itemFreeSend = (SimpleTextItem) findViewById(R.id.item_shop_freesend);

        btnSubmit = (Button) findViewById(R.id.btn_done);

        btnSubmit.setOnClickListener(this);
        contIcon.setOnClickListener(this);
        itemTag.setOnClickListener(this);
        itemDistance.setOnClickListener(this);
        itemFreeSend.setOnClickListener(this);

        // Create mode is the default, with the phone taken from the logged-in user; edit mode
        // replaces both below.
        setTitle("创建店铺");
        itemPhone.setInput(UserInfoManager.instance().phone());

        // Edit mode hides both step indicators, since they only guide a first-time setup.
        isModify = LKIntentFactory.geneModifyShopBuilder().sameSchema(getIntent());
        if (isModify) {
            setTitle("修改店铺");
            findViewById(R.id.cont_step_image).setVisibility(View.GONE);
            findViewById(R.id.cont_step_text).setVisibility(View.GONE);
            initInfo();
        }
    }

    /**
     * Fills every form field and selection field from the cached store JSON so that an unchanged
     * form can be submitted again.
     */
    private void initInfo() {
        JSONObject shop = UserInfoManager.instance().store();
        itemName.setInput(shop.optString("name"));
        itemPhone.setInput(shop.optString("phone"));
        logoUrl = shop.optString("imageUrl");
        imgLogo.setUrl(logoUrl);

        // init tags
        JSONArray arrAllTags = ConfigHelper.tags();
        // The store keeps only tag ids, so names come from matching each id against the configured
        // tag list; ids with no match are dropped without notice.
        JSONArray arrTagIds = shop.optJSONArray("tags"); // id list

        // Returning here leaves address, region, range and fee empty, which checkValid will then
        // reject.
        if (arrAllTags == null || arrTagIds == null) {
            showToast("获取标签信息出错");
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrTagIds.length(); i++) {
            String id = arrTagIds.optString(i);
            for (int j = 0; j < arrAllTags.length(); j++) {
                JSONObject tag = arrAllTags.optJSONObject(j);
                if (id.equals(tag.optString("id"))) {
                    selectedTags.put(tag);
                    sb.append(tag.optString("name") + "、");
                    break;
                }
            }
        }
        // Strips the last separator, so tags A and B give "A、B、" and then "A、B".
        if (sb.lastIndexOf("、") > 0) {
            sb.deleteCharAt(sb.lastIndexOf("、"));
        }
        itemTag.setSubTitle(sb.toString());
        itemAddr.setInput(shop.optString("address"));
        itemRegion.setInput(shop.optString("businessDistrict"));

        // 小区或商圈范围
        int deliveryArea = shop.optInt("freightArea");
        List<Data_Common_Map> list = null;
        JSONArray cities = ConfigHelper.citys();
        String id = UserInfoManager.instance().cityId();
        for (int i = 0; i < cities.length(); i++) {
            if (id.equals(cities.optJSONObject(i).optString("id"))) {
                Data_Common_Map[] arr = JsonUtil.json2Java(cities.optJSONObject(i).optJSONArray("freightArea")
                        .toString(), Data_Common_Map[].class);
                list = Arrays.asList(arr);
                break;
            }
        }

        if (list != null) {
            for (Data_Common_Map map : list) {
                if (deliveryArea == map.id) {
                    selectedDelivery = map;
                    break;
                }
            }
        }
        if (selectedDelivery != null) {
            itemDistance.setSubTitle(selectedDelivery.name);
        }

        // 配送方式
        sendType = shop.optInt("freight");
        String sendTypeName = getSendTypeName(sendType);
        selectedMoney = shop.optDouble("postage");
        selectedLeastMoney = shop.optDouble("freeShippingPrice");
        if (!TextUtils.isEmpty(sendTypeName)) {
            StringBuilder str = new StringBuilder();
            str.append(sendTypeName);
            str.append("邮费:");
            str.append(selectedMoney);
            str.append("元,");
            str.append("满");
            str.append(selectedLeastMoney);
            str.append("包邮");
            itemFreeSend.setSubTitle(str.toString());
        }

    }

    /**
     * Maps a delivery method id to its display name from the current city's freight options; it
     * returns null for ids of zero or less, for an unknown city or when no option matches, and
     * callers then leave the subtitle empty.
     */
    private String getSendTypeName(int type) {
        if (type > 0) {
            // 配送方式选项
            String name = null;
            List<Data_Common_Map> list = null;
            JSONArray cities = ConfigHelper.citys();
            String id = UserInfoManager.instance().cityId();
            for (int i = 0; i < cities.length(); i++) {
                if (id.equals(cities.optJSONObject(i).optString("id"))) {
                    Data_Common_Map[] arr = JsonUtil.json2Java(cities.optJSONObject(i).optJSONArray("freight")
                            .toString(), Data_Common_Map[].class);
                    list = Arrays.asList(arr);
                    break;
                }
            }

            if (type > 0 && list != null) {
                for (Data_Common_Map map : list) {
                    if (map.id == type) {
                        name = map.name;
                        break;
                    }
                }
            }
            return name;
        }
        return null;
    }

    /**
     * Clicks are routed by view identity; every picker page gets the current selection and reports
     * back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            if (isModify) {
                requestUpdateStore();
            } else {
                requestCreateStore();
            }
        } else if (v == contIcon) {
            pickAndCropImage(1);
        } else if (v == itemTag) {
            ShopTagsIntentBuilder builder = LKIntentFactory.geneShopTagsBuilder();
            // Only a non-empty selection is passed, so that the tag page can mark it as
            // preselected.
            if (selectedTags != null && selectedTags.length() > 0) {
                builder.setTags(selectedTags);
            }
            Intent intent = builder.build();
            startActivityForResult(intent, REQUESTCODE_TAGS);
        } else if (v == itemDistance) {
            Intent intent = LKIntentFactory.geneDeliveryTypeBuilder().setType(selectedDelivery).build();
            startActivityForResult(intent, REQUESTCODE_DELIVERY_RANGE);
        } else if (v == itemFreeSend) {
            Intent intent = LKIntentFactory.geneDeliveryMoneyIntentBuilder().setSendType(sendType)
                    .setMoney(selectedMoney).setLeastMoney(selectedLeastMoney).build();
            startActivityForResult(intent, REQUESTCODE_DELIVERY_MONEY);
        }
    }

    // 各选择页面回传数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker pages leave the current selections unchanged.
        if (resultCode == RESULT_OK) {
            // The tag page returns each tag as a JSON string; the selection is replaced as a
            // whole, and strings that fail to parse are skipped.
            if (requestCode == REQUESTCODE_TAGS) {
                selectedTags = new JSONArray();
                JSONObject json;
                StringBuilder sb = new StringBuilder();
                ArrayList<String> tags = data.getStringArrayListExtra("tags");
                for (String obj : tags) {
                    try {
                        json = new JSONObject(obj);
                        selectedTags.put(json);
                        sb.append(json.get("name") + "、");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (sb.lastIndexOf("、") >= 0) {
                    sb.deleteCharAt(sb.lastIndexOf("、"));
                }
                itemTag.setSubTitle(sb.toString());
            } else if (requestCode == REQUESTCODE_DELIVERY_RANGE) { // 配送范围
                // The range page returns a serialized option object, which replaces the previous
                // selection.
                selectedDelivery = (Data_Common_Map) data.getSerializableExtra("distance");
                itemDistance.setSubTitle(selectedDelivery.name);
            } else if (requestCode == REQUESTCODE_DELIVERY_MONEY) {
                // The fallback values, type -1 and amounts 0, would all fail checkValid if the
                // extras were missing.
                sendType = data.getIntExtra("type", -1);
                selectedMoney = data.getDoubleExtra("money", 0);
                selectedLeastMoney = data.getDoubleExtra("leastmoney", 0);

                // Two fixed decimals, so money 5 and threshold 50 show as "5.00" and "50.00".
                DecimalFormat formator = new DecimalFormat("0.00");
                String sendTypeName = getSendTypeName(sendType);
                if (!TextUtils.isEmpty(sendTypeName)) {
                    String moneyText = formator.format(selectedMoney);
                    String leastMoneyText = formator.format(selectedLeastMoney);
                    String result = sendTypeName + "," + "邮费:" + moneyText + "元," + "满" + leastMoneyText + "包邮";
                    itemFreeSend.setSubTitle(result);
                }
            }
        }
    }

    /**
     * The base class calls this once the picked image has been cropped; the upload starts at once,
     * so logoUrl always reflects the last upload that succeeded.
     */
    @Override
    protected void onImagePrepared(String path) {
        requestUploadLogo(path);
    }

    /**
     * Cancelling the previous upload means only the newest upload's reply can match reqUploadLogo.
     */
    private void requestUploadLogo(String path) {
        if (reqUploadLogo != null) {
            reqUploadLogo.cancel();
        }
        RequestUploadPhoto.Input input = RequestUploadPhoto.getRawInput();
        input.mImageType = 0;
        input.mFile = path;
        reqUploadLogo = new RequestUploadPhoto(input, this, NetworkImage.class);
        showProgressDialog("正在上传图片...");
        sendUploadRequest(reqUploadLogo, this);
    }

    /**
     * Runs after an update succeeds to fetch the fresh store; it uses its own listener, so its
     * replies bypass handleRequestSucceed and handleRequestFailed.
     */
    private void requestGetStore() {
        if (reqGetShop != null) {
            reqGetShop.cancel();
        }
        RequestGetStore.Input params = RequestGetStore.getRawInput();
        // 获取最新的店铺信息采用提前得到的id
        params.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());

        reqGetShop = new RequestGetStore(params, this, Store.class);

        showProgressDialog("正在更新店铺...");
        HttpService.instance().sendJsonRequest(reqGetShop, new IRequestListener<Store>() {

            @Override
            public void onSucceed(BaseRequest request, Store res) {
                // A Gson round trip turns the typed Store into the JSON form that UserInfoManager
                // caches.
                JSONObject response = null;
                try {
                    response =  new JSONObject(new Gson().toJson(res));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cache is replaced with a one-store list and a count of 1.
                UserInfoManager.instance().updateStoreNum(1);
                JSONArray stores = new JSONArray();
                stores.put(response);
                UserInfoManager.instance().updateStores(stores);
                reqGetShop = null;
                dismissDialog();
                if (ShopActivity.this != null) {
                    // The broadcast lets other screens reload the store before this one closes.
                    sendBroadcast(new Intent(LKBroadCast.BROADCAST_STORE_UPDATE));
                    showToast("修改成功");
                    finish();
                }
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errorMsg) {
                reqGetShop = null;
                dismissDialog();
                showToast("无法更新店铺信息，需要重新登录");
                UserInfoManager.instance().clearInfo();
                Intent i = LKIntentFactory.geneLoginBuilder().build();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }

        });

    }

    /**
     * The pending create is cancelled before validation, so even a rejected submit drops an
     * earlier request.
     */
    private void requestCreateStore() {
        if (reqCreateStore != null) {
            reqCreateStore.cancel();
        }
        if (checkValid()) {
            RequestAddStore.Input params = genePostData();
            reqCreateStore = new RequestAddStore(params, this, Store.class);
            showProgressDialog("正在创建店铺...");
            sendJsonRequest(reqCreateStore, this);
        }
    }

    private void requestUpdateStore() {
        if (reqUpdateShop != null) {
            reqUpdateShop.cancel();
        }
        if (checkValid()) {
            RequestUpdateStore.Input params = geneUpdatePostData();
            // Unlike create, the update reply is read as HttpCode; its content is not used,
            // because success leads to a refetch.
            reqUpdateShop = new RequestUpdateStore(params, this, HttpCode.class);
            showProgressDialog("正在发送...");
            sendJsonRequest(reqUpdateShop, this);
        }
    }

    /**
     * The checks run in a fixed order and the toast names only the first failure; only the name is
     * trimmed before its empty check.
     */
    private boolean checkValid() {
        if (TextUtils.isEmpty(logoUrl)) {
            showToast("商户图标不能为空");
            return false;
        } else if (TextUtils.isEmpty(itemName.getInput().trim())) {
            showToast("店铺名不能为空");
            return false;
        } else if (TextUtils.isEmpty(itemPhone.getInput())) {
            showToast("电话号码不能为空");
            return false;
        } else if (selectedTags.length() == 0) {
            showToast("请选择标签");
            return false;
        } else if (TextUtils.isEmpty(itemAddr.getInput())) {
            showToast("请输入详细地址");
            return false;
        } else if (TextUtils.isEmpty(itemRegion.getInput())) {
            showToast("小区或商圈不能为空");
            return false;
        } else if (selectedDelivery == null) {
            showToast("请选择配送范围");
            return false;
        } else if (sendType <= 0) {
            showToast("请选择配送方式");
            return false;
        } else if (selectedMoney < 0.01) {
            showToast("请选择邮费");
            return false;
        } else if (selectedLeastMoney < 0.01) {
            showToast("请选择邮费，满多少包邮");
            return false;
        }
        return true;
    }

    /**
     * The cast holds because genePostData always builds a RequestUpdateStore.Input; only the store
     * id is added.
     */
    private RequestUpdateStore.Input geneUpdatePostData() {
        RequestUpdateStore.Input param = (RequestUpdateStore.Input) genePostData();
        param.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());
        return param;
    }

    // 始终生成更新用的参数，创建时按父类型使用
    private RequestAddStore.Input genePostData() {
        // Must run after checkValid, since it dereferences selectedDelivery and expects every tag
        // object to carry an id.
        ArrayList<Integer> tags = new ArrayList<Integer>();
        for (int i = 0; i < selectedTags.length(); i++) {
            tags.add(selectedTags.optJSONObject(i).optInt("id"));
        }

        RequestUpdateStore.Input param = RequestUpdateStore.getRawInput();
        param.name = itemName.getInput().trim();
        param.imageUrl = logoUrl;
        param.tags = tags;
        param.address = itemAddr.getInput();
        param.businessDistrict = itemRegion.getInput().trim();
        param.phone = itemPhone.getInput().trim();
        param.freightArea = selectedDelivery.id;
        param.freight = sendType;
        param.postage = selectedMoney;
        param.freeShippingPrice = selectedLeastMoney;
        return param;
    }
    // http request Event handle method

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        if (request == reqCreateStore) {
            reqCreateStore = null;
            // The answer itself is the created store.
            JSONObject store = response.optLong("cvsId") > 0 ? response : null;
            // A cvsId above zero is taken as proof that the reply is a usable store; otherwise the
            // user is logged out and sent to login.
            if (store == null) { // 数据异常
                showToast("无法获取店铺信息，请重新登录");
                UserInfoManager.instance().clearInfo();
                Intent i = LKIntentFactory.geneLoginBuilder().build();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            } else {
                UserInfoManager.instance().updateStoreNum(1);
                JSONArray stores = new JSONArray();
                stores.put(store);
                UserInfoManager.instance().updateStores(stores);
                dismissDialog();
                Intent intent = LKIntentFactory.geneAddShopSuccessBuilder().build();
                // Clearing the task removes this form and the screens before it, so Back can't
                // return to the create flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (request == reqUploadLogo) {
            reqUploadLogo = null;
            dismissDialog();
            // The server's URL replaces the old logo and is what the create or update request will
            // send.
            logoUrl = response.optString("imageUrl");
            imgLogo.setUrl(logoUrl);
        } else if (request == reqUpdateShop) {
            reqUpdateShop = null;
            dismissDialog();
            // The dialog is dismissed and requestGetStore opens its own, so the user sees a second
            // progress step.
            requestGetStore();
        }
    }

    /**
     * For each of the three requests, failure clears the field, dismisses the dialog and shows the
     * server message; nothing is retried.
     */
    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        if (request == reqCreateStore) {
            reqCreateStore = null;
            dismissDialog();
            showToast(errorMsg);
        } else if (request == reqUploadLogo) {
            reqUploadLogo = null;
            dismissDialog();
            showToast(errorMsg);
        } else if (request == reqUpdateShop) {
            reqUpdateShop = null;
            dismissDialog();
            showToast(errorMsg);
        }
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(response));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "respose bad format: " + response.toString());
            // A reply that can't be turned into JSON is only logged and is never passed on to
            // handleRequestSucceed.
            return;
        }
        handleRequestSucceed(request, jsonObj);

    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        // The error code is discarded; only the message reaches the user.
        handleRequestFailed(request, errMsg);

    }
}
