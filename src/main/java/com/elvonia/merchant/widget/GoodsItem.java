/*
 * Card for one product, filled from a JSON object by update. update shows the first image URL, the
 * name joined with its spec, the price, and the monthly sales and stock counts. The two counts are
 * clamped at zero and drawn as HTML with the number in colour.
 */
package com.elvonia.merchant.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvonia.merchant.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsItem extends FrameLayout {
    private LKNetworkImageView image;
    private TextView title, price, sell, stock;

    public GoodsItem(Context context) {
        super(context);
        initView();
    }

    public GoodsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public GoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void update(JSONObject goods) {
        // Only the first entry of imageUrls is shown; an absent or empty array passes "" so the
        // previous image is not kept.
        JSONArray imgs = goods.optJSONArray("imageUrls");
        if (imgs != null && imgs.length() > 0)
            image.setUrl(imgs.optString(0));
        else
            image.setUrl("");

        // optString gives "" for missing keys, so a product without specName still shows its name
        // followed by a trailing space.
        title.setText(goods.optString("goodsName") + " "
                + goods.optString("specName"));
        price.setText("￥" + goods.optString("price"));
        
        // Missing or non-numeric counts become 0 via optInt. Negatives are clamped, so monthSell
        // of -3 is shown as 0.
        int iSell = goods.optInt("monthSell");
        int iStock = goods.optInt("stockNum");
        
        if(iSell < 0){
        	iSell = 0;
        }
        if(iStock < 0){
        	iStock = 0;
        }
        
        // The font tag is parsed by Html.fromHtml below to colour only the number.
        String strSell = "总销量 <font color='#00bbc5'>" + iSell + "</font> 件";
        String strStock = "库存 <font color='#00bbc5'>" + iStock + "</font> 件";
        
        sell.setText(Html.fromHtml(strSell) );
        stock.setText(Html.fromHtml(strStock));
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_itemgoods, this);
        image = (LKNetworkImageView) findViewById(R.id.image);
        setBackgroundResource(R.drawable.item_default_bg_center);
        title = (TextView) findViewById(R.id.title);
        price = (TextView) findViewById(R.id.price);
        sell = (TextView) findViewById(R.id.sell);
        stock = (TextView) findViewById(R.id.stock);
    }
}
