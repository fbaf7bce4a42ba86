/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1.x509;

import java.util.Hashtable;

public class X509Extensions extends org.bouncycastle.asn1.x509.X509Extensions {
    public X509Extensions(Hashtable<?, ?> extensions) {
        super(extensions);
    }
}
