/*
 * Static checks on another app through PackageManager. isPackageInstalled only asks whether the
 * package is known. checkSignatures reads the signing certificates and requires every one of them
 * to be in the accepted list. Both return false when the package manager does not know the
 * package.
 */
package com.meta.android.mpg.mix.pkg;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.List;

/**
 * Asks the package manager about another app: whether it is installed and who signed it.
 */
public final class PackageSignatureChecker {

    private PackageSignatureChecker() {
    }

    /**
     * False with no context or when the package manager does not know the package.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra data; only the NameNotFoundException matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the package has signatures and each of them, hex-encoded, is one of the accepted.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkSignatures(Context context, String packageName, List<String> accepted) {
        Signature[] signatures;
        try {
            signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // A package with no signatures is rejected, so an empty array cannot pass the loop below
        // by default.
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature signature : signatures) {
            // Every signature must match; for example, two signatures with only one of them
            // accepted gives false. An empty accepted list rejects every signed package.
            if (!accepted.contains(signature.toCharsString())) {
                return false;
            }
        }
        return true;
    }
}
