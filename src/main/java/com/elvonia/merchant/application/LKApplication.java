/*
 * Holds the application singleton, sets the log threshold from the debuggable flag and initializes
 * shared services at startup. It then counts activities to derive app-level start, stop, resume
 * and pause events. Activities must call activityOnCreate/activityOnDestory and
 * activityOnResume/activityOnPause in pairs. The create and resume hooks update the counters at
 * once, while destroy and pause are posted to a main-looper Handler, and pause waits an extra 100
 * ms. While the app is started, a receiver listens for the token-invalid broadcast and sends the
 * user to the logged-out home screen.
 */
package com.elvonia.merchant.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elvonia.common.Environment;
import com.elvonia.common.Log;
import com.elvonia.merchant.common.UserInfoManager;
import com.elvonia.merchant.intent.LKIntentFactory;
import com.elvonia.network.HttpService;
import com.elvonia.network.VolleyImageLoader;
import com.umeng.analytics.MobclickAgent;

public class LKApplication extends Application {
    private static LKApplication _instance;

    /**
     * Throws if called before the constructor has set the singleton.
     */
    public static LKApplication instance() {
        if (_instance == null) {
            throw new IllegalStateException("LKApplication not init");
        }
        return _instance;
    }
    /**
     * The singleton is set here rather than in onCreate, so instance() already works while the
     * services below initialize.
     */
    public LKApplication(){
        _instance = this;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Debuggable builds log everything from VERBOSE up. Other builds restore MAX_VALUE, which
        // suppresses every Log call.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.LEVEL = Log.VERBOSE;
        } else {
            Log.LEVEL = Integer.MAX_VALUE;
        }
        
        //初始化网络配置
        Environment.init(this);
        
        //初始化网络库
        HttpService.init(this);
        
        //初始化图片缓存
        VolleyImageLoader.init(this);
        
        //初始化用户信息
        UserInfoManager.init(this);
        
        //初始化umeng onlineConfig
        MobclickAgent.updateOnlineConfig(this);
    }
    
    /**
     * 统计存活与活跃的Activity数量，用于判断应用的启动、停止与暂停
     */
    private static int liveCounter = 0;
    private static int activeCounter = 0;
    /**
     * Runs on the main thread. Message 1 (destroy) decrements liveCounter. Message 2 (pause)
     * schedules message 3 after 100 ms, and message 3 decrements activeCounter.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (--liveCounter == 0)
                    instance().onApplicationStop();
            }
            if (msg.what == 2) {
                // The delay lets the next activity resume first. For example, A pauses, then B
                // resumes within 100 ms and raises activeCounter from 1 to 2. When message 3
                // arrives it lowers the count to 1, so no pause event fires.
                sendEmptyMessageDelayed(3, 100);
            }
            if (msg.what == 3) {
                activeCounter--;
                if (activeCounter == 0)
                    instance().onApplicationPause();
            }
        }
    };
        
    /**
     * 响应应用生命周期
     */
    public void onApplicationStart() {
        Log.i("application", "onApplicationStart");
        
        //登陆失效事件   
        IntentFilter intentFilter = new IntentFilter(HttpService.BROADCAST_TOKEN_INVALID);
        // Paired with the unregister in onApplicationStop, which runs only when liveCounter
        // returns to zero.
        registerReceiver(receiver, intentFilter);
    }
    public void onApplicationStop() {
        Log.i("application", "onApplicationStop");
        unregisterReceiver(receiver);
    }
    public void onApplicationResume() {
        Log.i("application", "onApplicationResume");
    }
    public void onApplicationPause() {
        Log.i("application", "onApplicationPause");
    }

    public void activityOnCreate(Activity activity) {
        // Post-increment compares the old value, so only the first live activity triggers a start.
        if (liveCounter++ == 0) {
            onApplicationStart();
        }
    }
    public void activityOnDestory(Activity activity) {
        // The decrement is deferred to the main-thread handler rather than done here.
        handler.sendEmptyMessage(1);
    }
    public void activityOnResume(Activity activity) {
        // Like activityOnCreate, only the first active activity triggers onApplicationResume.
        if (activeCounter++ == 0) {
            onApplicationResume();
        }
    }
    public void activityOnPause(Activity activity) {
        handler.sendEmptyMessage(2);
    }
    
    /**
     * token_invalid, 帐号异常，需要重新登录
     */
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                Intent intent) {
            // Checks the action even though the filter admits only this one.
            if (HttpService.BROADCAST_TOKEN_INVALID.equals(intent.getAction())) {
                Toast.makeText(_instance, "账号异常，需要重新登录", Toast.LENGTH_LONG).show();
                
                UserInfoManager.instance().clearInfo();
                
                Intent i = LKIntentFactory.geneUnloginHomeBuilder().build();
                // NEW_TASK is required because the start comes from the application context.
                // CLEAR_TASK removes the existing activities, so Back cannot return to logged-in
                // screens.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    };
}
