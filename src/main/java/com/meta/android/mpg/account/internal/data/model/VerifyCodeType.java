/*
 * Sent by AccountApi.sendVerifyCode as its name, for example "LOGIN".
 */
package com.meta.android.mpg.account.internal.data.model;

/**
 * What an SMS code is for: signing in (or proving the bound phone), or binding a new phone.
 */
public enum VerifyCodeType {
    LOGIN,
    BIND_PHONE
}
