/*
 * Singleton over HostAppUtils: the host package is a constant. Availability is checked again on
 * each call against AppHolder's context, so the answer follows the host being installed or
 * removed.
 */
package com.meta.android.mpg.mix.host;

import com.meta.android.mpg.mix.util.AppHolder;

/**
 * The host app that the SDK runs beside: its package, and whether it is there to be asked.
 */
public final class HostInfo {
    private static final HostInfo INSTANCE = new HostInfo();

    private HostInfo() {
    }

    public static HostInfo getInstance() {
        return INSTANCE;
    }

    public String getHostPackage() {
        return HostAppUtils.HOST_APP_PACKAGE_NAME;
    }

    /**
     * True when the host is installed and signed with its own certificate.
     */
    public boolean isHostAvailable() {
        return HostAppUtils.isHostAppSignatureValid(AppHolder.getContext());
    }
}
