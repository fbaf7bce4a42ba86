/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.jce.provider.cms;

import java.io.IOException;

public class CMSSignedData {
    private final org.bouncycastle.cms.CMSSignedData signedData;

    CMSSignedData(org.bouncycastle.cms.CMSSignedData signedData) {
        this.signedData = signedData;
    }

    public byte[] getEncoded() throws IOException {
        return signedData.getEncoded();
    }
}
