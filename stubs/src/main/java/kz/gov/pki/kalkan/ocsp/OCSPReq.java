/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.ocsp;

import java.io.IOException;

public class OCSPReq {
    private final org.bouncycastle.cert.ocsp.OCSPReq request;

    OCSPReq(org.bouncycastle.cert.ocsp.OCSPReq request) {
        this.request = request;
    }

    /** The DER form, as posted to an OCSP responder. */
    public byte[] getEncoded() throws IOException {
        return request.getEncoded();
    }
}
