/*
 * Static factory methods, each returning a builder whose ACTION_VIEW intent targets one screen
 * through a custom-scheme URI whose host names the screen. Screens that need extras get a typed
 * builder subclass, and some subclasses serve several screens. Callers chain setters on the result
 * and call build. The geneResetPwdBuilder overload that takes an Intent instead wraps an intent
 * already received, so the receiving screen can use the getters.
 */
package com.elvonia.merchant.intent;

import android.content.Intent;

/**
 * IntentFactory
 */
public class LKIntentFactory {
    public static LKIntentBuilder geneLoginBuilder() {
        return new LKIntentBuilder("loukoum://login");
    }

    /**
     * Wraps any URL the caller passes, so the target comes from that URL rather than from this
     * factory.
     */
    public static LKIntentBuilder geneCommonBuilder(String url) {
        return new LKIntentBuilder(url);
    }

    public static LKIntentBuilder geneRegisterBuilder() {
        return new LKIntentBuilder("loukoum://regist");
    }

    public static LKIntentBuilder geneForgetPwdBuilder() {
        return new LKIntentBuilder("loukoum://getpwd");
    }

    public static LKIntentBuilder geneUnloginHomeBuilder() {
        return new LKIntentBuilder("loukoum://unloginhome");
    }

    public static LKIntentBuilder geneHomeBuilder() {
        return new LKIntentBuilder("loukoum://home");
    }

    public static ModifyPwdIntentBuilder geneResetPwdBuilder() {
        return new ModifyPwdIntentBuilder("loukoum://resetpwd");
    }

    /**
     * Takes an existing intent instead of a URI, so the receiving screen can read merchantId,
     * phone and verification code from it.
     */
    public static ModifyPwdIntentBuilder geneResetPwdBuilder(Intent in) {
        return new ModifyPwdIntentBuilder(in);
    }

    /**
     * Declared as the base type, but the instance is a ModifyPwdIntentBuilder, so a caller that
     * casts it can set merchantId, phone or code.
     */
    public static LKIntentBuilder geneInitUserInfoBuilder() {
        return new ModifyPwdIntentBuilder("loukoum://initid");
    }

    /**
     * Same pattern as geneInitUserInfoBuilder: a ModifyPwdIntentBuilder returned as the base type.
     */
    public static LKIntentBuilder geneAddShopBuilder() {
        return new ModifyPwdIntentBuilder("loukoum://addshop");
    }

    public static ShopModifyIntentBuilder geneModifyShopBuilder() {
        return new ShopModifyIntentBuilder("loukoum://modifyshop");
    }

    public static ChoosePhotoIntentBuilder geneChoosePhotoBuilder() {
        return new ChoosePhotoIntentBuilder("loukoum://choosephoto");
    }

    public static ShopTagsIntentBuilder geneShopTagsBuilder() {
        return new ShopTagsIntentBuilder("loukoum://choosetags");
    }

    public static ShopDeliveryTypeIntentBuilder geneDeliveryTypeBuilder() {
        return new ShopDeliveryTypeIntentBuilder("loukoum://deliverytype");
    }

    public static ShopDeliveryMoneyIntentBuilder geneDeliveryMoneyIntentBuilder() {
        return new ShopDeliveryMoneyIntentBuilder("loukoum://deliverymoney");
    }

    public static LKIntentBuilder geneAddShopSuccessBuilder() {
        return new LKIntentBuilder("loukoum://addshopsuccess");
    }

    public static LKIntentBuilder geneAddGoodsTypeBuilder() {
        return new LKIntentBuilder("loukoum://addgoodstype");
    }

    public static AddGoodsIntentBuilder geneAddGoodsBuilder() {
        return new AddGoodsIntentBuilder("loukoum://addgoods");
    }

    /**
     * Uses the same builder class as single add-goods, so the goods and code extras are available;
     * only the URI host differs.
     */
    public static AddGoodsIntentBuilder batchAddGoodsBuilder() {
        return new AddGoodsIntentBuilder("loukoum://batchaddgoods");
    }
    public static ModifyGoodsIntentBuilder geneModifyGoodsBuilder() {
        return new ModifyGoodsIntentBuilder("loukoum://modifygoods");
    }

    public static LKIntentBuilder geneScanSearchBuilder() {
        return new LKIntentBuilder("loukoum://scansearch");
    }

    public static LKIntentBuilder geneKeySearchBuilder() {
        return new LKIntentBuilder("loukoum://keysearch");
    }

    public static OrderDetailIntentBuilder geneOrderDetailBuilder() {
        return new OrderDetailIntentBuilder("loukoum://orderdetail");
    }

    public static LKIntentBuilder geneSettingBuilder() {
        return new LKIntentBuilder("loukoum://setting");
    }

    public static LKIntentBuilder geneUserInfoBuilder() {
        return new LKIntentBuilder("loukoum://userinfo");
    }

    /**
     * The page URL and title are set through WebViewIntentBuilder's extras, not carried in this
     * URI.
     */
    public static WebViewIntentBuilder geneWebBuilder() {
        return new WebViewIntentBuilder("loukoum://web");
    }

    public static LKIntentBuilder geneChooseCategoryBuilder() {
        return new LKIntentBuilder("loukoum://choosecategory");
    }

    public static LKIntentBuilder geneUpdatePwdBuilder() {
        return new LKIntentBuilder("loukoum://updatepwd");
    }
}
