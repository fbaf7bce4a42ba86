/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1.cms;

import kz.gov.pki.kalkan.asn1.DERObjectIdentifier;
import kz.gov.pki.kalkan.asn1.DERSet;

public class Attribute extends org.bouncycastle.asn1.cms.Attribute {
    public Attribute(DERObjectIdentifier type, DERSet values) {
        super(type, values);
    }
}
