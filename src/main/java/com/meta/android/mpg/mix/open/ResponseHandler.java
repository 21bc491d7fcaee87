/*
 * Routes a returned Intent to a command handler once it passes validation. dispatch needs a
 * non-null callback, then extras, then checkArgs, and then looks up meta_command_type in the
 * handler map. The constructor registers only type 1, mapped to LoginHandler. checkArgs compares
 * the bundle's SDK version, caller package, session id and app key with local state from
 * SdkContext and SessionManager, then verifies the checksum over those four values. getInstance
 * creates the instance lazily without synchronization.
 */
package com.meta.android.mpg.mix.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meta.android.mpg.mix.command.LoginHandler;
import com.meta.android.mpg.mix.util.BundleUtils;
import com.meta.android.mpg.mix.util.Checksum;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

public final class ResponseHandler {
    public static ResponseHandler instance;
    public Map<Integer, CommandHandler> handlers = new HashMap<>();

    public ResponseHandler() {
        this.handlers.put(1, new LoginHandler());
    }

    public static ResponseHandler getInstance() {
        if (instance == null) {
            instance = new ResponseHandler();
        }
        return instance;
    }

    public void dispatch(Intent intent, ResultCallback handler) {
        // With no callback there is nowhere to report, so the problem is only logged.
        if (handler == null) {
            Logger.log("ResponseHandler", "handler is null!");
        } else if (intent == null || intent.getExtras() == null) {
            Logger.log("ResponseHandler", "intent is null!");
            handler.onError(1, "intent is null!");
        } else {
            Bundle bundle = intent.getExtras();
            // Error code 1 means missing extras and code 2 means failed validation. The specific
            // reason appears only in the log.
            if (!checkArgs(bundle)) {
                handler.onError(2, "checkArgs failed");
                return;
            }
            int commandType = BundleUtils.getInt(bundle, "meta_command_type", -1);
            // An unknown command type, including -1 when the key is missing, is ignored and the
            // callback is never called.
            if (this.handlers.containsKey(commandType)) {
                this.handlers.get(commandType).handle(commandType, bundle, handler);
            }
        }
    }

    // Validates version, caller package, session, app key and checksum of the response
    public final boolean checkArgs(Bundle bundle) {
        String error;
        int revVersion = BundleUtils.getInt(bundle, "meta_req_sdk_version", 0);
        String revPackage = BundleUtils.getString(bundle, "meta_req_caller_package");
        String appKey = BundleUtils.getString(bundle, "meta_req_app_key");
        String revSessionId = BundleUtils.getString(bundle, "meta_req_sessionId");
        byte[] revChecksum = BundleUtils.getByteArray(bundle, "meta_req_checksum");
        // Exactly 10100 is accepted. A missing version reads as 0 and fails.
        if (revVersion != 10100) {
            error = "verioncode = " + revVersion + " is invalid";
        } else {
            String metaPackage = SdkContext.getInstance().getPackageName();
            // When SdkContext has no Context, getPackageName returns null and the package check is
            // skipped.
            if (metaPackage != null && !metaPackage.equals(revPackage)) {
                error = "package is invalid";
            } else if (!SessionManager.getSessionId().equals(revSessionId)) {
                error = "Session is invalid";
            } else if (TextUtils.isEmpty(appKey) || !appKey.equals(SdkContext.getInstance().getAppKey())) {
                error = "AppKey is invalid";
            } else if (Checksum.verify(revChecksum, Checksum.compute(revVersion, revPackage, appKey, revSessionId))) {
                return true;
            } else {
                error = "check sum fail.";
            }
        }
        Logger.log("ResponseHandler", error);
        return false;
    }
}
