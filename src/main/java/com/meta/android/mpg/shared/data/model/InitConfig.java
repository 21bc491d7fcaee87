/*
 * Holds the configuration returned by initialization, mapped by Gson from the keys named in each
 * annotation, with nested types for tools, coin rate, age limit and SVIP settings. Field
 * initializers act as defaults when a key is absent, since Gson builds the object through its
 * no-arg constructor. The helper methods turn raw fields into usable values: a compliance key
 * chosen by online, a null-safe SVIP flag, and a discount with a fallback.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.mix.util.TextValidator;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 初始化返回参数
 */
public class InitConfig {

    @SerializedName("online")
    public boolean online = false;

    @SerializedName("status")
    public boolean status = true;

    @SerializedName("maintainNotice")
    public MaintainInfo maintainNotice;

    @SerializedName("menuList")
    public List<MenuItem> menuList;

    @SerializedName("protocol")
    public PrivacyProtocols protocol;

    @SerializedName("gameUpdate")
    public GameUpdate gameUpdate;

    @SerializedName("floatingBallToggle")
    public boolean floatingBallToggle;

    /**
     * An int rather than a flag; 0 is the value kept when the key is missing.
     */
    @SerializedName("needBindPhone")
    public int needBindPhone = 0;

    @SerializedName("gameId")
    public String gameId;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("needCoupon")
    public boolean needCoupon = true;

    @SerializedName("svip")
    public SvipInfo svip;

    @SerializedName("ageLimit")
    public AgeLimit ageLimit;

    @SerializedName("tools")
    public Tools tools;

    @SerializedName("leCoin")
    public LeCoin leCoin;

    @SerializedName("showGameRecList")
    public boolean showGameRecList;

    @SerializedName("allowSso")
    public boolean allowSso;

    @SerializedName("productDiscount")
    public String productDiscount;

    /** How players sign in; 2 lets a player switch account after signing in. */
    @SerializedName("loginMode")
    public int loginMode;

    public static class Tools {
        @SerializedName("showToyShelf")
        public boolean showToyShelf;
        @SerializedName("pollingInterval")
        public long pollingInterval;
        @SerializedName("pollingDuration")
        public long pollingDuration;
    }

    public static class LeCoin {
        @SerializedName("rate")
        public int rate;

        @SerializedName("text")
        public String text;
    }

    public static class AgeLimit {
        @SerializedName("switchOn")
        public boolean switchOn;

        @SerializedName("threshold")
        public int threshold;

        @SerializedName("text")
        public String text;
    }

    public static class SvipInfo {
        @SerializedName("enable")
        public boolean enable;

        @SerializedName("threshold")
        public int threshold;

        @SerializedName("displayThreshold")
        public int displayThreshold;

        @SerializedName("qq")
        public String qq;

        @SerializedName("descOfPrivileges")
        public String descOfPrivileges;
    }

    public String getComplianceConfigure() {
        // Chooses between two fixed configuration keys: online true yields the online-game key,
        // and false, the default, yields the single-game key.
        return online ? "sdk_online_game_compliance_configure"
                : "sdk_single_game_compliance_configure";
    }

    public boolean isSvipEnabled() {
        // False when the svip object is missing from the response, so callers need no null check
        // of their own.
        return svip != null && svip.enable;
    }

    public String getProductDiscount() {
        // Falls back to "10" whenever TextValidator.isValid rejects the stored value; otherwise
        // the server string is returned unchanged.
        if (!TextValidator.isValid(productDiscount)) {
            return "10";
        }
        return productDiscount;
    }

    @Override
    public String toString() {
        // Lists only the first six fields; the remaining settings are left out of this text.
        return "InitConfig{" +
                "online=" + online +
                ", status=" + status +
                ", maintainNotice=" + maintainNotice +
                ", menuList=" + menuList +
                ", protocol=" + protocol +
                ", gameUpdate=" + gameUpdate +
                '}';
    }
}
