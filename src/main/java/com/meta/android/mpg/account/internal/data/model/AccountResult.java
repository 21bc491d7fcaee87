/*
 * Gson model read from an account response; each field maps to the JSON key in its annotation.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The data of an account response: the account, its session token and the server's extra values.
 */
public class AccountResult {
    @SerializedName("accountInfo")
    public AccountInfo accountInfo;

    @SerializedName("token")
    public String token;

    @SerializedName("extra")
    public Map<String, String> extra;
}
