/* Stand-in for the Kalkan crypto library. */
package kz.gov.pki.provider.utils.model;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;

/** A signer's private key with its certificate chain, the signer's own certificate first. */
public class SigningEntity {
    private final PrivateKey key;
    private final List<Certificate> certificateChain;

    public SigningEntity(PrivateKey key, List<Certificate> certificateChain) {
        this.key = key;
        this.certificateChain = certificateChain;
    }

    public PrivateKey getKey() {
        return key;
    }

    public List<Certificate> getCertificateChain() {
        return certificateChain;
    }
}
