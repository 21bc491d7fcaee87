package com.meta.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host app (com.meta.box), another program beside the game. Robolectric's package
 * manager holds its install, signing certificate and open-SDK version; its content providers
 * {@code <package>.provider.SdkInvokeProvider} and {@code <package>.provider.CpEnvProvider} answer
 * ContentResolver.call from the state below. It answers a game's login with an Intent to the SDK.
 */
public class HostAppStub {
    /** getCurrentEnvironment's name; with none the SDK asks for the code (0 test, 1 pre, 2 online). */
    public String envName;
    public int envCode = 2;
    /** False for a host without CpEnvProvider: Android answers such a call with an exception. */
    public boolean envProvider = true;
    public String apiMode;
    /** exchangeDomain: the domain for each path; checkDomain records what it was asked. */
    public final Map<String, String> domains = new HashMap<>();
    public final List<String> checkedDomains = new ArrayList<>();
    public int versionCode;
    public String versionName;
    public boolean canShowRewardAd;
    /** Each game's reward-ad toggle by game id; open until the game refreshes it. */
    public final Map<Long, Boolean> rewardAdToggles = new HashMap<>();
    /** A new cloud save per game id, handed over once. */
    public final Map<String, String> cloudSaves = new HashMap<>();

    /** Installs the host under that package, signed with that certificate (hex). */
    public static HostAppStub install(String packageName, String certificateHex, int openSdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("metaapp_open_sdk_version", openSdkVersion);
        info.signatures = new Signature[]{new Signature(certificateHex)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        HostAppStub host = new HostAppStub();
        ShadowContentResolver.registerProviderInternal(packageName + ".provider.SdkInvokeProvider",
                new Provider(host, false));
        ShadowContentResolver.registerProviderInternal(packageName + ".provider.CpEnvProvider",
                new Provider(host, true));
        return host;
    }

    /**
     * The host's answer to a login request from that game package, app key and session: an
     * Intent to the SDK's answer activity, with the protocol version and its checksum.
     */
    public static Intent loginAnswer(String gamePackage, String appKey, String sessionId, String authCode)
            throws Exception {
        String signed = 10100 + "|" + gamePackage + "|" + appKey + "|" + sessionId;
        return new Intent().setClassName(gamePackage, "com.meta.android.mpg.mix.open.AuthResponseActivity")
                .putExtra("meta_command_type", 1)
                .putExtra("meta_req_sdk_version", 10100)
                .putExtra("meta_req_caller_package", gamePackage)
                .putExtra("meta_req_app_key", appKey)
                .putExtra("meta_req_sessionId", sessionId)
                .putExtra("meta_req_checksum", MessageDigest.getInstance("SHA-256")
                        .digest(signed.getBytes(StandardCharsets.UTF_8)))
                .putExtra("meta_resp_err_code", 0)
                .putExtra("meta_resp_auth_code", authCode);
    }

    private Bundle env(String method) {
        if (!envProvider) {
            throw new IllegalArgumentException("Unknown authority");
        }
        Bundle result = new Bundle();
        if ("getCurrentEnvironment".equals(method)) {
            result.putString("currentEnv", envName);
        } else if ("getCurrentEnv".equals(method)) {
            result.putInt("currentEnv", envCode);
        } else {
            return null;
        }
        return result;
    }

    private Bundle invoke(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "getApiMode":
                result.putString("mode", apiMode);
                break;
            case "checkDomain":
                checkedDomains.add(arg);
                break;
            case "exchangeDomain":
                result.putString("domain", domains.get(arg));
                break;
            case "getMetaAppVersionCode":
                result.putInt("appVersionCode", versionCode);
                break;
            case "getMetaAppVersionName":
                result.putString("appVersionName", versionName);
                break;
            case "checkPandoraToggleStatus":
                result.putBoolean("canShowRewardAdUI", canShowRewardAd);
                result.putBoolean("isOpenGameRewardAdToggle",
                        rewardAdToggles.getOrDefault(extras.getLong("key_game_id"), true));
                break;
            case "notifyHost":
                if ("refreshGameRewardAdToggle".equals(extras.getString("key_biz_code"))) {
                    rewardAdToggles.put(extras.getLong("key_game_id"), extras.getBoolean("result"));
                }
                break;
            case "checkLoadNewCloudSave":
                String saveId = cloudSaves.remove(arg);
                if (saveId != null) {
                    result.putString("gameId", arg);
                    result.putString("saveId", saveId);
                }
                break;
            default:
                return null;
        }
        return result;
    }

    private static class Provider extends ContentProvider {
        private final HostAppStub host;
        private final boolean env;

        Provider(HostAppStub host, boolean env) {
            this.host = host;
            this.env = env;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return env ? host.env(method) : host.invoke(method, arg, extras);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
