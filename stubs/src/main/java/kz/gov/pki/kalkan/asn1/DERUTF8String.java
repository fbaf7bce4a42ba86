/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1;

import java.nio.charset.StandardCharsets;

public class DERUTF8String extends org.bouncycastle.asn1.DERUTF8String {
    public DERUTF8String(byte[] utf8) {
        super(new String(utf8, StandardCharsets.UTF_8));
    }
}
