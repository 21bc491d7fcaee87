/*
 * Plain Gson model. Each field is written under the JSON name in its @SerializedName, so Java
 * fields can be renamed without changing the JSON. By default Gson leaves null strings out, while
 * int fields always appear, as 0 when unset.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * The product and payment part of an order, as PayOrder.toMemberParam copies it.
 */
public class MemberParam {
    @SerializedName("productCode")
    public String productCode;
    @SerializedName("productName")
    public String productName;
    @SerializedName("productCount")
    public int productCount;
    @SerializedName("payChannel")
    public int payChannel;
    @SerializedName("price")
    public int price;
    @SerializedName("sceneCode")
    public String sceneCode;
    @SerializedName("happyCoin")
    public String happyCoin;
}
