/*
 * Adds only the public authCode field to BaseResp's errCode and errMsg; every field is mutable.
 */
package com.meta.sdk.open.model;

/**
 * The host app's answer to a login: the auth code the game's server exchanges for the user.
 */
public class AuthResp extends BaseResp {
    public String authCode;
}
