/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.ocsp;

import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;

import kz.gov.pki.kalkan.asn1.x509.X509Extensions;

public class OCSPReqGenerator {
    private final OCSPReqBuilder builder = new OCSPReqBuilder();

    public void addRequest(CertificateID certificateID) {
        builder.addRequest(certificateID.id);
    }

    public void setRequestExtensions(X509Extensions extensions) {
        builder.setRequestExtensions(Extensions.getInstance(extensions));
    }

    public OCSPReq generate() throws OCSPException {
        return new OCSPReq(builder.build());
    }
}
