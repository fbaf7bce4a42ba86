/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.ocsp;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** Names a certificate to an OCSP responder by the hashes of its issuer and by its serial. */
public class CertificateID {
    public static final String HASH_SHA1 = "1.3.14.3.2.26";

    final org.bouncycastle.cert.ocsp.CertificateID id;

    public CertificateID(String hashAlgorithm, X509Certificate issuer, BigInteger serial, String provider)
            throws Exception {
        AlgorithmIdentifier hash = new AlgorithmIdentifier(new ASN1ObjectIdentifier(hashAlgorithm), DERNull.INSTANCE);
        id = new org.bouncycastle.cert.ocsp.CertificateID(
                new JcaDigestCalculatorProviderBuilder().setProvider(provider).build().get(hash),
                new JcaX509CertificateHolder(issuer), serial);
    }
}
