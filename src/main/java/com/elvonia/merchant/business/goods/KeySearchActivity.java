/*
 * Keyword search over the current store's goods, with a saved search history. The list uses
 * HistoryAdapter while no search is active and GoodsAdapter once a keyword is submitted or picked
 * from history. GoodsAdapter drives paging itself: drawing its loading row calls reqShopList for
 * currentPage. Responses arrive through onSucceed, which turns them into JSON, and
 * handleRequestSucceed appends the rows. reset must run before each new search so that page, rows,
 * total and error start fresh, and a goods-update broadcast triggers the same reset to reload
 * results.
 */
package com.elvonia.merchant.business.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.broadcast.LKBroadCast;
import com.elvonia.merchant.common.DiskCache;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.common.ListAdapter;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.Goods;
import com.elvonia.merchant.data.GoodsList;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestGoodsSearch;
import com.elvonia.merchant.widget.LKNetworkImageView;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeySearchActivity extends LKBaseActivity implements IRequestListener<Object>,
        AdapterView.OnItemClickListener {
    private final static String TAG = "KeySearchActivity";
    private ListView listView;
    private String errorMsg;
    private HistoryAdapter historyAdapter;
    private GoodsAdapter goodsAdapter;
    private EditText inputSearch;// 商品名关键字
    private String keyword;
    /**
     * Saved keywords in first-searched order, stored in DiskCache under "goods_keyword_search";
     * the editor listener skips keywords already present.
     */
    JSONArray listHistory;
    private RequestGoodsSearch reqSearch;
    /**
     * Page size sent with every search; currentPage is the next page to fetch and only advances
     * when a page arrives.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Total number of matches from the last response. The value -1 means nothing has loaded yet
     * and makes GoodsAdapter show its loading or retry row, and 0 means no matches.
     */
    private int allCount = -1;

    final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (LKBroadCast.BROADCAST_GOODS_UPDATE.equals(action)) {

                // Clearing state and redrawing makes GoodsAdapter show its loading row, which
                // requests page 1 again for the current keyword.
                reset();
                goodsAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keysearch_layout);
        listView = (ListView) findViewById(R.id.listview);
        // A missing history falls back to an empty array, so the adapters and the duplicate check
        // never see null.
        listHistory = DiskCache.getJSONArray("goods_keyword_search");
        if (listHistory == null) {
            listHistory = new JSONArray();
        }
        historyAdapter = new HistoryAdapter();
        goodsAdapter = new GoodsAdapter();
        listView.setAdapter(historyAdapter);
        listView.setOnItemClickListener(this);

        IntentFilter goods_update = new IntentFilter(
                LKBroadCast.BROADCAST_GOODS_UPDATE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, goods_update);

        initTitleBar();

    }

    private void reqShopList(int page) {
        // getView can draw the loading row more than once, so a still-pending request is cancelled
        // and only the newest one is tracked in reqSearch.
        if (reqSearch != null) {
            reqSearch.cancel();
        }
        RequestGoodsSearch.Input input = RequestGoodsSearch.getRawInput();
        input.mGoodsName = keyword;
        input.mItemPerPage = pageSize;
        input.mPageNum = page;
        // cvsId is stored as a string and parsed to a long here; a non-numeric value throws
        // NumberFormatException.
        input.mCvsId = Long.parseLong(UserInfoManager.instance().cvsId());
        reqSearch = new RequestGoodsSearch(input, this, GoodsList.class);
        sendJsonRequest(reqSearch, this);
    }

    private void initTitleBar() {
        ViewGroup content = getTitleBar().getCustomContentView();
        View search = LayoutInflater.from(this).inflate(R.layout.input_keysearch, content, false);
        inputSearch = (EditText) search.findViewById(R.id.input);
        content.removeAllViews();
        content.addView(search);
        inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this runs on an Enter key event or on the IME
                // search action; the listener returns true either way, consuming every editor
                // action.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    // A linear scan keeps the history free of duplicates; a new keyword is
                    // appended and the whole array is written back to disk.
                    boolean contain = false;
                    for (int i = 0; i < listHistory.length(); i++) {
                        if (key.equals(listHistory.optString(i))) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        listHistory.put(key);
                        DiskCache.put("goods_keyword_search", listHistory);
                    }
                    keyword = key;
                    reset();
                    if (listView.getAdapter() != goodsAdapter) {
                        listView.setAdapter(goodsAdapter);
                    }
                    goodsAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field switches back to the history list but leaves the keyword and
                // the loaded rows as they are.
                if (TextUtils.isEmpty(s.toString())) {
                    listView.setAdapter(historyAdapter);
                }

            }
        });
    }

    public void handleRequestSucceed(BaseRequest request, JSONObject response) {
        if (request == reqSearch) {
            reqSearch = null;
            // The page advances only on success, so a retry after a failure asks for the same page
            // again.
            currentPage++;
            // Fields are read by the names Gson gives GoodsList members, because onSucceed
            // converts the response to JSON first.
            allCount = response.optInt("goodsCount");
            JSONArray specList = response.optJSONArray("specList");
            // A response without "specList" adds no rows.
            for (int i = 0; specList != null && i < specList.length(); i++) {
                list.add(specList.optJSONObject(i));
            }
            // setAdapter makes the list redraw, so returning here skips a notify that would be
            // redundant.
            if (listView.getAdapter() != goodsAdapter) {
                listView.setAdapter(goodsAdapter);
                return;
            }
            goodsAdapter.notifyDataSetChanged();
        }
    }

    public void handleRequestFailed(BaseRequest request, String errorMsg) {
        // Every failure is treated as a search failure; a non-empty errorMsg turns the loading row
        // into a retry row.
        reqSearch = null;
        this.errorMsg = TextUtils.isEmpty(errorMsg) ? "服务器出错" : errorMsg;
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() == historyAdapter) {
            // Tags set in HistoryAdapter.getView tell the header, clear and keyword rows apart;
            // taps on the header do nothing.
            if (view.getTag() == historyAdapter.CLEAR) {
                showEnsureAlert("您确认删除搜索记录?", new EnsureListener() {
                    @Override
                    public void ensure() {
                        DiskCache.remove("goods_keyword_search");
                        listHistory = new JSONArray();
                        historyAdapter.notifyDataSetChanged();
                    }
                });
            }
            if (view.getTag() == historyAdapter.DATA) {
                // Position 0 is the header, so keyword rows sit at 1..n and map to history index
                // position - 1; with three keywords, position 2 is history entry 1.
                String key = listHistory.optString(position - 1);
                inputSearch.setText(key);
                keyword = key;
                reset();
                if (listView.getAdapter() != goodsAdapter) {
                    listView.setAdapter(goodsAdapter);
                }
                goodsAdapter.notifyDataSetChanged();
            }
        } else if (parent.getAdapter() == goodsAdapter && goodsAdapter.getItem(position) == ListAdapter.DATA) {
            // The row is converted to Goods only to read mGoodsId: a positive id opens the edit
            // screen for existing goods, and otherwise the add screen opens prefilled with this
            // row.
            Goods currentGoods = JsonUtil.json2Java(list.get(position).toString(),Goods.class);
            if ( currentGoods.mGoodsId > 0) {
                Intent i = LKIntentFactory.geneModifyGoodsBuilder()
                        .setGoods(list.get(position)).build();
                startActivity(i);
            } else {
                JSONObject goods = list.get(position);
                Intent i = LKIntentFactory.geneAddGoodsBuilder().setGoods(goods)
                        .build();
                startActivity(i);
            }
        }
    }

    @Override
    public void onSucceed(BaseRequest request, Object response) {
        JSONObject jsonObj;
        try {
            // Round-trips the typed response through Gson into an org.json object so
            // handleRequestSucceed can read it with opt methods; a conversion error is logged and
            // the response dropped, leaving reqSearch set.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void reset() {
        currentPage = 1;
        list.clear();
        allCount = -1;
        errorMsg = null;
    }

    class HistoryAdapter extends BaseAdapter {
        private Object HEADER = new Object(), CLEAR = new Object(), DATA = new Object();

        @Override
        public int getCount() {
            // A header row and a clear row surround the keywords, so 3 keywords give 5 rows and an
            // empty history gives none.
            return listHistory != null && listHistory.length() > 0 ? listHistory.length() + 2 : 0;
        }

        @Override
        public Object getItem(int position) {
            // With n keywords, position 0 is HEADER, position n+1 is CLEAR and positions 1..n are
            // DATA.
            return position == 0 ? HEADER : (position == listHistory.length() + 1 ? CLEAR : DATA);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header and clear rows are inflated fresh each time; only keyword rows reuse
            // convertView, and only one already tagged DATA.
            if (getItem(position) == HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_searchhistory_history, parent, false);
                view.setTag(HEADER);
                return view;
            } else if (getItem(position) == CLEAR) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_searchhistory_clear, parent, false);
                view.setTag(CLEAR);
                return view;
            } else {
                if (convertView == null || convertView.getTag() != DATA) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text,
                            parent, false);
                    convertView.setTag(DATA);
                }
                TextView title = (TextView) convertView.findViewById(R.id.title);
                title.setText(listHistory.optString(position - 1));
                return convertView;
            }

        }

    }

    class GoodsAdapter extends ListAdapter {

        @Override
        public int getCount() {
            // Before the first response (allCount -1), or when there are no matches (allCount 0),
            // a single status row is shown.
            if (allCount <= 0) {
                return 1;
            }
            // A trailing status row follows the data while more matches remain. With allCount 25
            // and 10 rows loaded the count is 11, and row 10 is the loading row that fetches page
            // 2. Once all 25 are loaded the count is 25.
            return list.size() < allCount ? list.size() + 1 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // This status row is RETRY when an error message is set and LOADING otherwise; it is
            // the only row before loading, or the row just past the data.
            if (allCount < 0 || (allCount > 0 && position == list.size())) {
                return TextUtils.isEmpty(errorMsg) ? LOADING : RETRY;
            }
            // With allCount 0, the single row is EMPTY.
            return allCount == 0 ? EMPTY : DATA;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object obj = getItem(position);
            if (obj == LOADING) {
                // Drawing the loading row is what sends the request for the next page.
                reqShopList(currentPage);
                return getLoadingItem(parent, "正在加载...");
            }
            if (obj == EMPTY) {
                return getEmptyItem(parent, "搜索结果为空", 0, null);
            }
            if (obj == RETRY) {
                return getRetryItem(parent, errorMsg, new IRetry() {
                    @Override
                    public void retry() {
                        // Clearing the error and redrawing turns this row back into LOADING, which
                        // requests the same currentPage again.
                        errorMsg = null;
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }

            // Only views carrying a Tag holder from this branch are reused; any other recycled
            // view is replaced by a fresh inflation.
            if (convertView == null || !(convertView.getTag() instanceof Tag)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_keysearch_layout, parent, false);
                Tag tag = new Tag();
                tag.image = (LKNetworkImageView) convertView.findViewById(R.id.image);
                tag.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(tag);
            }
            Tag tag = (Tag) convertView.getTag();
            JSONObject goods = list.get(position);
            JSONArray imgs = goods.optJSONArray("imageUrls");
            if (imgs != null && imgs.length() > 0) {
                tag.image.setUrl(imgs.optString(0));
            } else {
                // Set explicitly so a recycled row does not keep the previous row's image URL.
                tag.image.setUrl(null);
            }
            tag.title.setText(goods.optString("goodsName"));
            return convertView;
        }

        class Tag {
            LKNetworkImageView image;
            TextView title;
        }

    }

}
