/*
 * Immutable purchase description that the game passes in; every field is final and is only read
 * through getters. The price is in cents, so 600 means 6.00. No field is checked here, so any
 * value passes through unchanged.
 */
package com.meta.android.mpg.mix.core;

/**
 * What the game sells: its product code and name, the price in cents and the business type.
 */
public class PayParams {
    private final String productCode;
    private final String productName;
    private final int price;
    private final int bizType;

    public PayParams(String productCode, String productName, int price, int bizType) {
        this.productCode = productCode;
        this.productName = productName;
        this.price = price;
        this.bizType = bizType;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }

    public int getBizType() {
        return bizType;
    }
}
