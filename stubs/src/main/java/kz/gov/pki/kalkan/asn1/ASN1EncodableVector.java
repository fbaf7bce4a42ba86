/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1;

public class ASN1EncodableVector extends org.bouncycastle.asn1.ASN1EncodableVector {
}
