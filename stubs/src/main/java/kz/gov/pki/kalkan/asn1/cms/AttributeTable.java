/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.asn1.cms;

import kz.gov.pki.kalkan.asn1.ASN1EncodableVector;

public class AttributeTable extends org.bouncycastle.asn1.cms.AttributeTable {
    public AttributeTable(ASN1EncodableVector attributes) {
        super(attributes);
    }
}
