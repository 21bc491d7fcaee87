/*
 * Three plain constants; SdkConfig carries one as its environment.
 */
package com.meta.sdk.open.model;

/**
 * The host's environments: test, pre-release and online.
 */
public enum EnvType {
    TEST, PRE, ONLINE
}
