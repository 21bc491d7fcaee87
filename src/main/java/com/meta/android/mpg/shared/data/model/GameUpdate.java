/*
 * Update information for the game mapped by Gson; regenerationMode drives both checks below, while
 * the other fields only describe the new build.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏更新信息实体
 */
public class GameUpdate {

    @SerializedName("regenerationMode")
    public String regenerationMode;

    @SerializedName("gameVersionName")
    public String gameVersionName;

    @SerializedName("gameVersionCode")
    public long gameVersionCode;

    @SerializedName("updateTime")
    public long updateTime;

    @SerializedName("updateIntro")
    public String updateIntro;

    @SerializedName("updateUrl")
    public String updateUrl;

    @SerializedName("fileSize")
    public long fileSize;

    /**
     * 是否为强制更新
     */
    public boolean isMandatoryUpdate() {
        return "mandatoryUpdate".equals(regenerationMode);
    }

    /**
     * 是否有新版本需要更新
     */
    public boolean hasUpdate() {
        // Any value other than "notUpdate" counts as an update, so a missing or null
        // regenerationMode gives true here while isMandatoryUpdate gives false.
        return !"notUpdate".equals(regenerationMode);
    }
}
