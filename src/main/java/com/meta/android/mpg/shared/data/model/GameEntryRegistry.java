/*
 * Maps integer codes to GameEntry pages by combining a fixed static table, built when the class
 * loads and shared by all instances, with an optional per-instance table of custom entries.
 * getEntry prefers the custom table and falls back to the static one, so custom entries override
 * built-in ones key by key once setCustomEntries has run.
 */
package com.meta.android.mpg.shared.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameEntryRegistry {
    /**
     * Public, static and mutable, so any change here is seen by every instance and by getEntryIds;
     * each key equals the code of the entry stored under it.
     */
    public static Map<Integer, GameEntry> ENTRIES = new HashMap<>();

    static {
        ENTRIES.put(
                61,
                new GameEntry(
                        61,
                        "我的礼包",
                        "https://app-v6.gamehub.example/giftprops.html"
                )
        );
        ENTRIES.put(
                76,
                new GameEntry(
                        76,
                        "我的优惠券",
                        "https://app-v6.gamehub.example/minecoupon.html"
                )
        );
        ENTRIES.put(
                70,
                new GameEntry(
                        70,
                        "乐币充值",
                        "https://app-v6.gamehub.example/rechargeleicon.html"
                )
        );
        ENTRIES.put(
                71,
                new GameEntry(
                        71,
                        "我的乐币",
                        "https://app-v6.gamehub.example/minelb.html"
                )
        );
        ENTRIES.put(
                81,
                new GameEntry(
                        81,
                        "金钻特权",
                        "https://app-v6.gamehub.example/userprivacy/lianyun/privilege.html"
                )
        );

        ENTRIES.put(
                55,
                new GameEntry(
                        55,
                        "会员充值",
                        "https://app-v7.gamehub.example/home/member/"
                )
        );
        ENTRIES.put(
                115,
                new GameEntry(
                        115,
                        "会员充值",
                        "https://app-v7.gamehub.example/home/member/optimize"
                )
        );
        ENTRIES.put(
                117,
                new GameEntry(
                        117,
                        "云存档使用指南",
                        "https://app-v7.gamehub.example/home/member/cloud_archive_usage_guide/"
                )
        );
    }

    /**
     * Returns a fresh copy of the built-in keys only, so custom codes are not included and edits
     * to the list leave the map alone; the order follows HashMap and is not fixed.
     */
    public static List<Integer> getEntryIds() {
        return new ArrayList<>(ENTRIES.keySet());
    }

    public Map<Integer, GameEntry> customEntries;

    public GameEntry getEntry(int key) {
        Map<Integer, GameEntry> map = ENTRIES;
        // Testing for a non-null value, not just the key, lets a custom table that lacks a code
        // still answer from the built-in entry; if neither table has the code the result is null.
        if (customEntries != null && null != customEntries.get(key)) {
            map = customEntries;
        }
        return map.get(key);
    }

    /**
     * entries must be non-null; items failing isValid are dropped, and calls add to the existing
     * custom table without clearing it, with a later item for the same code replacing the earlier
     * one.
     */
    public void setCustomEntries(List<GameEntry> entries) {
        if (customEntries == null) {
            customEntries = new HashMap<>();
        }
        for (GameEntry entry : entries) {
            if (entry.isValid()) {
                customEntries.put(entry.code, entry);
            }
        }
    }
}
