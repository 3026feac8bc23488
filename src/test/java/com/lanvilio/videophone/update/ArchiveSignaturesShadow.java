/*
 * Shadows the package manager's archive parsing and supplies package signatures by verifying the
 * file with apksig. Robolectric's parser is called without the signature flag. When signatures
 * were asked for, the archive is verified: a failed check or any error returns null, and a
 * verified archive gets one Signature per signer certificate.
 */
package com.lanvilio.videophone.update;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.apksig.ApkVerifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Robolectric parses a package file but can't check its signatures (the platform's verifier needs
 * JDK internals), so they are verified and read here with apksig, the Android build's own verifier.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ArchiveSignaturesShadow extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        // The signature flag is cleared for the base parser, which leaves signatures to the code
        // below.
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        // A parse failure, or a call without GET_SIGNATURES, returns the base result unchanged.
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        try {
            ApkVerifier.Result result = new ApkVerifier.Builder(new File(path)).build().verify();
            if (!result.isVerified()) {
                // An archive that fails verification is reported as null, the same as one that
                // can't be parsed.
                return null;
            }
            List<X509Certificate> certificates = result.getSignerCertificates();
            info.signatures = new Signature[certificates.size()];
            for (int i = 0; i < certificates.size(); i++) {
                // Each signer certificate's DER encoding becomes a Signature, in the verifier's
                // order.
                info.signatures[i] = new Signature(certificates.get(i).getEncoded());
            }
            return info;
        } catch (Exception e) {
            // Any error while verifying or encoding also yields null.
            return null;
        }
    }
}
