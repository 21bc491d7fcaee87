/*
 * Order request for a purchase, mapped by Gson under the annotated keys, with extra as the only
 * field lacking an annotation. isSpecialScene flags one scene, and toMemberParam copies the
 * product and payment fields into a MemberParam.
 */
package com.meta.android.mpg.shared.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class PayOrder {

    /**
     * 支付方式
     */
    @SerializedName("pay_type")
    public int pay_type;

    /**
     * 商品价格
     */
    @SerializedName("price")
    public int price = 0;
    /**
     * 商品id
     */
    @SerializedName("productCode")
    public String productCode;
    /**
     * 商品名称
     */
    @SerializedName("productName")
    public String productName;

    /**
     * 下单场景code
     */
    @SerializedName("sceneCode")
    public String sceneCode = "150";

    @SerializedName("fun_id")
    public String funId;

    /**
     * 乐币支付金额
     */
    @SerializedName("happyCoin")
    public String happyCoin;

    @SerializedName("grade")
    public String grade;

    /**
     * 扩展字段
     */
    @SerializedName("extendJson")
    public String extendJson;

    @SerializedName("source")
    public String source;

    @SerializedName("param_long1")
    public String param_long1;

    @SerializedName("param_long2")
    public String param_long2;

    @SerializedName("param_str1")
    public String param_str1;

    @SerializedName("param_str2")
    public String param_str2;

    @SerializedName("param_str3")
    public String param_str3;

    @SerializedName("cpExtra")
    public String cpExtra;

    @SerializedName("reason")
    public String reason;

    /**
     * 客户端拓展字段
     */
    public String extra;

    /**
     * Example: sceneCode "170" with funId null or "" gives true, while "170" with funId "x", or
     * the default "150", gives false.
     */
    public boolean isSpecialScene() {
        // 场景码为170且未指定funId
        return "170".equals(sceneCode) && TextUtils.isEmpty(funId);
    }

    /**
     * Copies only product code, name, price, scene code and happyCoin, passes pay_type on as
     * payChannel and fixes the count at 1; funId, grade, extendJson, cpExtra and the param fields
     * are not carried over.
     */
    public MemberParam toMemberParam() {
        MemberParam memberParam = new MemberParam();
        memberParam.productCode = productCode;
        memberParam.productName = productName;
        memberParam.productCount = 1;
        memberParam.payChannel = pay_type;
        memberParam.price = price;
        memberParam.sceneCode = sceneCode;
        memberParam.happyCoin = happyCoin;

        return memberParam;
    }
}
