/*
 * Checks one fixed host package on the device: whether it is installed, whether its signing
 * certificates match an embedded list, and which open-SDK level it declares in its manifest
 * meta-data. Each public query starts with the install check, so an absent host gives false or
 * level 0 before the package manager is queried further. The two level helpers compare thresholds
 * against the result of getOpenSdkVersion.
 */
package com.meta.android.mpg.mix.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meta.android.mpg.mix.pkg.PackageSignatureChecker;

import java.util.Arrays;

/**
 * 宿主应用工具类
 *
 */
public final class HostAppUtils {

    static final String HOST_APP_PACKAGE_NAME = "com.meta.box";
    /**
     * Expected signing certificates as hex strings, passed to PackageSignatureChecker as a list.
     */
    private final static String[] HOST_APP_SIGNATURES =
            {
                    "308202e9308201d1a003020102020417ae5fe2300d06092a864886f70d01010b050030253110300e060355040b13074d6574614170703111300f060355040313084d6178205a686f75301e170d3137313133303038323633325a170d3432313132343038323633325a30253110300e060355040b13074d6574614170703111300f060355040313084d6178205a686f7530820122300d06092a864886f70d01010105000382010f003082010a02820101008e484fa9e7e82cff82182567423dfcef9e6cba53c0a6fdf3024b18ceace2e8bb5ab31330ace62886d2deddac82f93e4a5330d097ea625404bba5f290400edd6fe1aa66b18c9ad0297259dea14868e5a65f071266d317df213f6015427f0510cb498f8474c71863aee8a324b2fc338beb723a3a554bdb98802c6c95803039b3ab8a40fdb1a0a376768d5266a165cc3a7050c4fe23a5a71b5b903546e0b74b9d1949ca79b4db9f68a67e762ca84c0f31e25a2aa37ead5a2bd8187402bbb52a5b37d2bbbcddf56708cbec208e5f1fb2ec69057fa525f6ead354fb26c271697a3d189d97ccabf129df829dc94e4d9089de1f57898df2ea33d2d1c4cd4438c17db02d0203010001a321301f301d0603551d0e0416041411c54e9cf55309c7f09be0ec71ad1a66057da0d2300d06092a864886f70d01010b050003820101007b05dbad49e3f39d2112ea39f31a0372cb5847d67059ee9af7cb6dfd09f3a48999925cb1cc0be8d37b7e097c17ed8a711ee91947458ee0ca233e028b16357a894d80848fe530b7c4ca00d70a3daca9f440d2e2bb54b043db8670bc32c38b9cd77abc9c5ade4719c286ab378534ac795345d0def65f24f248f65eb97e925a11f883e901dcae66256fe0b567644a99b21125ea09e7b171b9665c399bc342ccdc0e221dfa27d5c51186697650c36c2ef4751b167bfb5dd4ddcac6d23309c5de6a7a679d04c8ff5e0553bb9664fa6e8916e3a56df0230e98cf0f4921dbf5abe022c45f5c0bbd7312635fca848a58f7f2a22e6e1809a98e012e8788282d32158cff41",
            };

    public static boolean isHostAppInstalled(Context context) {
        return PackageSignatureChecker.isPackageInstalled(context, HOST_APP_PACKAGE_NAME);
    }

    /**
     * The install check comes first, so signatures are compared only when the host package is
     * present.
     */
    public static boolean isHostAppSignatureValid(Context context) {
        if (!isHostAppInstalled(context)) {
            return false;
        }
        return PackageSignatureChecker.checkSignatures(context, HOST_APP_PACKAGE_NAME, Arrays.asList(HOST_APP_SIGNATURES));
    }

    public static boolean hasOpenSdkVersionTwo(Context context) {
        // Needs level 2 or higher; a host that declares 3 passes, and an absent host reads 0 and
        // fails.
        return getOpenSdkVersion(context) >= 2;
    }

    public static boolean hasOpenSdkVersionOne(Context context) {
        return getOpenSdkVersion(context) >= 1;
    }

    /**
     * Reads the integer meta-data key metaapp_open_sdk_version from the host's application info.
     * It returns 0 when the host is not installed, the context is null, the lookup throws
     * NameNotFoundException, the manifest has no meta-data bundle, or the key is absent.
     */
    public static int getOpenSdkVersion(Context context) {
        if (!isHostAppInstalled(context)) {
            return 0;
        }
        ApplicationInfo applicationInfo = null;
        if (context != null) {
            try {
                applicationInfo = context.getPackageManager().
                        getApplicationInfo(HOST_APP_PACKAGE_NAME,
                                PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // metaData is null when the manifest declares no meta-data entries, so it is checked
        // before the read.
        if (null != applicationInfo && null != applicationInfo.metaData) {
            return applicationInfo.metaData.getInt("metaapp_open_sdk_version", 0);
        }
        return 0;
    }
}
