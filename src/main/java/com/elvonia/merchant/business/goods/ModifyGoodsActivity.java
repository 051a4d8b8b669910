/*
 * Edits one goods item passed in the launching intent. It shows the item's images, name, category
 * and spec, then either submits changes, moves the item on or off the shelf, or deletes it after
 * confirmation. Submitting validates the input first. For editable goods, local images are then
 * uploaded one at a time in list order, with reqUpPhoto and handleRequestSucceed calling each
 * other until the queue is empty, and reqUpdateGoods runs last. onSucceed and onFailed route every
 * response by comparing it with the three stored request fields. A successful update or status
 * change broadcasts a goods update and closes the screen.
 */
package com.elvonia.merchant.business.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.BaseImagePickCropActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.data.NetworkImage;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.intent.ModifyGoodsIntentBuilder;
import com.elvonia.merchant.request.RequestUpdateGoods;
import com.elvonia.merchant.request.RequestUpdateGoodsStatus;
import com.elvonia.merchant.request.RequestUploadPhoto;
import com.elvonia.merchant.widget.HorizonImageView;
import com.elvonia.merchant.widget.ShopSpecView;
import com.elvonia.merchant.widget.SimpleTextItem;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modify Goods Activity
 * 
 */
public class ModifyGoodsActivity extends BaseImagePickCropActivity implements
        OnClickListener, IRequestListener {

    private static final String TAG = "ModifyGoodsActivity";

    /**
     * Goods JSON from the intent. Original values are read from it: status, specId, cateId,
     * imageUrls and isStandardGoods.
     */
    private JSONObject goods;
    private String goodStatus;
    private Button btnAction;
    private Button btnDel;
    private HorizonImageView imageView;
    private SimpleTextItem itemName;
    private SimpleTextItem itemCategory;
    /**
     * Set only in onActivityResult after the category chooser returns. While it is still null,
     * reqUpdateGoods falls back to the goods' own cateId.
     */
    private String goodsCateId;
    private ShopSpecView spec;

    private RequestUploadPhoto reqUpload;
    private RequestUpdateGoodsStatus reqStatus;
    private RequestUpdateGoods reqUpdate;
    /**
     * Action word for the success toast of the status request. onClick sets it and
     * handleRequestSucceed reads it.
     */
    private String status;

    /**
     * Local paths whose upload failed. While this list is non-empty, the chain ends with a toast
     * instead of reqUpdateGoods.
     */
    private ArrayList<String> listFailPath = new ArrayList<String>();
    /**
     * Queue of image paths still to process, consumed from the front by reqUpPhoto.
     */
    private ArrayList<String> listImgPath = new ArrayList<String>();
    /**
     * Image URLs collected in the same order as the widget's paths, then sent by reqUpdateGoods
     * for editable goods.
     */
    private ArrayList<String> listImgUrl = new ArrayList<String>();
    /**
     * One-based number shown in the upload progress text. It is reset to 1 on each submit and
     * incremented before each follow-on reqUpPhoto call.
     */
    private static int uploadIndex;
    private boolean editable;
    private int REQUESTCODE_PHOTO = 16;
    private int REQUESTCODE_CATEGORY = 32;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifygoods_layout);

        ModifyGoodsIntentBuilder builder = new ModifyGoodsIntentBuilder(
                getIntent());
        goods = builder.getGoods();
        if (goods == null) {
            showToast("商品信息为空");
            finish();
            return;
        } else {
            //非标品可编辑
            editable = goods.optInt("isStandardGoods") == 0;
        }
        setTitle("编辑商品");
        View rightTitle = WidgetFactory.createTitleText(this, "提交");
        getTitleBar().addRightViewItem(rightTitle, null,
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Standard goods skip the image check and the upload chain, and submit the
                        // original imageUrls straight away.
                        if (!editable) {
                            String error = checkValide(false);
                            if (!TextUtils.isEmpty(error)) {
                                showToast(error);
                                return;
                            }
                            reqUpdateGoods();
                            return;
                        }
                        String error = checkValide(true);
                        if (!TextUtils.isEmpty(error)) {
                            showToast(error);
                            return;
                        }
                        // Each submit restarts the chain from a copy of the widget's paths, so the
                        // view is untouched while reqUpPhoto consumes the copy. Results of an
                        // earlier attempt are cleared.
                        uploadIndex = 1;
                        listImgPath = new ArrayList<String>(imageView
                                .getPaths());
                        listFailPath.clear();
                        listImgUrl.clear();
                        reqUpPhoto();

                    }
                });

        imageView = (HorizonImageView) findViewById(R.id.cont_image);
        itemName = (SimpleTextItem) findViewById(R.id.item_name);
        itemCategory = (SimpleTextItem) findViewById(R.id.item_category);
        spec = (ShopSpecView) findViewById(R.id.spec);
        btnAction = (Button) findViewById(R.id.btn_act);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnAction.setOnClickListener(this);
        btnDel.setOnClickListener(this);

        goodStatus = goods.optString("status");
        // "20" labels the button 上架 and onClick sends "10"; "10" labels it 下架 and onClick sends
        // "20".
        if ("20".equals(goodStatus)) {
            btnAction.setText("上架");
        } else if ("10".equals(goodStatus)) {
            btnAction.setText("下架");
        } else {// 其他状态按钮也显示为上架
            btnAction.setText("上架");
        }
        initGoodsView();
    }

    /**
     * 初始化商品
     */
    private void initGoodsView() {
        JSONArray arr = goods.optJSONArray("imageUrls");
        if (arr != null && arr.length() > 0) {
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < arr.length(); ++i) {
                String url = arr.optString(i);
                urls.add(url);
            }
            imageView.addImage(urls);
        }
        imageView.setEditable(editable);
        itemName.setInput(goods.optString("goodsName"));
        itemName.setInputEnable(editable);

        //商品分类
        JSONArray cate = ConfigHelper.category();
        // Local lookup used only for the displayed name. If no category matches, the subtitle
        // stays empty.
        String goodsCateId = goods.optString("cateId");
        String cateName = "";
        for (int i = 0; cate != null && i < cate.length(); i++) {
            JSONObject cateObj = cate.optJSONObject(i);
            if (cateObj.optString("id").equals(goodsCateId)) {
                cateName = cateObj.optString("name");
                break;
            }
        }
        itemCategory.setSubTitle(cateName);
        itemCategory.setInputEnable(editable);

        // Add-image and category listeners are attached only here, so standard goods cannot change
        // images or category.
        if (editable) {
            imageView.setAddListner(new HorizonImageView.IAddBtnListener() {
                @Override
                public void onAddClicked() {
                    pickAndCropImage(1);
                }
            });
            itemCategory.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = LKIntentFactory.geneChooseCategoryBuilder()
                            .build();
                    startActivityForResult(intent, REQUESTCODE_CATEGORY);
                }
            });
        }
        spec.setEditable(true, false);
        spec.setName(goods.optString("specName"));
        spec.setPrice(goods.optString("price"));
        spec.setStock(goods.optString("stockNum"));

    }

    /**
     * 上架下架
     */
    private void reqChangeStatus(String status) {
        // An older status request is cancelled, so its response can no longer match reqStatus.
        if (reqStatus != null)
            reqStatus.cancel();
        RequestUpdateGoodsStatus.Input input = RequestUpdateGoodsStatus
                .getRawInput();
        input.mSpecId = goods.optInt("specId");
        // Callers pass only the literals "10", "20" or "30", so the parse succeeds.
        input.mStatus = Integer.parseInt(status);
        reqStatus = new RequestUpdateGoodsStatus(input, this, HttpCode.class);
        showProgressDialog("正在发送请求...");
        sendJsonRequest(reqStatus, this);
    }

    /**
     * 检查输入的数据
     */
    private String checkValide(boolean checkImage) {
        String checkEmpty = null;
        // Images are only required when checkImage is true, i.e. for editable goods. Name and spec
        // checks apply either way, and the first message found is the one returned.
        if (checkImage && imageView.getPaths().size() <= 0) {
            checkEmpty = "商品图片不能为空";
        } else {
            String inputName = itemName.getInput();
            if (TextUtils.isEmpty(inputName)) {
                checkEmpty = "商品名不能为空";
            } else {
                checkEmpty = spec.checkEmpty();
                // An empty message from the spec widget is turned into null, and callers treat
                // both empty and null as valid.
                if (TextUtils.isEmpty(checkEmpty))
                    checkEmpty = null;
            }
        }
        return checkEmpty;
    }

    /**
     * 上传图片
     */
    private void reqUpPhoto() {
        String path = null;
        while (listImgPath.size() > 0) {
            path = listImgPath.remove(0);
            if (path.startsWith("http://") || path.startsWith("https://")) {
                listImgUrl.add(path);
                path = null;
            } else {
                break;
            }
        }
        // path is null only when the queue ran out without finding a local file.
        if (TextUtils.isEmpty(path)) {
            if (listFailPath.size() > 0) {
                showFiledDialog();
            } else {
                reqUpdateGoods();
            }
        } else {
            RequestUploadPhoto.Input input = RequestUploadPhoto.getRawInput();
            input.mImageType = 2;
            input.mFile = path;
            reqUpload = new RequestUploadPhoto(input, this, NetworkImage.class);
            showProgressDialog("正在上传第" + uploadIndex + "图片...");
            sendUploadRequest(reqUpload, this);
        }
    }

    /**
     * 修改商品
     */
    private void reqUpdateGoods() {
        // Cancelling the earlier update keeps a stale response from matching reqUpdate.
        if (reqUpdate != null)
            reqUpdate.cancel();
        JSONArray imgs = null;
        // Only editable goods take their images from the uploaded or kept URLs; otherwise the
        // original imageUrls array is sent unchanged, or none when the goods have none.
        if (editable) {
            imgs = new JSONArray();
            for (String path : listImgUrl) {
                imgs.put(path);
            }
        } else {
            imgs = goods.optJSONArray("imageUrls");
        }

        JSONObject specData = spec.getData();
        RequestUpdateGoods.Input input = RequestUpdateGoods.getRawInput();
        input.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());
        input.mGoodsName = itemName.getInput();
        // Null only for standard goods that have no imageUrls array.
        input.mImageUrls = imgs == null ? null : stringJsonArray2StringList(imgs);
        input.mSpecId = goods.optInt("specId");

        //cateId为空则使用之前的分类，不为空就使用新选择的分类
        input.mCateId = TextUtils.isEmpty(goodsCateId) ? goods.optInt("cateId")
                : Integer.parseInt(goodsCateId);
        input.mSpecName = specData.optString("specName");
        // Missing spec values come back as optDouble's NaN and optInt's 0.
        input.mPrice = specData.optDouble("price");
        input.mStockNum = specData.optInt("stockNum");
        reqUpdate = new RequestUpdateGoods(input, this, HttpCode.class);
        showProgressDialog("正在发送请求...");
        sendJsonRequest(reqUpdate, this);
    }

    /**
     * Copies each entry as a string. An entry whose getString throws is printed and skipped, so
     * the list can be shorter than the array.
     */
    private List<String> stringJsonArray2StringList(JSONArray jsonArray) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String s = jsonArray.getString(i);
                list.add(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        if (v == btnAction) {
            if ("20".equals(goodStatus)) {
                reqChangeStatus("10");
                status = "上架";
            } else if ("10".equals(goodStatus)) {
                reqChangeStatus("20");
                status = "下架";
            }

        } else if (v == btnDel) {
            // Deletion is sent as status "30", and only after the user confirms.
            showEnsureAlert("确定要删了此商品?", new LKBaseActivity.EnsureListener() {
                @Override
                public void ensure() {
                    reqChangeStatus("30");
                    status = "删除";
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only the category result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK
                && requestCode == REQUESTCODE_CATEGORY) {
            // The chooser returns the category as a JSON string with id and name. If parsing
            // fails, the trace is printed and the previous category stays.
            String category = data.getStringExtra("category");
            // 取得ID值，并保存
            try {
                JSONObject cate = new JSONObject(category);
                goodsCateId = cate.optString("id");
                itemCategory.setSubTitle(cate.optString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onImagePrepared(String path) {
        // Picked and cropped images are appended to the widget, and the next submit queues them
        // for upload.
        imageView.addImage(path);
    }

    private void showFiledDialog() {
        showToast("部分图片上传失败！");
    }

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        // Responses are matched by object identity, and each matched field is nulled so it no
        // longer matches.
        if (request == reqUpload) {
            reqUpload = null;
            dismissDialog();

            String url = response.optString("imageUrl");
            // An empty URL ends the chain with a toast, and nothing is added to listFailPath.
            if (TextUtils.isEmpty(url)) {
                Log.e("上传商户图成功，返回的图片URL为空");
                showToast("上传图片失败");
            } else {
                listImgUrl.add(url);
                // If paths remain, the next upload step runs. Otherwise the chain finishes, either
                // by reporting failures or by sending the update.
                if (listImgPath.size() > 0) {
                    uploadIndex++;
                    reqUpPhoto();
                } else if (listFailPath.size() > 0) {
                    showFiledDialog();
                } else {
                    reqUpdateGoods();
                }
            }
        } else if (request == reqUpdate) {
            reqUpdate = null;
            dismissDialog();
            showToast("商品修改成功");
            sendBroadcast(new Intent(LKBroadCast.BROADCAST_GOODS_UPDATE));
            finish();
        } else if (request == reqStatus) {
            reqStatus = null;
            dismissDialog();
            showToast("商品" + status + "成功");
            sendBroadcast(new Intent(LKBroadCast.BROADCAST_GOODS_UPDATE));
            finish();
        }
    }

    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        if (request == reqUpload) {
            // The failed path is recorded and the chain stops here. Pressing submit again restarts
            // it from the full image list.
            listFailPath.add(reqUpload.getImgPath());
            reqUpload = null;
            dismissDialog();
            showToast("上传图片失败");
        } else if (request == reqUpdate) {
            reqUpdate = null;
            dismissDialog();
            showToast(errorMsg);
        } else if (request == reqStatus) {
            reqStatus = null;
            dismissDialog();
            showToast(errorMsg);
        }
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj = null;
        try {
            // The typed response is serialised with Gson and parsed back into a JSONObject, so the
            // handlers can read fields with opt calls. If parsing fails, the response is logged
            // and no handler runs.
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
        // Only the message is passed on; errCode is not used here.
        handleRequestFailed(request, errMsg);
    }
}
