/*
 * One menu entry, mapped by Gson from the menuList of the init configuration, where isGameCircle
 * tells game-circle entries apart by their type.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.assistant.model.MenuType;
import com.google.gson.annotations.SerializedName;

public class MenuItem {
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("icon")
    public String icon;
    @SerializedName("iconSelected")
    public String iconSelected;
    @SerializedName("type")
    public String type;
    @SerializedName("url")
    public String url;
    @SerializedName("description")
    public String description;
    public int badgeCount;
    public boolean visible;

    /**
     * True only when type equals the string MenuType.GAME_CIRCLE returns, matching case exactly.
     */
    public boolean isGameCircle() {
        return MenuType.GAME_CIRCLE.getType().equals(type);
    }
}
