/*
 * Shows one order passed in through the launching intent, lets the merchant act on it, and keeps
 * the screen in step with the outcome. onCreate reads the order JSON, binds the text fields and
 * spec rows, computes the total and picks the visible buttons from the status code. Each action
 * button opens a dialog whose confirm calls reqHandleOrder with an action code. On success the
 * held order JSON has its status advanced in place, and the status label and buttons are refreshed
 * from it without reloading from the server. statusText and totalText are static so other screens
 * can format orders the same way.
 */
package com.elvonia.merchant.business.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvonia.common.Log;
import com.elvonia.merchant.R;
import com.elvonia.merchant.common.LKBaseActivity;
import com.elvonia.merchant.data.HttpCode;
import com.elvonia.merchant.intent.OrderDetailIntentBuilder;
import com.elvonia.merchant.request.RequestHandleOrder;
import com.elvonia.merchant.widget.ItemOrderSpec;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.IRequestListener;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends LKBaseActivity implements View.OnClickListener {

    /**
     * Holds the most recent action request; each new action replaces it.
     */
    private RequestHandleOrder reqHandleOrder;

    // ui
    private TextView textOrderId;
    private TextView textStatus;
    private TextView textName;
    private TextView textPhone;
    private TextView textAddr;
    private TextView textMoney;
    private LinearLayout contSpec;

    private Button btnSend;
    private Button btnRefuse;
    private Button btnSure;
    private Button btnCall;

    /**
     * Shared by every click handler and mutated in place after a successful action, so the status
     * shown always comes from this object.
     */
    private JSONObject order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail_layout);
        OrderDetailIntentBuilder builder = new OrderDetailIntentBuilder(getIntent());
        order = builder.getOrder();
        // Nothing can be bound without an order, so the screen closes after a toast and a log
        // entry; the return keeps the rest of onCreate from touching a null order.
        if (order == null) {
            showToast("无法获取订单信息");
            Log.e("无法获取订单信息");
            finish();
            return;
        }
        setTitle("订单详情");
        textOrderId = (TextView) findViewById(R.id.text_orderid);
        textStatus = (TextView) findViewById(R.id.text_status);
        textName = (TextView) findViewById(R.id.text_name);
        textPhone = (TextView) findViewById(R.id.text_phone);
        textAddr = (TextView) findViewById(R.id.text_addr);
        textMoney = (TextView) findViewById(R.id.text_money);
        contSpec = (LinearLayout) findViewById(R.id.cont_spec);
        textOrderId.setText(order.optString("orderSnMain"));
        // button
        btnSend = (Button) findViewById(R.id.btn_send);
        btnRefuse = (Button) findViewById(R.id.btn_refuse);
        btnSure = (Button) findViewById(R.id.btn_ensure);
        btnCall = (Button) findViewById(R.id.btn_call);
        btnSend.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        // bind data
        textStatus.setText(statusText(order.optString("status")));
        textName.setText(order.optString("buyerName"));
        textPhone.setText(order.optString("phone"));
        textAddr.setText(order.optString("address"));
        // Must run after contSpec is looked up, since the spec rows are added into it.
        addSpec(order);
        textMoney.setText(totalText(order));
        // Runs last because it needs all four buttons already found.
        updateButton(order.optString("status"));
    }

    /**
     * Adds one ItemOrderSpec row per element of "specs", in array order, each at full width and
     * content height with the bottom-divider background.
     */
    private void addSpec(JSONObject order) {
        JSONArray arr = order.optJSONArray("specs");
        int count = arr.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.optJSONObject(i);
            ItemOrderSpec item = new ItemOrderSpec(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(params);
            item.update(obj);
            item.setBackgroundResource(R.drawable.item_default_bg_bottom);
            contSpec.addView(item);
        }
    }

    /**
     * Sums price times quantity over "specs" and formats the result with exactly two decimals.
     * Example: specs [{price 12.5, quantity 2}, {price 3, quantity 1}] give 25.0 + 3.0 = 28.0,
     * formatted as "28.00".
     */
    public static String totalText(JSONObject json) {
        JSONArray arr = json.optJSONArray("specs");
        int count = arr.length();
        double allMoney = 0;
        for (int i = 0; i < count; i++) {
            JSONObject obj = arr.optJSONObject(i);
            double price = obj.optDouble("price");
            int quantity = obj.optInt("quantity");
            allMoney += price * quantity;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String str = df.format(allMoney);
        // The prefix is the fullwidth yen sign, so the result reads like "¥28.00".
        return "\uffe5" + str;
    }

    /** 订单状态文字，订单列表也用它 */
    public static String statusText(String status) {
        // Any code other than the four known ones, including null, keeps this fallback label;
        // calling equals on the constant avoids a null check.
        String strStatus = "未定义状态";
        if ("10".equals(status)) {
            strStatus = "待发货";
        } else if ("20".equals(status)) {
            strStatus = "已发货";
        } else if ("30".equals(status)) {
            strStatus = "已送达";
        } else if ("40".equals(status)) {
            strStatus = "已拒绝";
        }
        return strStatus;
    }

    /**
     * Status 10 shows send, refuse and call; 20 shows call and the receipt-confirm button; 30 and
     * 40 show only call. An unknown status leaves whatever visibility the layout already had.
     */
    private void updateButton(String status) {
        if ("10".equals(status)) {
            btnSend.setVisibility(View.VISIBLE);
            btnRefuse.setVisibility(View.VISIBLE);
            btnCall.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        } else if ("20".equals(status)) {
            btnSend.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
            btnCall.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.VISIBLE);
        } else if ("30".equals(status)) {
            btnSend.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
            btnCall.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        } else if ("40".equals(status)) {
            btnSend.setVisibility(View.GONE);
            btnRefuse.setVisibility(View.GONE);
            btnCall.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // All four buttons share this listener, so the source is told apart by reference.
        if (v == btnSend) {
            showSendAlert(order);
        } else if (v == btnRefuse) {
            showRefuseAlert(order);
        } else if (v == btnSure) {
            showVerifyCode(order);
        } else if (v == btnCall) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            String phone = order.optString("phone");
            Uri uri = Uri.parse("tel:" + phone);
            Intent in = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(in);
        }
    }

    /**
     * Sends an order action behind a progress dialog: "10" comes from the send dialog, "20" from
     * the receipt-code dialog with the code, and "30" from the refuse dialog with the reason. The
     * action string is parsed as an int, so it must be numeric.
     */
    private void reqHandleOrder(String action, String confirmCode, String reason) {
        // 处理订单
        if ("30".equals(action) && TextUtils.isEmpty(reason)) {
            reason = "用户拒绝发货";
        }
        showProgressDialog("正在处理...");
        RequestHandleOrder.Input input = RequestHandleOrder.getRawInput();
        input.mReason = reason;
        input.mConfirmCode = confirmCode;

        input.mAction = Integer.parseInt(action);
        reqHandleOrder = new RequestHandleOrder(input, this, HttpCode.class);
        reqHandleOrder.setOrder(order);
        sendJsonRequest(reqHandleOrder, new IRequestListener<HttpCode>() {
            @Override
            public void onSucceed(BaseRequest request, HttpCode response) {
                dismissDialog();
                // The action is read back from the request's own post values; this local shadows
                // the outer action parameter.
                String action = ((RequestHandleOrder) request).getPostValue("action");
                try {
                    // Each action advances the status one step: 10 to 20, 20 to 30, 30 to 40. For
                    // example, confirming shipment on a status-10 order sets status 20, which
                    // hides send and refuse and shows the receipt-confirm button.
                    if ("10".equals(action)) {
                        order.putOpt("status", "20");
                    } else if ("20".equals(action)) {
                        order.putOpt("status", "30");
                    } else if ("30".equals(action)) {
                        order.putOpt("status", "40");
                    }
                } catch (Exception e) {
                }
                // Label and buttons are both refreshed from the updated order, so they stay
                // consistent with each other.
                textStatus.setText(statusText(order.optString("status")));
                updateButton(order.optString("status"));
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errorMsg) {
                dismissDialog();
                // On failure the order object is left unchanged, so the screen keeps its previous
                // state.
                Toast.makeText(OrderDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation before sending action 10; the cancel button just closes the dialog.
     */
    private void showSendAlert(final JSONObject order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定已经发货?");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqHandleOrder("10", null, null);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Whatever is typed, including nothing, is passed on as the refusal reason, where the empty
     * case gets the default text.
     */
    private void showRefuseAlert(final JSONObject order) {
        final EditText text = new EditText(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        text.setBackgroundResource(R.drawable.shape_mcorner_graylineborder_normal);
        text.setHint("请输入拒绝订单的原因");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请输入拒绝订单的原因");
        builder.setView(text);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqHandleOrder("30", null, text.getText().toString());
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Collects the receipt code and sends it as typed with action 20.
     */
    private void showVerifyCode(final JSONObject order) {
        final EditText text = new EditText(this);
        text.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        text.setBackgroundResource(R.drawable.shape_mcorner_graylineborder_normal);
        text.setHint("请输入收货码");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请输入收货码");
        builder.setView(text);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqHandleOrder("20", text.getText().toString(), null);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

}
