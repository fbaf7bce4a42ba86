/* Stand-in for the Kalkan crypto library, on BouncyCastle. */
package kz.gov.pki.kalkan.jce.provider.cms;

public class CMSSignedGenerator {
    /** GOST 34.11-2015, 512 bits. */
    public static final String DIGEST_GOST3411_2015_512 = "1.2.643.7.1.1.2.3";
}
