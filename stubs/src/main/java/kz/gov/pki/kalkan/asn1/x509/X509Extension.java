/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1.x509;

import kz.gov.pki.kalkan.asn1.DEROctetString;

public class X509Extension extends org.bouncycastle.asn1.x509.X509Extension {
    public X509Extension(boolean critical, DEROctetString value) {
        super(critical, value);
    }
}
