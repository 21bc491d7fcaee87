/*
 * One page entry mapped by Gson, a numeric code with a title and URL, where isValid decides
 * whether the registry accepts it.
 */
package com.meta.android.mpg.shared.data.model;

import android.text.TextUtils;

import com.meta.android.mpg.mix.web.UrlValidator;
import com.google.gson.annotations.SerializedName;

public class GameEntry {
    @SerializedName("code")
    public int code;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;

    public GameEntry(int code, String title, String url) {
        this.code = code;
        this.title = title;
        this.url = url;
    }

    /**
     * The code is not checked; title and URL must both be non-empty, and the URL must also pass
     * UrlValidator.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(url) || !UrlValidator.isValid(url)) {
            return false;
        }
        return true;
    }
}
