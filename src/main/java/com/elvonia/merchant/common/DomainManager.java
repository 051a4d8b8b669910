/*
 * Keeps the API base URL and the request-signing secret, and signs request URLs with them. Both
 * values are read once, from private SharedPreferences named after this class, when the singleton
 * is first built; each setter writes its value straight back there. encryptUrl adds the appid and
 * time parameters, and signAndTrim then sorts the query, appends the secret and adds an MD5 "sign"
 * parameter. Every signature uses whatever secret is held when the call is made.
 */
package com.elvonia.merchant.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.elvonia.common.Log;
import com.elvonia.merchant.application.LKApplication;
import com.elvonia.util.MD5Utils;

import java.util.Arrays;

public class DomainManager {

    private String mainDomain;
    private Context context;
    private String secret;
    /**
     * Created on the first call to instance() and bound to the application object, so it outlives
     * any activity.
     */
    private static DomainManager _instance;
    private boolean isTest;

    public static DomainManager instance(){
        if(_instance == null){
            _instance = new DomainManager(LKApplication.instance());
        }
        return _instance;
    }

    /**
     * A stored value that is empty or absent is replaced by the built-in default and saved at
     * once, so later runs read it from preferences.
     */
    private DomainManager(Context cxt){
        this.context =  cxt;
        SharedPreferences pref = context.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE);
        mainDomain = pref.getString("main", null);
        secret = pref.getString("secret",null);
        if( TextUtils.isEmpty(mainDomain) ){
            mainDomain =  "http://store.api.shop.example";            
            // save it
            pref.edit().putString("main", mainDomain).commit();
        }
        if ( TextUtils.isEmpty(secret) ){
            secret = "YOUR_SECRET";
            // save it
            pref.edit().putString("secret", secret).commit();
        }
        
    }


    public String getMainDomain() {
        return mainDomain;
    }
    
    /**
     * Takes effect only while isTest is false. Once the two-argument overload has set isTest to
     * true, calls here leave the domain unchanged until that overload is called again with false.
     */
    public void setMainDomain(String domain) {
        if (!isTest) {
            mainDomain = domain;
            // save domain
            SharedPreferences pref = context.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE);
            pref.edit().putString("main", mainDomain).commit();
        }
    }
    
    /**
     * Always stores the domain, and also sets the flag that decides whether the single-argument
     * setter is honoured afterwards.
     */
    public void setMainDomain(String domain, boolean isTest) {
    	this.isTest = isTest;
        mainDomain = domain;
        // save domain
        SharedPreferences pref = context.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE);
        pref.edit().putString("main", mainDomain).commit();
    }
    
    //获取key
    public String getSecret(){
        return secret;
    }
    //设置key
    public void setSecret(String secret){
        this.secret = secret;
        SharedPreferences pref = context.getSharedPreferences(DomainManager.class.getName(), Context.MODE_PRIVATE);
        pref.edit().putString("secret", this.secret).commit();
    }
    
    
    //以下代码请固定
    /**
     * 加密URL
     * 
     * @param url
     * @return
     */
    public String encryptUrl(String url) {
        String appId = "YOUR_APP_ID"; 
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("appid", appId).appendQueryParameter("time",
                String.valueOf(System.currentTimeMillis())).build();
        String encryptUrl = signAndTrim(uri).toString(); 
        Log.v("request_url", encryptUrl); 
        return encryptUrl;
    }

    /**
     * 签名加密
     * 
     * @param uri
     * @return
     */
    protected Uri signAndTrim(Uri uri) { 
        // Rebuilds the query with its pairs sorted as raw "key=value" strings. It then signs the
        // decoded values only, in that order, followed by the secret. Example: "time=5&appid=a"
        // sorts to "appid=a", "time=5", so the signed input is "a5" plus the secret.
        String strKvs = uri.getEncodedQuery();
        Uri.Builder temp = uri.buildUpon().clearQuery();
        String[] kvs = strKvs.split("&");
        // Sorting uses the still-encoded "key=value" text, so the order follows encoded
        // characters, not decoded ones.
        Arrays.sort(kvs);
        StringBuilder sb = new StringBuilder();
        for (String s : kvs) {
            // Pairs without "=" are dropped from both the URL and the signature; "k=" keeps its
            // empty value.
            String[] kv = s.split("=", 2);
            if (2 == kv.length) {
                temp.appendQueryParameter(Uri.decode(kv[0]), Uri.decode(kv[1]));
                sb.append(Uri.decode(kv[1]));
            }
        }
        sb.append(secret);
        String sign =sb.toString();
        // If hashing throws, the error is logged and sign keeps the unhashed string built above.
        try{
            sign = MD5Utils.Bit32(sign);
        }catch(Exception e){
            Log.e("encrypt sign error");
            e.printStackTrace();
        }
        // Added after the sorted pairs, so "sign" is always the last parameter and is not part of
        // the signed input.
        temp.appendQueryParameter("sign", sign);
        return temp.build();
    }
    
    
}
