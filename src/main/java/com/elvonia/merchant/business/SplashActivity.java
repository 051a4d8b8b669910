/*
 * Shows the splash screen and requests the server store configuration. After 1.5 seconds it routes
 * to one of four screens based on the user state held by UserInfoManager. On success the config is
 * parsed into ConfigHelper. On failure a bundled raw JSON file is loaded, but only when no
 * category list is held yet. The routing and the request run independently, so the next screen can
 * open before the config arrives.
 */
package com.elvonia.merchant.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.application.LKApplication;
import com.elvonia.merchant.common.ConfigHelper;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.data.StoreConfiguration;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.merchant.request.RequestConfig;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 获取服务器config
        reqConfig();
        // Created on the main thread in onCreate, so messages run on the main looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Intent intent;
                // The checks run in order and the first missing step wins. For example, a token, a
                // set identity and storeNum 0 lead to the add-shop screen.
                if (TextUtils.isEmpty(UserInfoManager.instance().token())) {
                    // no token
                    intent = LKIntentFactory.geneUnloginHomeBuilder().build();
                } else if (TextUtils.isEmpty(UserInfoManager.instance().identity())) {
                    // token, no user info
                    intent = LKIntentFactory.geneInitUserInfoBuilder().build();
                } else if (UserInfoManager.instance().storeNum() <= 0) {
                    // token, user info, no shop info
                    intent = LKIntentFactory.geneAddShopBuilder().build();
                } else {
                    // login
                    intent = LKIntentFactory.geneHomeBuilder().build();
                }
                startActivity(intent);
                // Finishing removes the splash screen, so Back from the next screen does not
                // return here.
                finish();
            }
        };    
        Message msg = new Message();
        // The message carries no data; its arrival alone triggers the routing.
        handler.sendMessageDelayed(msg, 1500);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends drops the pending routing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    /*
     * 1、启动时app会调用接口获取store.config
     * 以下是store.config里的内容的相关说明: cates：分类列表 tags：标签列表 goodsStatus:商品状态
     * androidVersion：Android版本 cities：开通标准地址的城市列表
     * h5s:页面白名单列表
     * 2、如果失败，优先使用内存中的 3、无内存情况下，使用本地raw资源中的json作为替代
     */
    private void reqConfig(){
        RequestConfig.Input input = RequestConfig.getRawInput();
            input.mVersion = 1;
            RequestConfig reqConfig = new RequestConfig(input, LKApplication.instance(), StoreConfiguration.class);
            HttpService.instance().sendJsonRequest(reqConfig, new IRequestListener<StoreConfiguration>() {
                @Override
                public void onSucceed(BaseRequest request, StoreConfiguration res) {
                    try {
                        // Converts the typed response to a JSONObject so it can be fed through the
                        // same ConfigHelper calls as the fallback path.
                        String json = new Gson().toJson(res);
                        JSONObject jo = new JSONObject(json);
                        // getJSONArray throws when cates or tags is absent, which skips every
                        // later update while keeping the earlier ones. The opt calls instead pass
                        // null or an empty string.
                        ConfigHelper.updateCategory(jo.getJSONArray("cates"));
                        ConfigHelper.updateTags(jo.getJSONArray("tags"));
                        ConfigHelper.updateGoodsStatus(jo.optJSONArray("goodsStatus"));
                        ConfigHelper.updateCitys(jo.optJSONArray("cities"));
                        ConfigHelper.updateVersion(jo.optString("androidVersion"));
                        ConfigHelper.updateH5s(jo.optJSONObject("h5s"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailed(BaseRequest request, int errCode, String errorMsg) {
                    Log.e(errorMsg);
                    Log.e("获取线上config出错，读取本地缓存!!!");
                    // Any config already held is kept, and the raw file is read only when
                    // categories are null.
                    if(ConfigHelper.category() == null) {
                        InputStream fis = getResources().openRawResource(R.raw.config);
                        BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            while (( line = in.readLine()) != null) {
                                // Re-adds the newline that readLine strips.
                                sb.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Only the underlying stream is closed; the readers wrap it and
                                // hold no other resource.
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // If reading failed partway, the partial text may not parse. The
                            // exception is caught below, and the config then stays unset.
                            JSONObject jo = new JSONObject(sb.toString());
                            ConfigHelper.updateCategory(jo.getJSONArray("cates"));
                            ConfigHelper.updateTags(jo.getJSONArray("tags"));
                            ConfigHelper.updateGoodsStatus(jo.optJSONArray("goodsStatus"));
                            ConfigHelper.updateCitys(jo.optJSONArray("cities"));
                            ConfigHelper.updateVersion(jo.optString("androidVersion"));
                            ConfigHelper.updateH5s(jo.optJSONObject("h5s"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
    }
}
