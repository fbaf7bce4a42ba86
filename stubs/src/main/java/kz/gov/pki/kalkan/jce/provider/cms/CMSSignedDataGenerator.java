/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.jce.provider.cms;

import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import kz.gov.pki.kalkan.asn1.cms.AttributeTable;

/** Makes a CMS SignedData; the signing itself is done when generate names the provider. */
public class CMSSignedDataGenerator extends CMSSignedGenerator {
    /**
     * Fixed whatever the key, so only a GOST 34.10 512-bit key can sign here; Kalkan's generator
     * picks the algorithm from the key and digest, RSA keys included.
     */
    private static final String GOST_SIGNATURE = "GOST3411-2012-512WITHECGOST3410-2012-512";

    private final List<CertStore> certStores = new ArrayList<>();
    private final List<Signer> signers = new ArrayList<>();

    private record Signer(PrivateKey key, X509Certificate cert, AttributeTable signed) {}

    public void addCertificatesAndCRLs(CertStore certStore) {
        certStores.add(certStore);
    }

    /** Signs with GOST 34.10-2015 over the given digest, the only one served; unsigned attributes are not. */
    public void addSigner(PrivateKey key, X509Certificate cert, String digestOID,
            AttributeTable signedAttr, AttributeTable unsignedAttr) {
        // Refused here, unlike Kalkan's generator, which also takes other digests and unsigned
        // attributes.
        if (!DIGEST_GOST3411_2015_512.equals(digestOID) || unsignedAttr != null) {
            throw new IllegalArgumentException("Unsupported signer: digest " + digestOID);
        }
        signers.add(new Signer(key, cert, signedAttr));
    }

    public CMSSignedData generate(CMSProcessableByteArray content, boolean encapsulate, String provider)
            throws Exception {
        org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
        for (CertStore store : certStores) {
            generator.addCertificates(new JcaCertStore(store.getCertificates(null)));
        }
        for (Signer s : signers) {
            JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(provider).build());
            if (s.signed() != null) {
                builder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(s.signed()));
            }
            generator.addSignerInfoGenerator(builder.build(
                    new JcaContentSignerBuilder(GOST_SIGNATURE).setProvider(provider).build(s.key()), s.cert()));
        }
        return new CMSSignedData(generator.generate(content, encapsulate));
    }
}
