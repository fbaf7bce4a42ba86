/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;

public class DEROctetString extends org.bouncycastle.asn1.DEROctetString {
    public DEROctetString(byte[] octets) {
        super(octets);
    }

    public DEROctetString(ASN1Encodable object) throws IOException {
        super(object);
    }
}
