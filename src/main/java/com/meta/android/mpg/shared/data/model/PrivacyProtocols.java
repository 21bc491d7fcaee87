/*
 * Three protocol strings from the init configuration, for the SDK privacy protocol and the game's
 * privacy and user protocols.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 协议相关数据
 */
public class PrivacyProtocols {

    @SerializedName("sdkPrivateProtocol")
    public String sdkPrivateProtocol;

    @SerializedName("gamePrivateProtocol")
    public String gamePrivateProtocol;

    @SerializedName("gameUserProtocol")
    public String gameUserProtocol;
}
