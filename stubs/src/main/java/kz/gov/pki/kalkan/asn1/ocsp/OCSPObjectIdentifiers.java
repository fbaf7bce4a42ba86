/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1.ocsp;

public interface OCSPObjectIdentifiers extends org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers {
}
