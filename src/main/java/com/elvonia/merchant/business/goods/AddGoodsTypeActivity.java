/*
 * Menu screen offering four ways to add goods: scan search, keyword search, a single add form or
 * batch add, each opened by its own button through the matching LKIntentFactory builder.
 */
package com.elvonia.merchant.business.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.intent.LKIntentFactory;

public class AddGoodsTypeActivity extends LKBaseActivity implements View.OnClickListener {

    /**
     * Filled in onCreate before the listener is attached; onClick identifies the clicked button by
     * comparing against these references.
     */
    private ImageButton btnBarCode, btnSearch, btnCustom;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgoodstype_layout);
        setTitle("添加商品");

        btnBarCode = (ImageButton) findViewById(R.id.btn_barcode);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnCustom = (ImageButton) findViewById(R.id.btn_custom);
        btn = (Button) findViewById(R.id.btn);

        btnBarCode.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
        btn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // All four buttons share this one listener and are told apart by object identity, so a
        // view that is not one of them falls through and nothing happens.
        if (v == btnBarCode) {
            Intent intent = LKIntentFactory.geneScanSearchBuilder().build();
            startActivity(intent);
        } else if (v == btnSearch) {
            Intent intent = LKIntentFactory.geneKeySearchBuilder().build();
            startActivity(intent);
        } else if (v == btnCustom) {
            Intent intent = LKIntentFactory.geneAddGoodsBuilder().build();
            startActivity(intent);
        } else if(v == btn){
        	Intent intent = LKIntentFactory.batchAddGoodsBuilder().build();
        	startActivity(intent);
        }
    }

}
