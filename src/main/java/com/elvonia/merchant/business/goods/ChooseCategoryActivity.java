/*
 * Lets the user pick one goods category from the array held by ConfigHelper and hands it back to
 * the caller. The array is filtered once in onCreate and the inner adapter renders the result.
 * Tapping a row finishes with RESULT_OK and puts the chosen category's JSON text in the "category"
 * extra.
 */
package com.elvonia.merchant.business.goods;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.ListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCategoryActivity extends LKBaseActivity {

    private ArrayList<JSONObject> listCategory = new ArrayList<JSONObject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecate_layout);
        // A null or empty array leaves listCategory empty, so the adapter shows its single
        // empty-state row.
        JSONArray categorys = ConfigHelper.category();
        if (categorys != null && categorys.length() > 0) {
            for (int i = 0; i < categorys.length(); i++) {
                JSONObject cate = categorys.optJSONObject(i);
                // categories with id 0 are not offered for selection
                if (cate.optInt("id") == 0) {
                    continue;
                }
                listCategory.add(cate);
            }
        }
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new Adapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // Positions index listCategory directly because the adapter adds no header rows;
                // the whole JSON object travels as a string, so the caller must parse it back.
                i.putExtra("category", listCategory.get(position).toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });
        setTitle("类目");
    }

    class Adapter extends ListAdapter {

        @Override
        public int getCount() {
            // One row is returned when there are no categories, giving the empty-state message a
            // slot; with 3 categories the count is 3.
            return listCategory != null && listCategory.size() > 0 ? listCategory.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return listCategory != null && listCategory.size() > 0 ? DATA : EMPTY;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItem(position) == EMPTY) {
                return getEmptyItem(parent, "没有标签数据，请关闭并重新打开应用", 0, null);
            }
            // The DATA tag marks views inflated from item_text, so a recycled view is reused only
            // if it came from this branch.
            if (convertView == null || convertView.getTag() != DATA) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text,
                        parent, false);
                convertView.setTag(DATA);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(listCategory.get(position).optString("name"));
            return convertView;
        }

    }

}
