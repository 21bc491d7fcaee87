/*
 * Plain mutable holder; an unset errCode stays 0, which reads as success.
 */
package com.meta.sdk.open.model;

/**
 * The host app's answer to a request: its error code (0 when it succeeded) and message.
 */
public class BaseResp {
    public int errCode;
    public String errMsg;
}
