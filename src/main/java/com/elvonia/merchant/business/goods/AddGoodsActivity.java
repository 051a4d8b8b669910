/*
 * Lets a merchant submit goods to the server, either as a new item or as specs for an item passed
 * in as JSON through the intent. With a goods JSON, the name, category and images are shown
 * read-only, and the title-bar button sends the add request at once with the image URLs from that
 * JSON. Without one, the button first uploads each picked image in turn, one request at a time,
 * collecting the returned URLs in listImgUrl, and only then sends the add request. Both kinds of
 * response come in through onSucceed and onFailed. They are routed by comparing the request with
 * the reqUpload and reqAddGoods fields. A successful add broadcasts a goods update and closes the
 * screen.
 */
package com.elvonia.merchant.business.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.BaseImagePickCropActivity;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.common.WidgetFactory;
import com.elvonia.merchant.data.GoodsSpec;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.data.NetworkImage;
import com.elvonia.merchant.intent.AddGoodsIntentBuilder;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestAddGoods;
import com.elvonia.merchant.request.RequestUploadPhoto;
import com.elvonia.merchant.widget.HorizonImageView;
import com.elvonia.merchant.widget.ShopSpecView;
import com.elvonia.merchant.widget.SimpleTextItem;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.LKUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsActivity extends BaseImagePickCropActivity implements
        HorizonImageView.IAddBtnListener, IRequestListener<Object> {

    /**
     * Read only when no goods JSON is passed; its value is sent as the goods bn, with "0" used
     * when it is empty.
     */
    public static final String EXTRA_GOODS_BN_CODE = "extra_goods_bn_code";

    private static final String TAG = "AddGoodsActivity";

    /**
     * onActivityResult handles a result only when it carries this code and RESULT_OK.
     */
    private int REQUESTCODE_CATEGORY = 32;

    /**
     * Null means a new item is being created; non-null switches the validation, the submit path
     * and the request fields to the existing item's values.
     */
    private JSONObject goods;
    private HorizonImageView imageView;
    private SimpleTextItem itemCategory, itemName;
    private ViewGroup contSpec;

    private RequestUploadPhoto reqUpload;
    private RequestAddGoods reqAddGoods;
    private ArrayList<String> listImgPath = new ArrayList<String>();
    /**
     * Static, so every instance of this screen shares it; it only feeds the progress text, is
     * reset to 1 on each submission and rises by one per successful upload.
     */
    private static int uploadIndex;
    /**
     * Paths whose upload failed; handleRequestSucceed checks it only after the last queued upload
     * succeeds.
     */
    private ArrayList<String> listFailPath = new ArrayList<String>();
    /**
     * URLs sent as mImageUrls, in this order. They come from the goods JSON for an existing item,
     * or from upload responses for a new one.
     */
    private ArrayList<String> listImgUrl = new ArrayList<String>();
    private String goodsCateId;
    private String goodsBn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customaddshop_layout);
        AddGoodsIntentBuilder builder = new AddGoodsIntentBuilder(getIntent());
        goods = builder.getGoods();

        // Only a supplied goods JSON is checked here; a null goods passes and the screen opens in
        // create mode.
        if (goods != null
                && (TextUtils.isEmpty(goods.optString("cateId")) || TextUtils
                        .isEmpty(goods.optString("goodsName")))) {
            showToast("无法获取商品名称和分类");
            finish();
            return;
        }

        setTitle("添加商品");
        View addSpec = findViewById(R.id.item_addspec);
        addSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSpec();
            }
        });

        goodsBn = goods == null ? getIntent().getStringExtra(
                EXTRA_GOODS_BN_CODE) : goods.optString("bn");

        contSpec = (ViewGroup) findViewById(R.id.cont_spec);
        imageView = (HorizonImageView) findViewById(R.id.cont_image);
        imageView.setAddListner(this);

        itemName = (SimpleTextItem) findViewById(R.id.item_name);
        itemCategory = (SimpleTextItem) findViewById(R.id.item_category);

        itemCategory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = LKIntentFactory.geneChooseCategoryBuilder()
                        .build();
                startActivityForResult(intent, REQUESTCODE_CATEGORY);
            }
        });

        getTitleBar().addRightViewItem(
                WidgetFactory.createTitleText(this, "完成"), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Existing item: images are not checked or uploaded, because listImgUrl
                        // was already filled from the goods JSON in initGoodsView.
                        if (goods != null) {
                            String errorInf = checkValide(false);
                            if (!TextUtils.isEmpty(errorInf)) {
                                showToast(errorInf);
                            } else {
                                reqAddGoods();
                            }
                        } else {// 添加商品时
                            String errorInf = checkValide(true);
                            if (!TextUtils.isEmpty(errorInf)) {
                                showToast(errorInf);
                                return;
                            } else {
                                uploadIndex = 1;
                                // Take a copy of the paths, because reqUpPhoto consumes the list
                                // by removing its head. Images are uploaded strictly one after
                                // another; each success starts the next upload. URLs of an
                                // earlier attempt are dropped, as every image is sent again.
                                listImgPath = new ArrayList<String>(imageView
                                        .getPaths());
                                listFailPath.clear();
                                listImgUrl.clear();
                                reqUpPhoto();
                            }
                        }
                    }
                });

        initGoodsView();
        // Every screen starts with one empty spec row, whichever mode it is in.
        addSpec();
    }

    /**
     * Does nothing in create mode. For an existing item it fills listImgUrl and the image strip
     * from "imageUrls", then locks the name and category. The category label is looked up by id in
     * ConfigHelper.category(). With no match the label stays empty, but goodsCateId still holds
     * the id, so validation passes.
     */
    private void initGoodsView() {
        if (goods != null) {
            JSONArray images = goods.optJSONArray("imageUrls");
            if (images != null && images.length() > 0) {
                ArrayList<String> listImageURL = new ArrayList<String>();
                for (int i = 0; i < images.length(); i++) {
                    listImageURL.add(images.optString(i));
                    listImgUrl.add(images.optString(i));
                }
                imageView.setEditable(false);
                imageView.addImage(listImageURL);
            }

            itemName.setInput(goods.optString("goodsName"));
            itemName.setInputEnable(false);

            JSONArray categories = ConfigHelper.category();

            goodsCateId = goods.optString("cateId");
            String categoryName = "";

            for (int i = 0; categories != null && i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                if (category.optString("id").equals(goodsCateId)) {
                    categoryName = category.optString("name");
                    break;
                }
            }

            itemCategory.setSubTitle(categoryName);
            itemCategory.setEnabled(false);
        }
    }

    /**
     * Appends a ShopSpecView with a 20dp top margin. While a single row remains, that row gets
     * setEditable(true, false). When a second row is added, the first row is switched to
     * setEditable(true, true). Deleting back down to one row restores the first call on the
     * remaining row.
     */
    private void addSpec() {
        ShopSpecView spec = new ShopSpecView(this);
        spec.setDeleteListener(new ShopSpecView.SpecDeleteListener() {

            @Override
            public void onDelete(View spec) {
                contSpec.removeView(spec);
                if (contSpec.getChildCount() == 1) {
                    ShopSpecView shopSpecView = (ShopSpecView) contSpec
                            .getChildAt(0);
                    shopSpecView.setEditable(true, false);
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, LKUtils.dip2px(this, 20), 0, 0);
        spec.setLayoutParams(layoutParams);
        contSpec.addView(spec);

        if (contSpec.getChildCount() == 1) {
            ShopSpecView shopSpecView = (ShopSpecView) contSpec.getChildAt(0);
            shopSpecView.setEditable(true, false);
        } else if (contSpec.getChildCount() == 2) {
            ShopSpecView shopSpecView = (ShopSpecView) contSpec.getChildAt(0);
            shopSpecView.setEditable(true, true);
        }
    }

    /**
     * Needs listImgPath to be non-empty, as remove(0) throws on an empty list. Each call consumes
     * one path, so the chain ends once the copied list is drained.
     */
    private void reqUpPhoto() {
        String imgPath = listImgPath.remove(0);
        RequestUploadPhoto.Input rawInput = RequestUploadPhoto.getRawInput();
        rawInput.mImageType = 2;
        rawInput.mFile = imgPath;
        reqUpload = new RequestUploadPhoto(rawInput, this, NetworkImage.class);

        showProgressDialog("正在上传第" + uploadIndex + "图片...");
        sendUploadRequest(reqUpload, this);
    }

    /**
     * Returns the first error message found, or null when all is valid. Images are checked (only
     * when checkImage is true), then the name, then the category, then the spec rows.
     */
    private String checkValide(boolean checkImage) {
        if (checkImage && imageView.getPaths().size() <= 0) {
            return "商品图片不能为空";
        }

        String goodsName;
        if (goods == null) {
            goodsName = itemName.getInput();
        } else {
            goodsName = goods.optString("goodsName");
        }

        if (TextUtils.isEmpty(goodsName)) {
            return "商品名不能为空";
        }

        if (TextUtils.isEmpty(goodsCateId)) {
            return "商品类目不能为空";
        }

        int count = contSpec.getChildCount();
        // Rows are walked from last to first, so with rows 0 and 2 both incomplete, the message
        // returned comes from row 2.
        while (count > 0) {
            // The cast assumes every child of contSpec is a ShopSpecView, while reqAddGoods skips
            // other views.
            ShopSpecView specView = (ShopSpecView) contSpec
                    .getChildAt(--count);

            String err = specView.checkEmpty();
            if (!TextUtils.isEmpty(err)) {
                return err;
            }
        }

        return null;
    }

    /**
     * Cancels any add request still pending before building a new one. Both arrays are built as
     * JSON and then converted by Gson into the typed lists the request input holds.
     */
    private void reqAddGoods() {
        if (reqAddGoods != null) {
            reqAddGoods.cancel();
        }

        JSONArray images = new JSONArray();
        Iterator<String> iterator = listImgUrl.iterator();
        while (iterator.hasNext()) {
            images.put(iterator.next());
        }

        JSONArray specs = new JSONArray();
        int count = contSpec.getChildCount();
        // Rows are collected from last to first, so on-screen rows A, B, C are sent as [C, B, A].
        while (count > 0) {
            View view = contSpec.getChildAt(--count);
            if (!(view instanceof ShopSpecView)) {
                Log.e("the view must be ShopSpecView !!!");
                continue;
            }

            ShopSpecView specView = (ShopSpecView) view;
            specs.put(specView.getData());
        }

        RequestAddGoods.Input rawInput = RequestAddGoods.getRawInput();
        rawInput.mBn = TextUtils.isEmpty(goodsBn) ? "0" : goodsBn;
        // parseInt throws NumberFormatException for a non-numeric category or cvs id; checkValide
        // only guarantees the category id is not empty.
        rawInput.mCateId = Integer.parseInt(goodsCateId);
        rawInput.mCvsId = Integer.parseInt(UserInfoManager.instance().cvsId());
        // New items send 0 for both goodsId and productId; existing items must carry numeric ids
        // in their JSON.
        rawInput.mGoodsId = goods == null ? 0 : Integer.parseInt(goods
                .optString("goodsId"));
        rawInput.mGoodsName = goods == null ? itemName.getInput() : goods
                .optString("goodsName");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        rawInput.mImageUrls = new Gson().fromJson(images.toString(), type);
        Type specsType = new TypeToken<List<GoodsSpec>>() {
        }.getType();
        rawInput.mSpecs = new Gson().fromJson(specs.toString(), specsType);
        rawInput.mProductId = goods == null ? 0 : Integer.parseInt(goods
                .optString("productId"));

        reqAddGoods = new RequestAddGoods(rawInput, this, HttpCode.class);

        showProgressDialog("正在添加商品...");
        sendJsonRequest(reqAddGoods, this);
    }

    @Override
    public void onAddClicked() {
        // Called from the image strip's add button.
        pickAndCropImage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUESTCODE_CATEGORY) {
            // A category string that fails to parse is only logged, so the previously chosen id
            // and label stay in place.
            String json = data.getStringExtra("category");

            try {
                JSONObject cate = new JSONObject(json);
                goodsCateId = cate.optString("id");
                itemCategory.setSubTitle(cate.optString("name"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onImagePrepared(String imagePath) {
        // The appended path is part of imageView.getPaths(), which the submit handler copies into
        // the upload queue.
        imageView.addImage(imagePath);
    }

    public void handleRequestSucceed(BaseRequest request, JSONObject json) {
        if (request == reqUpload) {
            reqUpload = null;
            dismissDialog();
            // The response field "imageUrl" carries the uploaded image's URL.
            String strImageUrl = json.optString("imageUrl");
            // An empty imageUrl stops the chain at this point. Neither the remaining uploads nor
            // the add request are sent; the progress dialog is already dismissed.
            if (TextUtils.isEmpty(strImageUrl)) {
                Log.e("上传商户图成功，返回的图片URL为空");
                showToast("上传图片失败");
                return;
            }
            // More paths left means the next upload starts. Once the queue is empty, the add
            // request goes out only if no failed path is recorded.
            listImgUrl.add(strImageUrl);
            if (listImgPath.size() > 0) {
                uploadIndex++;
                reqUpPhoto();
            } else {
                if (listFailPath.size() > 0) {
                    showFiledDialog();
                } else {
                    reqAddGoods();
                }
            }
        } else if (request == reqAddGoods) {
            reqAddGoods = null;
            dismissDialog();

            // The broadcast lets other screens listening for BROADCAST_GOODS_UPDATE refresh before
            // this one closes.
            showToast("商品添加成功");
            sendBroadcast(new Intent(LKBroadCast.BROADCAST_GOODS_UPDATE));
            finish();
        }
    }

    public void handleRequestFailed(BaseRequest request, String message) {
        if (request == reqUpload) {
            // A failed upload records its path and stops the chain: neither the next upload nor
            // the add request is sent. Tapping the button again re-copies all paths and starts
            // over from the first image.
            listFailPath.add(reqUpload.getImgPath());
            reqUpload = null;
            dismissDialog();
            showToast("上传图片失败");
        } else if (request == reqAddGoods) {
            reqAddGoods = null;
            dismissDialog();
            // A failed add shows the server's message and closes the screen, discarding what was
            // entered.
            showToast(message);
            finish();
        }
    }

    private void showFiledDialog() {
        showToast("部分图片上传失败！");
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObject;
        try {
            String json = new Gson().toJson(response);
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "respose bad format: " + response.toString());
            return;
        }
        handleRequestSucceed(request, jsonObject);
    }

    @Override
    public void onFailed(BaseRequest request, int errCode, String errMsg) {
        // The error code is dropped; only the message reaches the handler.
        handleRequestFailed(request, errMsg);
    }
}
