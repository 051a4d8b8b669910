/*
 * Entry screen before login: two buttons open the login and register screens through intents from
 * LKIntentFactory. A debug button opens a debug screen only after a burst of rapid taps. onCreate
 * wires the buttons and hides the title bar; clickNum and timer are shared by the debug listener
 * to count taps inside a five-second window.
 */
package com.elvonia.merchant.business.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.intent.LKIntentFactory;

/**
 * 登陆前的首页，包含登陆和注册两个按钮
 * */
public class UnLoginMainActivity extends LKBaseActivity {

    /**
     * Window timer started on the first debug tap; when it fires, the tap count resets.
     */
    private CountDownTimer timer;
    private int clickNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_unloginmain_layout);

        initButtonAction();
        hideTitleBar();
        initDebug();
    }

    private void initButtonAction() {
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });

        Button btnRegist = (Button) findViewById(R.id.btn_register);
        btnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegist();
            }
        });
    }

    private void initDebug() {
        Button btnDebug = (Button) findViewById(R.id.btn_debug);
        btnDebug.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first tap of a burst starts the 5000 ms window; because the tick
                // interval equals the total, onTick does nothing and only onFinish matters.
                if (clickNum == 0) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new CountDownTimer(5000, 5000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            clickNum = 0;
                        }
                    }.start();
                }
                clickNum++;
                // The debug screen opens on the 16th tap inside the window: counts 1 to 15 do not
                // exceed 15, but 16 does. The count and timer are reset first, so a new burst
                // starts from zero.
                if (clickNum > 15) {
                    clickNum = 0;
                    if (timer != null) {
                        timer.cancel();
                    }
                    Intent i = LKIntentFactory.geneCommonBuilder("loukoum://debug").build();
                    startActivity(i);
                }
            }
        });
    }

    private void gotoLogin() {
        Intent intent = LKIntentFactory.geneLoginBuilder().build();
        this.startActivity(intent);
    }

    private void gotoRegist() {
        // Launches the register builder's intent, which RegisterAndGetPwdActivity recognises by
        // schema to enter register mode.
        Intent intent = LKIntentFactory.geneRegisterBuilder().build();
        this.startActivity(intent);
    }
}
