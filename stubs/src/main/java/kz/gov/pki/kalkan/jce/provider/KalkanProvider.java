/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.jce.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The provider named KALKAN: serves BouncyCastle's algorithms under its own name, GOST 34.11-2015
 * (512 bits) being BouncyCastle's GOST3411-2012-512.
 */
public class KalkanProvider extends Provider {
    public KalkanProvider() {
        super("KALKAN", "1.0", "Kalkan stand-in on BouncyCastle");
        putAll(new BouncyCastleProvider());
        put("Alg.Alias.MessageDigest.GOST3411-2015-512", "GOST3411-2012-512");
    }
}
