/*
 * Debug screen that shows the current main API domain and lets the tester switch between the
 * online host and an internal-network host. Choosing online looks up the domain for the user's
 * city in the cached city list and falls back to a fixed default. Either choice also sets the
 * matching request secret and then refreshes the displayed domain.
 */
package com.elvonia.merchant.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elvonia.merchant.R;
import com.elvonia.merchant.widget.SimpleTextItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugPanelActivity extends LKBaseActivity implements View.OnClickListener {

    // ui
    private SimpleTextItem itemMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugpanel_layout);
        itemMain = (SimpleTextItem) findViewById(R.id.item_main);
        itemMain.setSubTitle(DomainManager.instance().getMainDomain());
        itemMain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == itemMain) {
            // Labels mean online and intranet; the branch below compares against this same text,
            // so the two must match.
            final String[] hosts = {"线上", "内网"};
            AlertDialog.Builder builder = new AlertDialog.Builder(DebugPanelActivity.this);
            builder.setTitle("请选择城市");
            builder.setItems(hosts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if ("线上".equals(hosts[which])) {
                        String cityId = UserInfoManager.instance().cityId();
                        String domain = null;
                        JSONArray cities = ConfigHelper.citys();
                        // Scans the cached cities for an id equal to the user's cityId and takes
                        // the first match's "domain". For example, cityId "3" with an entry whose
                        // id is "3" uses that entry's domain. If cityId is empty, the list is not
                        // cached or nothing matches, domain stays null and the default below
                        // applies.
                        if (!TextUtils.isEmpty(cityId) && cities != null) {
                            for (int i = 0; i < cities.length(); i++){
                                JSONObject city = cities.optJSONObject(i);
                                if (cityId.equals(city.optString("id"))) {
                                    domain = city.optString("domain");
                                    break;
                                }
                            }
                        }
                        DomainManager manager = DomainManager.instance();
                        if (TextUtils.isEmpty(domain)) {
                            domain = "http://store.api.example";
                        }
                        manager.setMainDomain(domain, false);
                        DomainManager.instance().setSecret("YOUR_API_SECRET");
                        // The subtitle is read back from the manager, so it shows the domain that
                        // was actually stored.
                        itemMain.setSubTitle(DomainManager.instance().getMainDomain());
                    } else if("内网".equals(hosts[which])) {
                        DomainManager.instance().setMainDomain("http://10.49.0.138:8877", true);
                        DomainManager.instance().setSecret("YOUR_DEV_SECRET");
                        itemMain.setSubTitle(DomainManager.instance().getMainDomain());
                    }
                }
            });
            // The single button, labelled cancel, only closes the dialog.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
