/*
 * Carries the delivery send type, a money amount and a least-money amount to the delivery-money
 * screen. The amounts are read from double extras, with the URI's query parameters as a fallback
 * for links that carry them as text.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;

public class ShopDeliveryMoneyIntentBuilder extends LKIntentBuilder {

    public ShopDeliveryMoneyIntentBuilder(String url) {
        super(url);
    }

    public ShopDeliveryMoneyIntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public ShopDeliveryMoneyIntentBuilder setSendType(int type) {
        intent.putExtra("type", type);
        return this;
    }

    /**
     * -1 非法类型
     */
    public int getSendType() {
        return intent.getIntExtra("type", -1);
    }

    public ShopDeliveryMoneyIntentBuilder setMoney(double money) {
        intent.putExtra("money", money);
        return this;
    }

    /**
     * -1 marks an absent extra, so any negative value falls through to the money query parameter;
     * e.g. ?money=3.5 with no extra gives 3.5, while an extra of 0 is returned as is.
     */
    public double getMoney() {
        double money = intent.getDoubleExtra("money", -1);
        if (money < 0){
            String value = intent.getData().getQueryParameter("money");
            money = Double.valueOf(value);
        }
        return money;
    }


    public ShopDeliveryMoneyIntentBuilder setLeastMoney(double money) {
        intent.putExtra("leastmoney", money);
        return this;
    }

    /**
     * Same rule as getMoney, using the leastmoney key for both the extra and the query parameter.
     */
    public double getLeastMoney() {
        double leastmoney = intent.getDoubleExtra("leastmoney", -1);
        if (leastmoney < 0){
            String value = intent.getData().getQueryParameter("leastmoney");
            leastmoney = Double.valueOf(value);
        }
        return leastmoney;
    }

}
