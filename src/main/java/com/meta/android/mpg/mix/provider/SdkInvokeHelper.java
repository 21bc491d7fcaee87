/*
 * Static wrappers that call named methods on the host's SdkInvokeProvider through
 * ContentResolver.call and read fixed keys from the returned Bundle. All calls go through
 * callProvider, which builds the authority from the host package and swallows failures as null.
 * Each public method then substitutes a default for a null Bundle or a missing key. Reward-ad
 * queries share one request: buildRequestBundle adds game id, package and biz code, and
 * callPandoraProvider sends it as extras. Most calls read AppHolder's context, and the bundle
 * builder also reads SdkManager's config gameId, so both must be initialised before use.
 */
package com.meta.android.mpg.mix.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.callback.CallbackDispatcher;
import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.host.HostInfo;
import com.meta.android.mpg.mix.util.AppHolder;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.util.NumberUtils;
import com.meta.android.mpg.mix.util.StringUtils;

public final class SdkInvokeHelper {

    private static Bundle callProvider(Context context, String method, String arg) {
        return SdkInvokeHelper.callProvider(context, method, arg, null);
    }

    private static Bundle callProvider(Context context, String method, String arg, Bundle extras) {
        Bundle result = null;
        if (context != null) {
            try {
                Uri providerUri = Uri.parse(String.format("content://%s.provider.SdkInvokeProvider", HostInfo.getInstance().getHostPackage()));
                result = context.getContentResolver().call(providerUri, method, arg, extras);
            } catch (Exception e) {
                ErrorReporter.warn("Couldn't find the provider=%s", e);
            }
        }
        return result;
    }


    /**
     * 检测可以显示广告对应的游戏悬浮球
     */
    private static Bundle callPandoraProvider(Bundle bundle) {
        return callProvider(AppHolder.getContext(), "checkPandoraToggleStatus", null, bundle);
    }


    public static String getApiMode(Context context) {
        String mode = null;
        // Returns null when there is no application context, no reply, or no "mode" key.
        if (context.getApplicationContext() != null) {
            Bundle result = callProvider(context, "getApiMode", null);
            if (result != null) {
                mode = result.getString("mode");
            }
            Logger.log("api mode=" + mode);
        }
        return mode;
    }

    public static void checkDomain(String arg) {
        // Fire-and-forget: the returned Bundle is discarded.
        callProvider(AppHolder.getContext(), "checkDomain", arg);
    }

    public static boolean canShowRewardAd() {
        // Without an available host no IPC is attempted and the ad is treated as not showable.
        if (!HostInfo.getInstance().isHostAvailable()) {
            return false;
        }
        final Bundle result = fetchFloatBallRewardBundle();
        if (result != null) {
            // getBoolean defaults to false, so a reply lacking the key also hides the ad.
            final boolean canShowRewardAd = result.getBoolean("canShowRewardAdUI");
            ErrorReporter.debug("Reward ad toggle status: %b", canShowRewardAd);
            return canShowRewardAd;
        } else {
            ErrorReporter.warn("canShowRewardAdUI bundle is null");
            return false;
        }
    }


    private static Bundle fetchFloatBallRewardBundle() {
        final Bundle params = buildRequestBundle("gameFloatBallRewardAd");
        return callPandoraProvider(params);
    }


    public static int getMetaAppVersionCode() {
        final Bundle result = callProvider(AppHolder.getContext(), "getMetaAppVersionCode", null);
        if (result != null) {
            // Yields 0 both when the provider fails and when the key is absent, so callers cannot
            // tell the two apart.
            return result.getInt("appVersionCode");
        }
        return 0;
    }

    private static Bundle buildRequestBundle(String bizCode) {
        // gameId is read from SdkManager config on every call, so the config must already exist.
        final long gameId = NumberUtils.toLong(SdkManager.getInstance().getConfig().gameId);
        final Bundle params = new Bundle();
        params.putLong("key_game_id", gameId);
        params.putString("key_game_pkg", AppHolder.getContext().getPackageName());
        params.putString("key_biz_code", bizCode);
        return params;
    }

    public static String getMetaAppVersionName() {
        final Bundle result = callProvider(AppHolder.getContext(), "getMetaAppVersionName", null);
        if (result != null) {
            return result.getString("appVersionName");
        }
        return null;
    }

    /**
     * 通知主包
     */
    private static Bundle notifyHost(Bundle params) {
        return callProvider(AppHolder.getContext(), "notifyHost", null, params);
    }


    public static String exchangeDomain(String path) {
        Bundle bundle = callProvider(AppHolder.getContext(), "exchangeDomain", path);
        // Null when the provider is unreachable or returns no "domain".
        return bundle != null ? bundle.getString("domain") : null;
    }

    public static void checkLoadNewCloudSave() {
        // Host unavailable: return silently without querying or dispatching.
        if (!HostInfo.getInstance().isHostAvailable()) {
            return;
        }
        final String gameId = SdkManager.getInstance().getConfig().gameId;
        Bundle bundle = callProvider(AppHolder.getContext(), "checkLoadNewCloudSave", gameId);
        if (bundle != null) {
            String resultGameId = bundle.getString("gameId");
            String resultSaveId = bundle.getString("saveId");
            // 打印日志即可
            ErrorReporter.warn("checkLoadNewCloudSave resultGameId=" + resultGameId + " resultSaveId=" + resultSaveId);
            // 前后校验一下
            if (StringUtils.isEmpty(resultGameId) || StringUtils.isEmpty(resultSaveId)) {
                // Both ids must be non-empty; resultGameId is only checked for emptiness, not
                // compared with the requested gameId.
                return;
            }
            // The save id is handed to CallbackDispatcher under code 5001 for listeners to load.
            CallbackDispatcher.getInstance().dispatch(5001, resultSaveId);
        } else {
            ErrorReporter.warn("checkLoadNewCloudSave bundle is null");
        }
    }

    public static void refreshRewardAdToggle() {
        Bundle params = buildRequestBundle("refreshGameRewardAdToggle");
        // Sends the inverse of the current state, read through a separate provider round trip
        // first: an open toggle (true) sends result=false. With the host unavailable the read
        // returns true, so false is sent and notifyHost still attempts the call.
        params.putBoolean("result", !isRewardAdToggleOpen());
        notifyHost(params);
    }


    /**
     * 是否打开激励广告开关
     */
    public static boolean isRewardAdToggleOpen() {
        if (!HostInfo.getInstance().isHostAvailable()) {
            // Defaults to open (true) when the host is unavailable or gives no reply, the opposite
            // of canShowRewardAd's false default.
            return true;
        }
        final Bundle result = fetchFloatBallRewardBundle();
        if (result != null) {
            // A reply without the key also counts as open.
            final boolean isOpenGameRewardAdToggle = result.getBoolean("isOpenGameRewardAdToggle", true);
            ErrorReporter.debug("Reward ad isOpenGameRewardAdToggle status: %b", isOpenGameRewardAdToggle);
            return isOpenGameRewardAdToggle;
        } else {
            ErrorReporter.warn("isOpenGameRewardAdToggle bundle is null");
            return true;
        }
    }
}
