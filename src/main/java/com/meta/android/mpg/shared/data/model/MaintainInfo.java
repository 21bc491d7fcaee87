/*
 * Maintenance notice with a title and content mapped by Gson, and a toString that prints both
 * quoted.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 维护公告实体
 */
public class MaintainInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        return "MaintainInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
