/*
 * Assistant menu entries, each carrying the string that getType returns.
 */
package com.meta.android.mpg.assistant.model;

public enum MenuType {
    GAME_CIRCLE("game_circle");

    private final String type;

    MenuType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
