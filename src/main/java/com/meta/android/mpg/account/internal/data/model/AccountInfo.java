/*
 * Gson model of an account; each field is read from the JSON key named in its annotation.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in account: its id, the app it belongs to and the phone bound to it (null when none).
 */
public class AccountInfo {
    @SerializedName("accountId")
    public String accountId;

    @SerializedName("appId")
    public String appId;

    @SerializedName("phone")
    public String phone;
}
